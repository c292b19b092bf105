/*
 * Builds a tablet header row for a stats table: one cell view per column of a StatsGroup between
 * two inclusive indexes, appended to a LinearLayout inflated from RES_LAYOUT. The static resource
 * ids, widths and LOGO_RESOLVER must be assigned before a row is created, since the constructor
 * inflates the layout and populateRow reads the rest. populateRow gives the data column a primary
 * cell and the other columns sized cells, shows the sort arrow, attaches the click listener, and
 * fills each cell with text, a logo image or the player-card alias. The standings variants call it
 * with STANDING and no listeners.
 */
package com.belravel.common.android.ui.tablet;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.belravel.common.android.ui.SizeReportingView;
import com.belravel.common.android.ui.ViewFormatter;
import com.belravel.common.android.ui.fonts.FontTextView;
import com.belravel.common.android.util.tablet.SortStat;
import com.belravel.common.android.util.tablet.StatsGroup;

import java.util.ArrayList;

public class StatsGroupHeaderRow extends FrameLayout {

	/**
	 * Resource ID values that should be initialized on startup before any StatsGroupHeaderRow views are instantiated
	 */
	public static int
	RES_LAYOUT,
	RES_LAYOUT_CELL,
	RES_LAYOUT_PRIMARY_CELL,
	RES_DRAWABLE_SB_CELL_BG,
	RES_ID_COL_ASC,
	RES_ID_COL_DSC,
	RES_ID_CELL_TEXT,
	
	// Cell Widths
	CELL_WIDTH,
	CELL_WIDTH_LARGE,
	CELL_WIDTH_SB,
	CELL_WIDTH_SMALL,
	CELL_WIDTH_OPPONENT,
	CELL_WIDTH_SORTA_SMALL;
	
	/**
	 * Maps a LOGO column's value to an image URL, so it must be set before any row containing LOGO
	 * columns is populated.
	 */
	public static StatsGroupStatRow.LogoResolver LOGO_RESOLVER;

	/**
	 * Root layout from getLayoutId; all cells, spacers and logos go in here rather than into the
	 * FrameLayout.
	 */
	private LinearLayout view;
	/**
	 * When true, every cell's background and text colour are replaced by customBGColor and
	 * customTextColor.
	 */
	public boolean useCustomColors;
	protected ViewFormatter format;

	public int customBGColor;
	public int customTextColor;

	private Context context;

	public StatsGroupHeaderRow(Context context) {
		this(context, null);
	}

	public StatsGroupHeaderRow(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		// Building the View structure
		format = new ViewFormatter();
		// Goes through getLayoutId so a subclass can supply another root layout. The layout is
		// inflated without a parent and then attached as the only child.
		view = (LinearLayout) View.inflate(context, getLayoutId(), null);
		super.addView(view);
	}

	protected int getLayoutId() {
		return RES_LAYOUT;
	}

	// Due to the way we inflate our custom view this call is needed to pass down the resource id to the
	// root view (LinearLayout). This root view may have a 9 patch set as its background which will respects its
	// sizing thus this may be useful
	@Override
	public void setBackgroundResource(int resId) {
		view.setBackgroundResource(resId);
	}

	/**
	 * Returns a new list of the root layout's direct children, which includes spacer and logo
	 * views as well as cells.
	 */
	public ArrayList<View> getChildCells() {
		ArrayList<View> children = new ArrayList<View>();
		for (int i=0;i<this.view.getChildCount();i++) {
			children.add(this.view.getChildAt(i));
		}
		return children;
	}

	public void populateRow(StatsGroupStatRow.StatType type, StatsGroup data, int firstIndex, int lastIndex, int dataIndex, boolean allDataVisible, int sortIndex, boolean isSortAsc, View.OnClickListener headerListener, SizeReportingView.SizeReportListener listener) {
		// Uses "PLAYERS" as the text for a player-card column.
		this.populateRow(type, data, firstIndex, lastIndex, dataIndex, allDataVisible, sortIndex, isSortAsc, headerListener, listener, "PLAYERS");
	}

