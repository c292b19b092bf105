package com.belravel.nativemedia;

public final class R {
  private R() {}

  public static final class string {
    private string() {}

    public static final int app_name = 2131886766;
  }

  public static final class drawable {
    private drawable() {}

    public static final int ycxrm_ic_launcher = 2131232643;
  }

  public static final class style {
    private style() {}

    public static final int AppBaseTheme = 2131951625;
    public static final int AppTheme = 2131951626;
  }
}
