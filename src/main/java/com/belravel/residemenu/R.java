package com.belravel.residemenu;

public final class R {
	private R() {
	}

	public static final class drawable {

		public static final int shadow = 2131232301;
		public static final int ic_launcher = 2131231287;
		public static final int nav_panel_divider = 2131232004;


		private drawable() {
		}
	}

	public static final class dimen {

		public static final int reside_scrollview_width = 2131165672;

		private dimen() {
		}
	}
    public static final class id {

        public static final int iv_background = 2131364194;

        public static final int iv_icon = 2131364195;

        public static final int iv_shadow = 2131364196;

        public static final int layout_left_menu = 2131364220;

        public static final int nav_divider = 2131364641;


		public static final int sv_left_menu = 2131366184;

		public static final int sv_menu_holder = 2131366185;

		public static final int sv_right_menu = 2131366186;

		public static final int layout_right_menu = 2131364221;

        public static final int nav_menu_logo = 2131364650;

        public static final int tv_title = 2131366404;

        private id() {
		}
	}

	public static final class string {

		public static final int app_name = 2131886766;

		private string() {
		}
	}

	public static final class layout {

		public static final int residemenu_custom_left_scrollview = 2131559420;
		public static final int residemenu_custom_right_scrollview = 2131559421;
		public static final int residemenu_custom = 2131559419;
		public static final int residemenu_item = 2131559422;

		private layout() {
		}
	}
}
