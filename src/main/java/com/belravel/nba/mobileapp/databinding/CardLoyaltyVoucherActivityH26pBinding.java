/*
 * Wraps the loyalty voucher activity card layout in an object that holds typed references to its
 * card root, four text views and a constraint container. Both inflate methods end in bind, and
 * bind can also be called directly on a view tree that already exists. bind looks up each required
 * child by id, in field order, and either builds the binding or throws an exception naming the
 * first id it could not find.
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
 * Instances never change: each reference is final, is set once in the private constructor, and
 * only bind creates one.
 */
public final class CardLoyaltyVoucherActivityH26pBinding implements ViewBinding {
  @NonNull
  private final AnalyticsReportingCardView rootView;

  @NonNull
  public final TextView cardLoyaltyVoucherActivityDate;

  @NonNull
  public final TextView cardLoyaltyVoucherActivityPoints;

  @NonNull
  public final TextView cardLoyaltyVoucherActivitySeparator;

  @NonNull
  public final TextView cardLoyaltyVoucherActivityTitle;

  @NonNull
  public final ConstraintLayout cardRootContainer;

  private CardLoyaltyVoucherActivityH26pBinding(@NonNull AnalyticsReportingCardView rootView,
      @NonNull TextView cardLoyaltyVoucherActivityDate,
      @NonNull TextView cardLoyaltyVoucherActivityPoints,
      @NonNull TextView cardLoyaltyVoucherActivitySeparator,
      @NonNull TextView cardLoyaltyVoucherActivityTitle,
      @NonNull ConstraintLayout cardRootContainer) {
    this.rootView = rootView;
    this.cardLoyaltyVoucherActivityDate = cardLoyaltyVoucherActivityDate;
    this.cardLoyaltyVoucherActivityPoints = cardLoyaltyVoucherActivityPoints;
    this.cardLoyaltyVoucherActivitySeparator = cardLoyaltyVoucherActivitySeparator;
    this.cardLoyaltyVoucherActivityTitle = cardLoyaltyVoucherActivityTitle;
    this.cardRootContainer = cardRootContainer;
  }

  @Override
  @NonNull
  public AnalyticsReportingCardView getRoot() {
    // Narrows the return type of ViewBinding.getRoot, so callers can use card view methods without
    // a cast.
    return rootView;
  }

  @NonNull
  public static CardLoyaltyVoucherActivityH26pBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no parent-derived layout params and is left detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CardLoyaltyVoucherActivityH26pBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false; the parent only lets the inflater build layout params for the
    // root. Attaching happens below so that bind receives the inflated card and not the parent,
    // which inflate would return if it attached.
    View root = inflater.inflate(R.layout.card_loyalty_voucher_activity_h26p, parent, false);
    if (attachToParent) {
      // parent must be non-null whenever attachToParent is true, or this call throws a
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CardLoyaltyVoucherActivityH26pBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.card_loyalty_voucher_activity_date;
      // findChildViewById searches only below rootView, so the root itself can never match one of
      // these ids.
      TextView cardLoyaltyVoucherActivityDate = ViewBindings.findChildViewById(rootView, id);
      if (cardLoyaltyVoucherActivityDate == null) {
        break missingId;
      }

      id = R.id.card_loyalty_voucher_activity_points;
      TextView cardLoyaltyVoucherActivityPoints = ViewBindings.findChildViewById(rootView, id);
      if (cardLoyaltyVoucherActivityPoints == null) {
        break missingId;
      }

      id = R.id.card_loyalty_voucher_activity_separator;
      TextView cardLoyaltyVoucherActivitySeparator = ViewBindings.findChildViewById(rootView, id);
      if (cardLoyaltyVoucherActivitySeparator == null) {
        break missingId;
      }

      id = R.id.card_loyalty_voucher_activity_title;
      TextView cardLoyaltyVoucherActivityTitle = ViewBindings.findChildViewById(rootView, id);
      if (cardLoyaltyVoucherActivityTitle == null) {
        break missingId;
      }

      id = R.id.card_root_container;
      ConstraintLayout cardRootContainer = ViewBindings.findChildViewById(rootView, id);
      if (cardRootContainer == null) {
        break missingId;
      }

      // This cast runs only after every child has been found, so a root of another type fails here
      // with ClassCastException instead of the missing-view error.
      return new CardLoyaltyVoucherActivityH26pBinding((AnalyticsReportingCardView) rootView,
          cardLoyaltyVoucherActivityDate, cardLoyaltyVoucherActivityPoints,
          cardLoyaltyVoucherActivitySeparator, cardLoyaltyVoucherActivityTitle,
          cardRootContainer);
    }
    // id still holds the value assigned just before the failed lookup. For example, if the date
    // view is found but the points view is not, this resolves
    // card_loyalty_voucher_activity_points. getResourceName returns the package:type/entry form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
