/*
 * Binds a stats row heading whose root is a LinearLayout holding a team logo image and a team name
 * text view. inflate creates the layout from R.layout.card_stats_e1_row_heading and passes it to
 * bind. bind requires both children and throws an exception naming the first one missing.
 */
package com.belravel.nba.mobileapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belravel.common.android.ui.fonts.FontTextView;
import com.belravel.nba.mobileapp.R;

public final class CardStatsE1RowHeadingBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Both children are required; a layout that lacks either one never yields a binding.
   */
  @NonNull
  public final ImageView cardStatsE1RowHeadingTeamLogo;

  @NonNull
  public final FontTextView cardStatsE1RowHeadingTeamName;

  private CardStatsE1RowHeadingBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView cardStatsE1RowHeadingTeamLogo,
      @NonNull FontTextView cardStatsE1RowHeadingTeamName) {
    this.rootView = rootView;
    this.cardStatsE1RowHeadingTeamLogo = cardStatsE1RowHeadingTeamLogo;
    this.cardStatsE1RowHeadingTeamName = cardStatsE1RowHeadingTeamName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // Returns the LinearLayout root itself, so callers can add it to a parent or change its
    // orientation without casting.
    return rootView;
  }

  @NonNull
  public static CardStatsE1RowHeadingBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument form with a null parent and attachToParent false.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CardStatsE1RowHeadingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater builds layout params from parent without attaching; attaching is done
    // separately so bind gets the row root.
    View root = inflater.inflate(R.layout.card_stats_e1_row_heading, parent, false);
    if (attachToParent) {
      // Throws a NullPointerException if attachToParent is true but parent is null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CardStatsE1RowHeadingBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.card_stats_e1_row_heading_team_logo;
      ImageView cardStatsE1RowHeadingTeamLogo = ViewBindings.findChildViewById(rootView, id);
      if (cardStatsE1RowHeadingTeamLogo == null) {
        break missingId;
      }

      id = R.id.card_stats_e1_row_heading_team_name;
      // If the logo is found but this lookup returns null, the exception names
      // card_stats_e1_row_heading_team_name.
      FontTextView cardStatsE1RowHeadingTeamName = ViewBindings.findChildViewById(rootView, id);
      if (cardStatsE1RowHeadingTeamName == null) {
        break missingId;
      }

      // A root that is not a LinearLayout fails this cast with ClassCastException, but only after
      // both children are found.
      return new CardStatsE1RowHeadingBinding((LinearLayout) rootView, cardStatsE1RowHeadingTeamLogo,
          cardStatsE1RowHeadingTeamName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
