/*
 * Exposes the views of a loyalty card that holds a lifetime points group and a redeem points
 * group. Each group is a LinearLayout with a value text and a label text, and both sit inside an
 * outer LinearLayout under an AnalyticsReportingCardView root. inflate builds the tree from
 * R.layout.card_loyalty_h27 and passes it to bind, which looks up all seven children and only then
 * constructs the binding. Any missing child ends binding with a NullPointerException naming it.
 * Because the constructor is private, bind is the only way instances are created, and each public
 * field is non-null once it returns.
 */
package com.belravel.nba.mobileapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belravel.nba.mobile.home.cards.ui.AnalyticsReportingCardView;
import com.belravel.nba.mobileapp.R;

/**
 * @noinspection NullableProblems
 */
public final class CardLoyaltyH27Binding implements ViewBinding {
  /**
   * Kept as the concrete card type so getRoot can return it without a cast.
   */
  @NonNull
  private final AnalyticsReportingCardView rootView;

  @NonNull
  public final LinearLayout cardH27Container;

  @NonNull
  public final TextView cardH27LifetimePoints;

  @NonNull
  public final LinearLayout cardH27LifetimePointsContainer;

  @NonNull
  public final TextView cardH27LifetimePointsLabel;

  @NonNull
  public final LinearLayout cardH27RedeemPointsContainer;

  @NonNull
  public final TextView cardH27RedeemablePoints;

  @NonNull
  public final TextView cardH27RedeemablePointsLabel;

  private CardLoyaltyH27Binding(@NonNull AnalyticsReportingCardView rootView,
      @NonNull LinearLayout cardH27Container, @NonNull TextView cardH27LifetimePoints,
      @NonNull LinearLayout cardH27LifetimePointsContainer,
      @NonNull TextView cardH27LifetimePointsLabel,
      @NonNull LinearLayout cardH27RedeemPointsContainer,
      @NonNull TextView cardH27RedeemablePoints,
      @NonNull TextView cardH27RedeemablePointsLabel) {
    this.rootView = rootView;
    this.cardH27Container = cardH27Container;
    this.cardH27LifetimePoints = cardH27LifetimePoints;
    this.cardH27LifetimePointsContainer = cardH27LifetimePointsContainer;
    this.cardH27LifetimePointsLabel = cardH27LifetimePointsLabel;
    this.cardH27RedeemPointsContainer = cardH27RedeemPointsContainer;
    this.cardH27RedeemablePoints = cardH27RedeemablePoints;
    this.cardH27RedeemablePointsLabel = cardH27RedeemablePointsLabel;
  }

  @Override
  @NonNull
  public AnalyticsReportingCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static CardLoyaltyH27Binding inflate(@NonNull LayoutInflater inflater) {
    // Produces an unattached root; since no parent is given, the root gets no layout parameters
    // from the inflater.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CardLoyaltyH27Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Returning the root itself depends on attachToRoot being false, because an attaching inflate
    // would return the parent instead of the layout root that bind expects.
    View root = inflater.inflate(R.layout.card_loyalty_h27, parent, false);
    if (attachToParent) {
      // Throws NullPointerException when attachToParent is true but parent is null, before any
      // binding is attempted.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CardLoyaltyH27Binding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing child view.
    int id;
    missingId: {
      // Seven lookups follow in a fixed order, and id is updated before each so that a break
      // leaves it naming the absent view. For example, with only the redeemable points label
      // missing, id equals R.id.card_h27_redeemable_points_label.
      id = R.id.card_h27_container;
      LinearLayout cardH27Container = ViewBindings.findChildViewById(rootView, id);
      if (cardH27Container == null) {
        break missingId;
      }

      id = R.id.card_h27_lifetime_points;
      TextView cardH27LifetimePoints = ViewBindings.findChildViewById(rootView, id);
      if (cardH27LifetimePoints == null) {
        break missingId;
      }

      id = R.id.card_h27_lifetime_points_container;
      LinearLayout cardH27LifetimePointsContainer = ViewBindings.findChildViewById(rootView, id);
      if (cardH27LifetimePointsContainer == null) {
        break missingId;
      }

      id = R.id.card_h27_lifetime_points_label;
      TextView cardH27LifetimePointsLabel = ViewBindings.findChildViewById(rootView, id);
      if (cardH27LifetimePointsLabel == null) {
        break missingId;
      }

      id = R.id.card_h27_redeem_points_container;
      LinearLayout cardH27RedeemPointsContainer = ViewBindings.findChildViewById(rootView, id);
      if (cardH27RedeemPointsContainer == null) {
        break missingId;
      }

      id = R.id.card_h27_redeemable_points;
      TextView cardH27RedeemablePoints = ViewBindings.findChildViewById(rootView, id);
      if (cardH27RedeemablePoints == null) {
        break missingId;
      }

      id = R.id.card_h27_redeemable_points_label;
      TextView cardH27RedeemablePointsLabel = ViewBindings.findChildViewById(rootView, id);
      if (cardH27RedeemablePointsLabel == null) {
        break missingId;
      }

      return new CardLoyaltyH27Binding((AnalyticsReportingCardView) rootView, cardH27Container,
          cardH27LifetimePoints, cardH27LifetimePointsContainer, cardH27LifetimePointsLabel,
          cardH27RedeemPointsContainer, cardH27RedeemablePoints, cardH27RedeemablePointsLabel);
    }
    // getResourceName gives the full package:id/entry name, which the message appends after the
    // fixed prefix.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
