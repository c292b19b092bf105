/*
 * Binds the card_wallet_h19_text_based_item layout to typed fields: a LinearLayout root holding a
 * title TextView and an AutoResizeTextView value. Both inflate methods end in bind, which finds
 * the two children by id in order and throws a NullPointerException naming the first missing one.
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

import com.belravel.common.android.ui.AutoResizeTextView;
import com.belravel.nba.mobileapp.R;

public final class CardWalletH19TextBasedItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView cardH19TextItemTitle;

  /**
   * Typed with the library's AutoResizeTextView, so the layout must use that class or a subclass
   * under card_h19_text_item_value, or the assignment in bind throws ClassCastException.
   */
  @NonNull
  public final AutoResizeTextView cardH19TextItemValue;

  private CardWalletH19TextBasedItemBinding(@NonNull LinearLayout rootView,
      @NonNull TextView cardH19TextItemTitle,
      @NonNull AutoResizeTextView cardH19TextItemValue) {
    this.rootView = rootView;
    this.cardH19TextItemTitle = cardH19TextItemTitle;
    this.cardH19TextItemValue = cardH19TextItemValue;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CardWalletH19TextBasedItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CardWalletH19TextBasedItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.card_wallet_h19_text_based_item, parent, false);
    // A true attachToParent needs a non-null parent, and the root is added before bind checks its
    // children.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CardWalletH19TextBasedItemBinding bind(@NonNull View rootView) {
    // Any missing view breaks out with its id for the error below.
    int id;
    missingId: {
      id = R.id.card_h19_text_item_title;
      TextView cardH19TextItemTitle = ViewBindings.findChildViewById(rootView, id);
      if (cardH19TextItemTitle == null) {
        break missingId;
      }

      id = R.id.card_h19_text_item_value;
      AutoResizeTextView cardH19TextItemValue = ViewBindings.findChildViewById(rootView, id);
      if (cardH19TextItemValue == null) {
        break missingId;
      }

      // The cast to LinearLayout comes after both lookups, so a root of another class fails with
      // ClassCastException rather than with the missing-view error.
      return new CardWalletH19TextBasedItemBinding((LinearLayout) rootView, cardH19TextItemTitle,
          cardH19TextItemValue);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