	public void populateRow(StatsGroupStatRow.StatType type, StatsGroup data, int firstIndex, int lastIndex, int dataIndex, boolean allDataVisible, int sortIndex, boolean isSortAsc, View.OnClickListener headerListener, SizeReportingView.SizeReportListener listener, String playerCardAliasText) {
		View cell;

		int playerCardIndex = -1;
		boolean isPlayerCard = false;
		// Both ends are inclusive: firstIndex 2 and lastIndex 5 visit columns 2, 3, 4 and 5.
		for (int i=firstIndex;i<=lastIndex;i++){
			SortStat sortstat = data.get(i);

			// SB columns produce no view at all.
			if (sortstat.type == SortStat.Type.SB)
				continue;		

			// The data column gets a SizeReportingView that reports its size to listener. If it is
			// a PLAYER_CARD and the player-card layout id is positive, the next two columns are
			// suppressed.
			if (i == dataIndex && !isPlayerCard){
				cell = new SizeReportingView(context, RES_LAYOUT_PRIMARY_CELL, listener);

				if (sortstat.type == SortStat.Type.PLAYER_CARD) {
					if (StatsGroupStatRow.RES_LAYOUT_PRIMARY_CELL_PLAYER_CARD > 0) {
						isPlayerCard = true;
						playerCardIndex = i;
					}
				}
			} else if (isPlayerCard) {
				// Skip the two columns covered by the player card cell
				if (i == playerCardIndex + 1) {
					// With the card at column 3, column 4 is skipped here.
					continue;
				} else if (i == playerCardIndex + 2){
					// Column 5 clears the flag and is still skipped, so column 6 is drawn
					// normally.
					isPlayerCard = false;
				}

				continue;
			} else {
				cell = inflate(context,RES_LAYOUT_CELL, null);

				int cellWidth;
				// Widths are chosen in priority order: position-number columns before the data
				// column are small, then "OPPONENT" or "Opp" text, then width code "L" or "S", and
				// otherwise CELL_WIDTH.
				if ((type == StatsGroupStatRow.StatType.NUMBER_POS && i < dataIndex)) {
					cellWidth = CELL_WIDTH_SMALL;
				} else if ("OPPONENT".equalsIgnoreCase(sortstat.value) || "Opp".equalsIgnoreCase(sortstat.value)) {
					cellWidth = CELL_WIDTH_OPPONENT;
				} else if ("L".equals(sortstat.width)) {
					cellWidth = CELL_WIDTH_LARGE;
				} else if ("S".equals(sortstat.width)) {
					cellWidth = CELL_WIDTH_SORTA_SMALL;
				} else if (sortstat.type == SortStat.Type.SB) {
					cellWidth = CELL_WIDTH_SB; 
				} else {
					cellWidth = CELL_WIDTH; 
				}

				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(cellWidth, LinearLayout.LayoutParams.MATCH_PARENT);
				layoutParams.gravity = Gravity.CENTER_VERTICAL; 
				cell.setLayoutParams(layoutParams); 
			}

			//Enable sort/click functionality to individual cells if the header row is assigned a click listener (ie onPageChangeListener)
			if (headerListener != null && sortIndex != -1) {
				// A sortIndex of -1 means no sorting, so cells get no listener even when one is
				// supplied.
				cell.setOnClickListener(headerListener);
			} 


			// Ascending shows the ASC arrow and hides the DSC arrow, and descending does the
			// reverse. Either arrow may be missing from the cell layout, hence the null checks.
			if (i == sortIndex) {
				View arrow = cell.findViewById(RES_ID_COL_ASC);
				if (arrow != null)
					arrow.setVisibility(isSortAsc ? View.VISIBLE : View.GONE);
				arrow = cell.findViewById(RES_ID_COL_DSC);
				if (arrow != null)
					arrow.setVisibility(isSortAsc ? View.GONE : View.VISIBLE);
			}

			// set a spacer view if it's the first column of a standings row
			if (type == StatsGroupStatRow.StatType.STANDING && i == 0) {
				// Converts 20dp to pixels, which gives 40px at density 2.0. INVISIBLE keeps the
				// space, and the spacer goes in before the first cell.
				int spacerWidth = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, context.getResources().getDisplayMetrics());
				FontTextView spacerTV = new FontTextView(this.context);
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(spacerWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
				layoutParams.gravity = Gravity.CENTER_VERTICAL; 
				spacerTV.setLayoutParams(layoutParams);
				spacerTV.setVisibility(View.INVISIBLE);
				this.view.addView(spacerTV);
			}

			// A logo column adds its own ImageView ahead of the cell, and the cell itself is still
			// added below with its text left unset.
			if (sortstat.type == SortStat.Type.LOGO) {
				ImageView logoImageView = new ImageView(context);
				String logoURL = LOGO_RESOLVER.getLogoUrl(sortstat.value);
				Picasso.get().load(logoURL).into(logoImageView);
				view.addView(logoImageView);
			}
			else if (sortstat.type == SortStat.Type.PLAYER_CARD)
				format.formatTextView(cell, RES_ID_CELL_TEXT, playerCardAliasText);
			else {
				TextView tv = cell.findViewById(RES_ID_CELL_TEXT);
				tv.setText(sortstat.value);
			}

			// The column index is kept as the tag, so the shared headerListener can tell which
			// column was clicked.
			cell.setTag(i);

			if (useCustomColors) {
				cell.setBackgroundColor(customBGColor);
				// This assumes every cell layout contains a RES_ID_CELL_TEXT view.
				TextView tv = cell.findViewById(RES_ID_CELL_TEXT);
				tv.setTextColor(customTextColor);
			}

			this.view.addView(cell);
		}

		// Leader section sizes for dynamic stats lists
		if (dataIndex == 0) {
			float leaderMargin = 5;
			float leaderWidth = 10; 

			leaderWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, leaderWidth, context.getResources().getDisplayMetrics());
			leaderMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, leaderMargin, context.getResources().getDisplayMetrics());
		}
	}

	public void populateStandingsRow(StatsGroup data, int firstIndex, int lastIndex, int dataIndex, boolean allDataVisible, int sortIndex, boolean isSortAsc) {
		// Passes no header listener, so standings cells get no click handler, and the alias is
		// null.
		populateRow(StatsGroupStatRow.StatType.STANDING, data, firstIndex, lastIndex, dataIndex, allDataVisible, sortIndex, isSortAsc, null, null, null);
	}

	public void populateStandingsRow(StatsGroup data, int firstIndex, int lastIndex, int dataIndex, boolean allDataVisible, int sortIndex, boolean isSortAsc, String playerCardAliasText) {
		populateRow(StatsGroupStatRow.StatType.STANDING, data, firstIndex, lastIndex, dataIndex, allDataVisible, sortIndex, isSortAsc, null, null, playerCardAliasText);
	}

}
