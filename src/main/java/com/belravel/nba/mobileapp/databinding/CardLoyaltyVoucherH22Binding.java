/*
 * Holds typed references to the voucher entry card: an input field, a label, a submit text view, a
 * container, and a spinner frame with its progress spinner. The two inflate methods inflate
 * R.layout.card_loyalty_voucher_h22 and hand the result to bind. bind resolves six required
 * children in a fixed order and stops at the first one that is absent. Every instance comes from
 * bind through the private constructor, so all fields are non-null once a binding exists.
 */
package com.belravel.nba.mobileapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belravel.common.android.ui.ProgressSpinner;
import com.belravel.nba.mobile.home.cards.ui.AnalyticsReportingCardView;
import com.belravel.nba.mobileapp.R;

public final class CardLoyaltyVoucherH22Binding implements ViewBinding {
  @NonNull
  private final AnalyticsReportingCardView rootView;

  /**
   * Typed as EditText, so callers can read and edit the entered text directly without casting.
   */
  @NonNull
  public final EditText cardLoyaltyVoucherInput;

  @NonNull
  public final TextView cardLoyaltyVoucherLabel;

  @NonNull
  public final TextView cardLoyaltyVoucherSubmit;

  @NonNull
  public final ConstraintLayout cardParentContainer;

  /**
   * Frame that contains itemSpinner; both the frame and the spinner are required and are bound
   * separately.
   */
  @NonNull
  public final RelativeLayout containerSpinnerFrame;

  @NonNull
  public final ProgressSpinner itemSpinner;

  private CardLoyaltyVoucherH22Binding(@NonNull AnalyticsReportingCardView rootView,
      @NonNull EditText cardLoyaltyVoucherInput, @NonNull TextView cardLoyaltyVoucherLabel,
      @NonNull TextView cardLoyaltyVoucherSubmit, @NonNull ConstraintLayout cardParentContainer,
      @NonNull RelativeLayout containerSpinnerFrame, @NonNull ProgressSpinner itemSpinner) {
    this.rootView = rootView;
    this.cardLoyaltyVoucherInput = cardLoyaltyVoucherInput;
    this.cardLoyaltyVoucherLabel = cardLoyaltyVoucherLabel;
    this.cardLoyaltyVoucherSubmit = cardLoyaltyVoucherSubmit;
    this.cardParentContainer = cardParentContainer;
    this.containerSpinnerFrame = containerSpinnerFrame;
    this.itemSpinner = itemSpinner;
  }

  @Override
  @NonNull
  public AnalyticsReportingCardView getRoot() {
    // Returns the same card view that bind received, as the card type.
    return rootView;
  }

  @NonNull
  public static CardLoyaltyVoucherH22Binding inflate(@NonNull LayoutInflater inflater) {
    // Convenience overload: no parent, and the result is not attached to anything.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CardLoyaltyVoucherH22Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here. Adding the view by hand below keeps the return
    // value of inflate pointing at the card root.
    View root = inflater.inflate(R.layout.card_loyalty_voucher_h22, parent, false);
    if (attachToParent) {
      // A null parent combined with attachToParent true fails on this call.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CardLoyaltyVoucherH22Binding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.card_loyalty_voucher_input;
      // The generic lookup casts to the declared type, so a view with this id that is not an
      // EditText throws ClassCastException instead of producing the missing-view message.
      EditText cardLoyaltyVoucherInput = ViewBindings.findChildViewById(rootView, id);
      if (cardLoyaltyVoucherInput == null) {
        break missingId;
      }

      id = R.id.card_loyalty_voucher_label;
      TextView cardLoyaltyVoucherLabel = ViewBindings.findChildViewById(rootView, id);
      if (cardLoyaltyVoucherLabel == null) {
        break missingId;
      }

      id = R.id.card_loyalty_voucher_submit;
      TextView cardLoyaltyVoucherSubmit = ViewBindings.findChildViewById(rootView, id);
      if (cardLoyaltyVoucherSubmit == null) {
        break missingId;
      }

      id = R.id.card_parent_container;
      ConstraintLayout cardParentContainer = ViewBindings.findChildViewById(rootView, id);
      if (cardParentContainer == null) {
        break missingId;
      }

      id = R.id.container_spinner_frame;
      RelativeLayout containerSpinnerFrame = ViewBindings.findChildViewById(rootView, id);
      if (containerSpinnerFrame == null) {
        break missingId;
      }

      id = R.id.item_spinner;
      // Last of the six lookups. A layout that lacks only item_spinner passes the five checks
      // above and then reports item_spinner.
      ProgressSpinner itemSpinner = ViewBindings.findChildViewById(rootView, id);
      if (itemSpinner == null) {
        break missingId;
      }

      // The cast to AnalyticsReportingCardView happens only after all six children exist, so a
      // wrong root type fails here with ClassCastException.
      return new CardLoyaltyVoucherH22Binding((AnalyticsReportingCardView) rootView,
          cardLoyaltyVoucherInput, cardLoyaltyVoucherLabel, cardLoyaltyVoucherSubmit,
          cardParentContainer, containerSpinnerFrame, itemSpinner);
    }
    // The id of the failed lookup is turned into its full resource name for the message. An id
    // with no matching resource makes getResourceName throw Resources.NotFoundException instead.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
