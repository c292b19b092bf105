/*
 * Binds the waivers card layout to an object with eleven typed child references: a frame
 * container, three icon and label pairs for type, status and sub-account, account and timestamp
 * labels, and two linear containers. Both inflate methods inflate R.layout.card_waivers_h20
 * without attaching it, optionally add it to the parent, and then call bind. bind finds each child
 * by id in the order the fields are declared. It returns a fully populated binding only when all
 * eleven are present; otherwise it throws an exception naming the first missing id.
 */
package com.belravel.nba.mobileapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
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
 * All child references are public and final, so callers can use them directly but cannot replace
 * them after bind.
 */
public final class CardWaiversH20Binding implements ViewBinding {
  @NonNull
  private final AnalyticsReportingCardView rootView;

  @NonNull
  public final FrameLayout cardParentContainer;

  @NonNull
  public final TextView waiverAccountLabel;

  /**
   * Icons are paired with labels (type, status, sub-account). Each icon and each label is required
   * on its own.
   */
  @NonNull
  public final ImageView waiverStatusIcon;

  @NonNull
  public final TextView waiverStatusLabel;

  @NonNull
  public final ImageView waiverSubaccountIcon;

  @NonNull
  public final TextView waiverSubaccountLabel;

  @NonNull
  public final TextView waiverTimestampLabel;

  @NonNull
  public final ImageView waiverTypeIcon;

  @NonNull
  public final TextView waiverTypeLabel;

  /**
   * Outer item container; waiversSubaccountContainer is bound separately and is also required.
   */
  @NonNull
  public final LinearLayout waiversItemContainer;

  @NonNull
  public final LinearLayout waiversSubaccountContainer;

  /**
   * Parameters follow the same order as the lookups in bind, which is why the constructor call
   * there lists them in that order.
   */
  private CardWaiversH20Binding(@NonNull AnalyticsReportingCardView rootView,
      @NonNull FrameLayout cardParentContainer, @NonNull TextView waiverAccountLabel,
      @NonNull ImageView waiverStatusIcon, @NonNull TextView waiverStatusLabel,
      @NonNull ImageView waiverSubaccountIcon, @NonNull TextView waiverSubaccountLabel,
      @NonNull TextView waiverTimestampLabel, @NonNull ImageView waiverTypeIcon,
      @NonNull TextView waiverTypeLabel, @NonNull LinearLayout waiversItemContainer,
      @NonNull LinearLayout waiversSubaccountContainer) {
    this.rootView = rootView;
    this.cardParentContainer = cardParentContainer;
    this.waiverAccountLabel = waiverAccountLabel;
    this.waiverStatusIcon = waiverStatusIcon;
    this.waiverStatusLabel = waiverStatusLabel;
    this.waiverSubaccountIcon = waiverSubaccountIcon;
    this.waiverSubaccountLabel = waiverSubaccountLabel;
    this.waiverTimestampLabel = waiverTimestampLabel;
    this.waiverTypeIcon = waiverTypeIcon;
    this.waiverTypeLabel = waiverTypeLabel;
    this.waiversItemContainer = waiversItemContainer;
    this.waiversSubaccountContainer = waiversSubaccountContainer;
  }

  @Override
  @NonNull
  public AnalyticsReportingCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static CardWaiversH20Binding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, which means default layout params and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CardWaiversH20Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the inflated root as the return value. Passing parent lets the inflater
    // create layout params that suit it.
    View root = inflater.inflate(R.layout.card_waivers_h20, parent, false);
    if (attachToParent) {
      // Requires a non-null parent; with attachToParent true and parent null, this line throws a
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CardWaiversH20Binding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.card_parent_container;
      // Searches only the descendants of rootView, not rootView itself.
      FrameLayout cardParentContainer = ViewBindings.findChildViewById(rootView, id);
      if (cardParentContainer == null) {
        break missingId;
      }

      id = R.id.waiver_account_label;
      TextView waiverAccountLabel = ViewBindings.findChildViewById(rootView, id);
      if (waiverAccountLabel == null) {
        break missingId;
      }

      id = R.id.waiver_status_icon;
      ImageView waiverStatusIcon = ViewBindings.findChildViewById(rootView, id);
      if (waiverStatusIcon == null) {
        break missingId;
      }

      id = R.id.waiver_status_label;
      // Fourth lookup. If only waiver_status_label were absent, the three earlier checks pass and
      // the exception names waiver_status_label.
      TextView waiverStatusLabel = ViewBindings.findChildViewById(rootView, id);
      if (waiverStatusLabel == null) {
        break missingId;
      }

      id = R.id.waiver_subaccount_icon;
      ImageView waiverSubaccountIcon = ViewBindings.findChildViewById(rootView, id);
      if (waiverSubaccountIcon == null) {
        break missingId;
      }

      id = R.id.waiver_subaccount_label;
      TextView waiverSubaccountLabel = ViewBindings.findChildViewById(rootView, id);
      if (waiverSubaccountLabel == null) {
        break missingId;
      }

      id = R.id.waiver_timestamp_label;
      TextView waiverTimestampLabel = ViewBindings.findChildViewById(rootView, id);
      if (waiverTimestampLabel == null) {
        break missingId;
      }

      id = R.id.waiver_type_icon;
      ImageView waiverTypeIcon = ViewBindings.findChildViewById(rootView, id);
      if (waiverTypeIcon == null) {
        break missingId;
      }

      id = R.id.waiver_type_label;
      TextView waiverTypeLabel = ViewBindings.findChildViewById(rootView, id);
      if (waiverTypeLabel == null) {
        break missingId;
      }

      id = R.id.waivers_item_container;
      // A view with this id that is not a LinearLayout fails the generic cast with
      // ClassCastException rather than reaching the missing-view branch.
      LinearLayout waiversItemContainer = ViewBindings.findChildViewById(rootView, id);
      if (waiversItemContainer == null) {
        break missingId;
      }

      id = R.id.waivers_subaccount_container;
      LinearLayout waiversSubaccountContainer = ViewBindings.findChildViewById(rootView, id);
      if (waiversSubaccountContainer == null) {
        break missingId;
      }

      // The root cast happens only after all eleven children are found, so a root of the wrong
      // type surfaces as ClassCastException here.
      return new CardWaiversH20Binding((AnalyticsReportingCardView) rootView, cardParentContainer,
          waiverAccountLabel, waiverStatusIcon, waiverStatusLabel, waiverSubaccountIcon,
          waiverSubaccountLabel, waiverTimestampLabel, waiverTypeIcon, waiverTypeLabel,
          waiversItemContainer, waiversSubaccountContainer);
    }
    // Reached only through a break. id then holds the id of the lookup that returned null, and
    // that id is expanded into its full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
