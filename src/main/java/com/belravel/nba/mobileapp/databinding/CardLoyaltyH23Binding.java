/*
 * Gives typed access to the views of one loyalty card layout: the redeemable points text, its
 * label and a ConstraintLayout container, under an AnalyticsReportingCardView root. Both inflate
 * overloads build the view tree and hand it to bind. bind looks up each child by id and constructs
 * an instance only when all three exist; otherwise it throws a NullPointerException that names the
 * first missing id. The fields are final and set once by the private constructor, so a binding
 * keeps referring to the views it was built with.
 */
package com.belravel.nba.mobileapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
public final class CardLoyaltyH23Binding implements ViewBinding {
  @NonNull
  private final AnalyticsReportingCardView rootView;

  @NonNull
  public final TextView cardLoyaltyRedeemablePoints;

  @NonNull
  public final TextView cardLoyaltyRedeemablePointsLabel;

  @NonNull
  public final ConstraintLayout cardParentContainer;

  private CardLoyaltyH23Binding(@NonNull AnalyticsReportingCardView rootView,
      @NonNull TextView cardLoyaltyRedeemablePoints,
      @NonNull TextView cardLoyaltyRedeemablePointsLabel,
      @NonNull ConstraintLayout cardParentContainer) {
    this.rootView = rootView;
    this.cardLoyaltyRedeemablePoints = cardLoyaltyRedeemablePoints;
    this.cardLoyaltyRedeemablePointsLabel = cardLoyaltyRedeemablePointsLabel;
    this.cardParentContainer = cardParentContainer;
  }

  /**
   * Returns the root as its concrete card type rather than a plain View, so callers can use
   * AnalyticsReportingCardView members without a cast.
   */
  @Override
  @NonNull
  public AnalyticsReportingCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static CardLoyaltyH23Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CardLoyaltyH23Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false even when attaching, so the parent only supplies layout
    // parameters for the root and the add happens below. Passing attachToParent true with a null
    // parent fails at addView.
    View root = inflater.inflate(R.layout.card_loyalty_h23, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CardLoyaltyH23Binding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing child view.
    int id;
    missingId: {
      id = R.id.card_loyalty_redeemable_points;
      TextView cardLoyaltyRedeemablePoints = ViewBindings.findChildViewById(rootView, id);
      if (cardLoyaltyRedeemablePoints == null) {
        break missingId;
      }

      id = R.id.card_loyalty_redeemable_points_label;
      TextView cardLoyaltyRedeemablePointsLabel = ViewBindings.findChildViewById(rootView, id);
      if (cardLoyaltyRedeemablePointsLabel == null) {
        break missingId;
      }

      id = R.id.card_parent_container;
      ConstraintLayout cardParentContainer = ViewBindings.findChildViewById(rootView, id);
      if (cardParentContainer == null) {
        break missingId;
      }

      return new CardLoyaltyH23Binding((AnalyticsReportingCardView) rootView,
          cardLoyaltyRedeemablePoints, cardLoyaltyRedeemablePointsLabel, cardParentContainer);
    }
    // For example, if the points text exists but its label does not, id still holds
    // R.id.card_loyalty_redeemable_points_label, and the message ends in a name of the form
    // package:id/card_loyalty_redeemable_points_label.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
