/*
 * Binds a loyalty card layout, giving typed access to its title, date, points and separator texts
 * and a ConstraintLayout container, all under an AnalyticsReportingCardView root. inflate builds
 * the tree from R.layout.card_loyalty_reward_transaction_h26r and passes it to bind. bind resolves
 * the five children by id and returns a binding only if all exist; otherwise it throws a
 * NullPointerException naming the first absent one.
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
public final class CardLoyaltyRewardTransactionH26rBinding implements ViewBinding {
  @NonNull
  private final AnalyticsReportingCardView rootView;

  @NonNull
  public final TextView cardRewardTransactionDate;

  @NonNull
  public final TextView cardRewardTransactionPoints;

  @NonNull
  public final TextView cardRewardTransactionSeparator;

  @NonNull
  public final TextView cardRewardTransactionTitle;

  @NonNull
  public final ConstraintLayout cardRootContainer;

  private CardLoyaltyRewardTransactionH26rBinding(@NonNull AnalyticsReportingCardView rootView,
      @NonNull TextView cardRewardTransactionDate,
      @NonNull TextView cardRewardTransactionPoints,
      @NonNull TextView cardRewardTransactionSeparator,
      @NonNull TextView cardRewardTransactionTitle,
      @NonNull ConstraintLayout cardRootContainer) {
    this.rootView = rootView;
    this.cardRewardTransactionDate = cardRewardTransactionDate;
    this.cardRewardTransactionPoints = cardRewardTransactionPoints;
    this.cardRewardTransactionSeparator = cardRewardTransactionSeparator;
    this.cardRewardTransactionTitle = cardRewardTransactionTitle;
    this.cardRootContainer = cardRootContainer;
  }

  /**
   * Overrides ViewBinding.getRoot with a narrower return type, so no cast is needed to use the
   * card view's own methods.
   */
  @Override
  @NonNull
  public AnalyticsReportingCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static CardLoyaltyRewardTransactionH26rBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CardLoyaltyRewardTransactionH26rBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so that inflate returns the layout root, which bind needs; the
    // parent is still passed so the root gets layout parameters from its XML attributes.
    View root = inflater.inflate(R.layout.card_loyalty_reward_transaction_h26r, parent, false);
    if (attachToParent) {
      // Requires a non-null parent whenever attachToParent is true; otherwise this call throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CardLoyaltyRewardTransactionH26rBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing child view.
    int id;
    missingId: {
      // Each assignment to id precedes its lookup, so at a break id names the missing view. For
      // example, with only the title absent, the first three lookups succeed and the error names
      // card_reward_transaction_title.
      id = R.id.card_reward_transaction_date;
      TextView cardRewardTransactionDate = ViewBindings.findChildViewById(rootView, id);
      if (cardRewardTransactionDate == null) {
        break missingId;
      }

      id = R.id.card_reward_transaction_points;
      TextView cardRewardTransactionPoints = ViewBindings.findChildViewById(rootView, id);
      if (cardRewardTransactionPoints == null) {
        break missingId;
      }

      id = R.id.card_reward_transaction_separator;
      TextView cardRewardTransactionSeparator = ViewBindings.findChildViewById(rootView, id);
      if (cardRewardTransactionSeparator == null) {
        break missingId;
      }

      id = R.id.card_reward_transaction_title;
      TextView cardRewardTransactionTitle = ViewBindings.findChildViewById(rootView, id);
      if (cardRewardTransactionTitle == null) {
        break missingId;
      }

      id = R.id.card_root_container;
      ConstraintLayout cardRootContainer = ViewBindings.findChildViewById(rootView, id);
      if (cardRootContainer == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is not an AnalyticsReportingCardView.
      return new CardLoyaltyRewardTransactionH26rBinding((AnalyticsReportingCardView) rootView,
          cardRewardTransactionDate, cardRewardTransactionPoints, cardRewardTransactionSeparator,
          cardRewardTransactionTitle, cardRootContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
