/*
 * Maps a loyalty card layout onto ten public view fields under an AnalyticsReportingCardView root:
 * a container, three LinearLayouts, left and right label/value text pairs, a tier logo image and a
 * tier name text. The two inflate overloads build the tree from R.layout.card_loyalty_h25 and pass
 * it to bind, which must find every child before the private constructor is called. A single
 * missing child aborts binding with a NullPointerException naming it, so a returned binding never
 * has an unset field.
 */
package com.belravel.nba.mobileapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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
public final class CardLoyaltyH25Binding implements ViewBinding {
  @NonNull
  private final AnalyticsReportingCardView rootView;

  @NonNull
  public final LinearLayout cardH25Container;

  @NonNull
  public final TextView cardH25LeftLabel;

  @NonNull
  public final TextView cardH25LeftValue;

  @NonNull
  public final LinearLayout cardH25LinearLayout1;

  @NonNull
  public final LinearLayout cardH25LinearLayout2;

  @NonNull
  public final LinearLayout cardH25LinearLayout3;

  @NonNull
  public final TextView cardH25RightLabel;

  @NonNull
  public final TextView cardH25RightValue;

  @NonNull
  public final ImageView cardH25TierLogo;

  @NonNull
  public final TextView cardH25TierName;

  private CardLoyaltyH25Binding(@NonNull AnalyticsReportingCardView rootView,
      @NonNull LinearLayout cardH25Container, @NonNull TextView cardH25LeftLabel,
      @NonNull TextView cardH25LeftValue, @NonNull LinearLayout cardH25LinearLayout1,
      @NonNull LinearLayout cardH25LinearLayout2, @NonNull LinearLayout cardH25LinearLayout3,
      @NonNull TextView cardH25RightLabel, @NonNull TextView cardH25RightValue,
      @NonNull ImageView cardH25TierLogo, @NonNull TextView cardH25TierName) {
    this.rootView = rootView;
    this.cardH25Container = cardH25Container;
    this.cardH25LeftLabel = cardH25LeftLabel;
    this.cardH25LeftValue = cardH25LeftValue;
    this.cardH25LinearLayout1 = cardH25LinearLayout1;
    this.cardH25LinearLayout2 = cardH25LinearLayout2;
    this.cardH25LinearLayout3 = cardH25LinearLayout3;
    this.cardH25RightLabel = cardH25RightLabel;
    this.cardH25RightValue = cardH25RightValue;
    this.cardH25TierLogo = cardH25TierLogo;
    this.cardH25TierName = cardH25TierName;
  }

  /**
   * The ViewBinding contract returns a View, but this override returns the concrete card type, so
   * callers need no cast.
   */
  @Override
  @NonNull
  public AnalyticsReportingCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static CardLoyaltyH25Binding inflate(@NonNull LayoutInflater inflater) {
    // Yields a root that is not attached anywhere; the caller must add getRoot() to a container
    // itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CardLoyaltyH25Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here so that inflate returns the layout root itself, which bind
    // needs. Attaching is then done manually and requires a non-null parent when attachToParent is
    // true.
    View root = inflater.inflate(R.layout.card_loyalty_h25, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CardLoyaltyH25Binding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing child view.
    int id;
    missingId: {
      // id is reassigned before each lookup so that, on any break, it holds the id of the view
      // that was not found. For example, with both the tier logo and the tier name absent, the
      // block exits at the tier logo check and only card_h25_tier_logo is reported.
      id = R.id.card_h25_container;
      LinearLayout cardH25Container = ViewBindings.findChildViewById(rootView, id);
      if (cardH25Container == null) {
        break missingId;
      }

      id = R.id.card_h25_left_label;
      TextView cardH25LeftLabel = ViewBindings.findChildViewById(rootView, id);
      if (cardH25LeftLabel == null) {
        break missingId;
      }

      id = R.id.card_h25_left_value;
      TextView cardH25LeftValue = ViewBindings.findChildViewById(rootView, id);
      if (cardH25LeftValue == null) {
        break missingId;
      }

      id = R.id.card_h25_linearLayout1;
      LinearLayout cardH25LinearLayout1 = ViewBindings.findChildViewById(rootView, id);
      if (cardH25LinearLayout1 == null) {
        break missingId;
      }

      id = R.id.card_h25_linearLayout2;
      LinearLayout cardH25LinearLayout2 = ViewBindings.findChildViewById(rootView, id);
      if (cardH25LinearLayout2 == null) {
        break missingId;
      }

      id = R.id.card_h25_linearLayout3;
      LinearLayout cardH25LinearLayout3 = ViewBindings.findChildViewById(rootView, id);
      if (cardH25LinearLayout3 == null) {
        break missingId;
      }

      id = R.id.card_h25_right_label;
      TextView cardH25RightLabel = ViewBindings.findChildViewById(rootView, id);
      if (cardH25RightLabel == null) {
        break missingId;
      }

      id = R.id.card_h25_right_value;
      TextView cardH25RightValue = ViewBindings.findChildViewById(rootView, id);
      if (cardH25RightValue == null) {
        break missingId;
      }

      id = R.id.card_h25_tier_logo;
      ImageView cardH25TierLogo = ViewBindings.findChildViewById(rootView, id);
      if (cardH25TierLogo == null) {
        break missingId;
      }

      id = R.id.card_h25_tier_name;
      TextView cardH25TierName = ViewBindings.findChildViewById(rootView, id);
      if (cardH25TierName == null) {
        break missingId;
      }

      // Reached only after all ten lookups succeed; the cast throws ClassCastException if the
      // inflated root is not an AnalyticsReportingCardView.
      return new CardLoyaltyH25Binding((AnalyticsReportingCardView) rootView, cardH25Container,
          cardH25LeftLabel, cardH25LeftValue, cardH25LinearLayout1, cardH25LinearLayout2,
          cardH25LinearLayout3, cardH25RightLabel, cardH25RightValue, cardH25TierLogo,
          cardH25TierName);
    }
    // getResourceName turns the numeric id back into a package:type/entry string, so the message
    // reads like Missing required view with ID: package:id/card_h25_right_value.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
