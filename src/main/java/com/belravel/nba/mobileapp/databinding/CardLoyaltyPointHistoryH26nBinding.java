/*
 * Binds a loyalty card layout with an AnalyticsReportingCardView root containing a
 * ConstraintLayout, a LinearLayout and five text views for title, date, description, points and
 * separator. Either inflate overload inflates R.layout.card_loyalty_point_history_h26n and hands
 * the root to bind, which must find all seven children before the private constructor stores them.
 * If any child is absent, bind throws a NullPointerException naming the first missing one in
 * lookup order, so callers never receive a partially populated binding.
 */
package com.belravel.nba.mobileapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belravel.nba.mobile.home.cards.ui.AnalyticsReportingCardView;
import com.belravel.nba.mobileapp.R;

/**
 * @noinspection NullableProblems
 */
public final class CardLoyaltyPointHistoryH26nBinding implements ViewBinding {
  /**
   * Declared with the concrete card type; getRoot returns this field so callers reach
   * card-specific methods directly.
   */
  @NonNull
  private final AnalyticsReportingCardView rootView;

  @NonNull
  public final LinearLayout cardLoyaltyContainer;

  @NonNull
  public final TextView cardLoyaltyPointHistoryDate;

  @NonNull
  public final TextView cardLoyaltyPointHistoryDescription;

  @NonNull
  public final TextView cardLoyaltyPointHistoryPoints;

  @NonNull
  public final TextView cardLoyaltyPointHistorySeparator;

  @NonNull
  public final TextView cardLoyaltyPointHistoryTitle;

  @NonNull
  public final ConstraintLayout cardRootContainer;

  private CardLoyaltyPointHistoryH26nBinding(@NonNull AnalyticsReportingCardView rootView,
      @NonNull LinearLayout cardLoyaltyContainer,
      @NonNull TextView cardLoyaltyPointHistoryDate,
      @NonNull TextView cardLoyaltyPointHistoryDescription,
      @NonNull TextView cardLoyaltyPointHistoryPoints,
      @NonNull TextView cardLoyaltyPointHistorySeparator,
      @NonNull TextView cardLoyaltyPointHistoryTitle,
      @NonNull ConstraintLayout cardRootContainer) {
    this.rootView = rootView;
    this.cardLoyaltyContainer = cardLoyaltyContainer;
    this.cardLoyaltyPointHistoryDate = cardLoyaltyPointHistoryDate;
    this.cardLoyaltyPointHistoryDescription = cardLoyaltyPointHistoryDescription;
    this.cardLoyaltyPointHistoryPoints = cardLoyaltyPointHistoryPoints;
    this.cardLoyaltyPointHistorySeparator = cardLoyaltyPointHistorySeparator;
    this.cardLoyaltyPointHistoryTitle = cardLoyaltyPointHistoryTitle;
    this.cardRootContainer = cardRootContainer;
  }

  @Override
  @NonNull
  public AnalyticsReportingCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static CardLoyaltyPointHistoryH26nBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is passed, so the returned root has no layout parameters until the caller adds it
    // to a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CardLoyaltyPointHistoryH26nBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent without attaching lets the inflater build layout parameters from the root's
    // XML attributes while still returning the root itself rather than the parent.
    View root = inflater.inflate(R.layout.card_loyalty_point_history_h26n, parent, false);
    if (attachToParent) {
      // Attaching happens here, after inflation and before bind, so a null parent with
      // attachToParent true fails before any lookup.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CardLoyaltyPointHistoryH26nBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing child view.
    int id;
    missingId: {
      // The seven lookups run in declaration order. For example, if the date and points texts were
      // both missing, the block would exit at the date check and only
      // card_loyalty_point_history_date would be reported.
      id = R.id.card_loyalty_container;
      LinearLayout cardLoyaltyContainer = ViewBindings.findChildViewById(rootView, id);
      if (cardLoyaltyContainer == null) {
        break missingId;
      }

      id = R.id.card_loyalty_point_history_date;
      TextView cardLoyaltyPointHistoryDate = ViewBindings.findChildViewById(rootView, id);
      if (cardLoyaltyPointHistoryDate == null) {
        break missingId;
      }

      id = R.id.card_loyalty_point_history_description;
      TextView cardLoyaltyPointHistoryDescription = ViewBindings.findChildViewById(rootView, id);
      if (cardLoyaltyPointHistoryDescription == null) {
        break missingId;
      }

      id = R.id.card_loyalty_point_history_points;
      TextView cardLoyaltyPointHistoryPoints = ViewBindings.findChildViewById(rootView, id);
      if (cardLoyaltyPointHistoryPoints == null) {
        break missingId;
      }

      id = R.id.card_loyalty_point_history_separator;
      TextView cardLoyaltyPointHistorySeparator = ViewBindings.findChildViewById(rootView, id);
      if (cardLoyaltyPointHistorySeparator == null) {
        break missingId;
      }

      id = R.id.card_loyalty_point_history_title;
      TextView cardLoyaltyPointHistoryTitle = ViewBindings.findChildViewById(rootView, id);
      if (cardLoyaltyPointHistoryTitle == null) {
        break missingId;
      }

      id = R.id.card_root_container;
      ConstraintLayout cardRootContainer = ViewBindings.findChildViewById(rootView, id);
      if (cardRootContainer == null) {
        break missingId;
      }

      // The cast throws ClassCastException if bind is given a root that is not an
      // AnalyticsReportingCardView, even when every child was found.
      return new CardLoyaltyPointHistoryH26nBinding((AnalyticsReportingCardView) rootView,
          cardLoyaltyContainer, cardLoyaltyPointHistoryDate, cardLoyaltyPointHistoryDescription,
          cardLoyaltyPointHistoryPoints, cardLoyaltyPointHistorySeparator,
          cardLoyaltyPointHistoryTitle, cardRootContainer);
    }
    // Recovers the package:id/entry name from the id left by the break, giving a readable message
    // instead of a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
