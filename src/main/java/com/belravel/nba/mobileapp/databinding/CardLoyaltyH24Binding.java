/*
 * Holds typed references to the lifetime points text, its label and a ConstraintLayout container
 * inside a loyalty card whose root is an AnalyticsReportingCardView. inflate creates the tree and
 * defers to bind. bind resolves the three children by id in a fixed order and either returns a
 * fully populated instance or throws a NullPointerException carrying the resource name of the
 * first child it could not find.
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
public final class CardLoyaltyH24Binding implements ViewBinding {
  @NonNull
  private final AnalyticsReportingCardView rootView;

  @NonNull
  public final TextView cardLoyaltyLifetimePoints;

  @NonNull
  public final TextView cardLoyaltyLifetimePointsLabel;

  @NonNull
  public final ConstraintLayout cardParentContainer;

  private CardLoyaltyH24Binding(@NonNull AnalyticsReportingCardView rootView,
      @NonNull TextView cardLoyaltyLifetimePoints,
      @NonNull TextView cardLoyaltyLifetimePointsLabel,
      @NonNull ConstraintLayout cardParentContainer) {
    this.rootView = rootView;
    this.cardLoyaltyLifetimePoints = cardLoyaltyLifetimePoints;
    this.cardLoyaltyLifetimePointsLabel = cardLoyaltyLifetimePointsLabel;
    this.cardParentContainer = cardParentContainer;
  }

  @Override
  @NonNull
  public AnalyticsReportingCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static CardLoyaltyH24Binding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the inflater has no container to derive layout parameters from, so the
    // root is returned without layout parameters built from its XML attributes.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CardLoyaltyH24Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.card_loyalty_h24, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CardLoyaltyH24Binding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing child view.
    int id;
    missingId: {
      // Checks run in this order and stop at the first absent view, so if both the points text and
      // its label are missing, only card_loyalty_lifetime_points is reported.
      id = R.id.card_loyalty_lifetime_points;
      TextView cardLoyaltyLifetimePoints = ViewBindings.findChildViewById(rootView, id);
      if (cardLoyaltyLifetimePoints == null) {
        break missingId;
      }

      id = R.id.card_loyalty_lifetime_points_label;
      TextView cardLoyaltyLifetimePointsLabel = ViewBindings.findChildViewById(rootView, id);
      if (cardLoyaltyLifetimePointsLabel == null) {
        break missingId;
      }

      id = R.id.card_parent_container;
      ConstraintLayout cardParentContainer = ViewBindings.findChildViewById(rootView, id);
      if (cardParentContainer == null) {
        break missingId;
      }

      // The cast requires the layout root to be an AnalyticsReportingCardView; any other root type
      // throws ClassCastException instead of the missing-view error.
      return new CardLoyaltyH24Binding((AnalyticsReportingCardView) rootView,
          cardLoyaltyLifetimePoints, cardLoyaltyLifetimePointsLabel, cardParentContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
