/*
 * Binds the view tree of the card_wallet_h19 layout to typed fields, so callers reach each child
 * without their own findViewById calls. Callers either inflate the layout through one of the two
 * inflate methods, both of which end in bind, or hand an already inflated root straight to bind.
 * bind looks up 33 child views by id in a fixed order. Only when every lookup succeeds does it
 * cast the root to AnalyticsReportingCardView and build the instance through the private
 * constructor. A missing id stops the lookups there and raises a NullPointerException naming that
 * id, so a returned binding always has every field set, and the final fields keep it tied to those
 * views.
 */
package com.belravel.nba.mobileapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

public final class CardWalletH19Binding implements ViewBinding {
  /**
   * The inflated root, held with the card view type so getRoot can return it without a cast. bind
   * fills it by casting the view it is given, which throws ClassCastException if the layout's root
   * is some other class.
   */
  @NonNull
  private final AnalyticsReportingCardView rootView;

  /**
   * Each public field is final and set once by the constructor, and bind reaches the constructor
   * only after finding every one of them, so callers can use them without null checks. The button
   * fields are typed TextView or ImageView, so a layout that puts a Button or ImageButton under
   * the same id still binds, since those classes extend these types.
   */
  @NonNull
  public final TextView cardH19AcceptTransferButton;

  @NonNull
  public final ImageView cardH19AddToWalletButton;

  @NonNull
  public final TextView cardH19AdditionalInstructions;

  @NonNull
  public final LinearLayout cardH19BottomContainer;

  @NonNull
  public final LinearLayout cardH19CodeContainer;

  @NonNull
  public final ImageView cardH19CodeImage;

  @NonNull
  public final TextView cardH19ConsentSettingsButton;

  @NonNull
  public final TextView cardH19ConsentText;

  /**
   * Containers are typed by their exact layout class. A view under this id that is not a
   * RelativeLayout makes the assignment in bind throw ClassCastException, because the generic
   * lookup casts to whatever type the local variable asks for.
   */
  @NonNull
  public final RelativeLayout cardH19ConsentsContainer;

  @NonNull
  public final TextView cardH19DeclineTransferButton;

  @NonNull
  public final LinearLayout cardH19LeftCardsContainer;

  @NonNull
  public final TextView cardH19ManageLinkedPaymentButton;

  @NonNull
  public final TextView cardH19ManageSharedItems;

  @NonNull
  public final TextView cardH19RefreshButton;

  @NonNull
  public final LinearLayout cardH19RetractButtonContainer;

  @NonNull
  public final ImageView cardH19RetractButtonImage;

  @NonNull
  public final TextView cardH19RetractButtonText;

  @NonNull
  public final LinearLayout cardH19RetractContainer;

  @NonNull
  public final TextView cardH19RetractRecipientName;

  @NonNull
  public final TextView cardH19RetractRecipientTitle;

  @NonNull
  public final LinearLayout cardH19RightCardsContainer;

  @NonNull
  public final ImageView cardH19ShareButton;

  @NonNull
  public final RelativeLayout cardH19ShareContainer;

  @NonNull
  public final LinearLayout cardH19TopContainer;

  @NonNull
  public final TextView cardH19TransactionsButton;

  @NonNull
  public final RelativeLayout cardH19TransferContainer;

  @NonNull
  public final TextView cardH19TransferText;

  @NonNull
  public final TextView cardH19UserId;

  @NonNull
  public final LinearLayout cardH19WalletContainer;

  /**
   * Looked up by id beneath the root like the other fields, so this is a descendant view and not
   * the root itself, even though both are containers of the card.
   */
  @NonNull
  public final ConstraintLayout cardParentContainer;

  @NonNull
  public final ImageView cardWalletBgImage;

  /**
   * Declared with the library's ProgressSpinner type, so the layout must place that class or a
   * subclass under card_wallet_spinner. The spinner frame below is a separate RelativeLayout found
   * by its own id.
   */
  @NonNull
  public final ProgressSpinner cardWalletSpinner;

  @NonNull
  public final RelativeLayout cardWalletSpinnerFrame;

  /**
   * Only bind calls this, passing the views in exactly this parameter order. Many parameters share
   * a type, so swapping two TextView arguments there would still compile but would wire fields to
   * the wrong views.
   */
  private CardWalletH19Binding(@NonNull AnalyticsReportingCardView rootView,
      @NonNull TextView cardH19AcceptTransferButton, @NonNull ImageView cardH19AddToWalletButton,
      @NonNull TextView cardH19AdditionalInstructions, @NonNull LinearLayout cardH19BottomContainer,
      @NonNull LinearLayout cardH19CodeContainer, @NonNull ImageView cardH19CodeImage,
      @NonNull TextView cardH19ConsentSettingsButton, @NonNull TextView cardH19ConsentText,
      @NonNull RelativeLayout cardH19ConsentsContainer,
      @NonNull TextView cardH19DeclineTransferButton,
      @NonNull LinearLayout cardH19LeftCardsContainer,
      @NonNull TextView cardH19ManageLinkedPaymentButton, @NonNull TextView cardH19ManageSharedItems,
      @NonNull TextView cardH19RefreshButton, @NonNull LinearLayout cardH19RetractButtonContainer,
      @NonNull ImageView cardH19RetractButtonImage, @NonNull TextView cardH19RetractButtonText,
      @NonNull LinearLayout cardH19RetractContainer, @NonNull TextView cardH19RetractRecipientName,
      @NonNull TextView cardH19RetractRecipientTitle,
      @NonNull LinearLayout cardH19RightCardsContainer, @NonNull ImageView cardH19ShareButton,
      @NonNull RelativeLayout cardH19ShareContainer, @NonNull LinearLayout cardH19TopContainer,
      @NonNull TextView cardH19TransactionsButton, @NonNull RelativeLayout cardH19TransferContainer,
      @NonNull TextView cardH19TransferText, @NonNull TextView cardH19UserId,
      @NonNull LinearLayout cardH19WalletContainer, @NonNull ConstraintLayout cardParentContainer,
      @NonNull ImageView cardWalletBgImage, @NonNull ProgressSpinner cardWalletSpinner,
      @NonNull RelativeLayout cardWalletSpinnerFrame) {
    this.rootView = rootView;
    this.cardH19AcceptTransferButton = cardH19AcceptTransferButton;
    this.cardH19AddToWalletButton = cardH19AddToWalletButton;
    this.cardH19AdditionalInstructions = cardH19AdditionalInstructions;
    this.cardH19BottomContainer = cardH19BottomContainer;
    this.cardH19CodeContainer = cardH19CodeContainer;
    this.cardH19CodeImage = cardH19CodeImage;
    this.cardH19ConsentSettingsButton = cardH19ConsentSettingsButton;
    this.cardH19ConsentText = cardH19ConsentText;
    this.cardH19ConsentsContainer = cardH19ConsentsContainer;
    this.cardH19DeclineTransferButton = cardH19DeclineTransferButton;
    this.cardH19LeftCardsContainer = cardH19LeftCardsContainer;
    this.cardH19ManageLinkedPaymentButton = cardH19ManageLinkedPaymentButton;
    this.cardH19ManageSharedItems = cardH19ManageSharedItems;
    this.cardH19RefreshButton = cardH19RefreshButton;
    this.cardH19RetractButtonContainer = cardH19RetractButtonContainer;
    this.cardH19RetractButtonImage = cardH19RetractButtonImage;
    this.cardH19RetractButtonText = cardH19RetractButtonText;
    this.cardH19RetractContainer = cardH19RetractContainer;
    this.cardH19RetractRecipientName = cardH19RetractRecipientName;
    this.cardH19RetractRecipientTitle = cardH19RetractRecipientTitle;
    this.cardH19RightCardsContainer = cardH19RightCardsContainer;
    this.cardH19ShareButton = cardH19ShareButton;
    this.cardH19ShareContainer = cardH19ShareContainer;
    this.cardH19TopContainer = cardH19TopContainer;
    this.cardH19TransactionsButton = cardH19TransactionsButton;
    this.cardH19TransferContainer = cardH19TransferContainer;
    this.cardH19TransferText = cardH19TransferText;
    this.cardH19UserId = cardH19UserId;
    this.cardH19WalletContainer = cardH19WalletContainer;
    this.cardParentContainer = cardParentContainer;
    this.cardWalletBgImage = cardWalletBgImage;
    this.cardWalletSpinner = cardWalletSpinner;
    this.cardWalletSpinnerFrame = cardWalletSpinnerFrame;
  }

  /**
   * Overrides ViewBinding.getRoot with the narrower card view return type, so callers get the
   * card's own methods without casting.
   */
  @Override
  @NonNull
  public AnalyticsReportingCardView getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and no attach, so the root gets no layout params from a container and
   * the caller must add it to the hierarchy.
   */
  @NonNull
  public static CardWalletH19Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true, parent must be non-null because addView is called on it; when it
   * is false, parent may be null.
   */
  @NonNull
  public static CardWalletH19Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach set to false lets the inflater build layout params for the root
    // from parent's type, while the attach is left to the step below.
    View root = inflater.inflate(R.layout.card_wallet_h19, parent, false);
    // The view is added to parent before bind runs, so if a required child is missing, the
    // exception is thrown after the root is already attached.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Accepts any root whose tree holds the listed ids, whether it came from inflate above or was
   * inflated elsewhere. It either returns a full binding or throws, and never returns null.
   */
  @NonNull
  public static CardWalletH19Binding bind(@NonNull View rootView) {
    // Any missing view breaks out with its id for the error below.
    int id;
    // Each step writes the id before its lookup, so at the moment of a break, id still names the
    // view that was not found. Views found in earlier steps are simply dropped.
    missingId: {
      id = R.id.card_h19_accept_transfer_button;
      // findChildViewById looks only among rootView's descendants and casts the match to the
      // declared local type, so the variable's type here must agree with the class used in the
      // layout.
      TextView cardH19AcceptTransferButton = ViewBindings.findChildViewById(rootView, id);
      if (cardH19AcceptTransferButton == null) {
        break missingId;
      }

      id = R.id.card_h19_add_to_wallet_button;
      ImageView cardH19AddToWalletButton = ViewBindings.findChildViewById(rootView, id);
      if (cardH19AddToWalletButton == null) {
        break missingId;
      }

      id = R.id.card_h19_additional_instructions;
      TextView cardH19AdditionalInstructions = ViewBindings.findChildViewById(rootView, id);
      if (cardH19AdditionalInstructions == null) {
        break missingId;
      }

      id = R.id.card_h19_bottom_container;
      LinearLayout cardH19BottomContainer = ViewBindings.findChildViewById(rootView, id);
      if (cardH19BottomContainer == null) {
        break missingId;
      }

      id = R.id.card_h19_code_container;
      LinearLayout cardH19CodeContainer = ViewBindings.findChildViewById(rootView, id);
      if (cardH19CodeContainer == null) {
        break missingId;
      }

      // Lookups run in this fixed order and stop at the first gap. For example, if only
      // card_h19_code_image were absent, the five lookups before it would succeed, the sixth would
      // break with id set to R.id.card_h19_code_image, and the remaining 27 ids would never be
      // searched.
      id = R.id.card_h19_code_image;
      ImageView cardH19CodeImage = ViewBindings.findChildViewById(rootView, id);
      if (cardH19CodeImage == null) {
        break missingId;
      }

      id = R.id.card_h19_consent_settings_button;
      TextView cardH19ConsentSettingsButton = ViewBindings.findChildViewById(rootView, id);
      if (cardH19ConsentSettingsButton == null) {
        break missingId;
      }

      id = R.id.card_h19_consent_text;
      TextView cardH19ConsentText = ViewBindings.findChildViewById(rootView, id);
      if (cardH19ConsentText == null) {
        break missingId;
      }

      id = R.id.card_h19_consents_container;
      RelativeLayout cardH19ConsentsContainer = ViewBindings.findChildViewById(rootView, id);
      if (cardH19ConsentsContainer == null) {
        break missingId;
      }

      id = R.id.card_h19_decline_transfer_button;
      TextView cardH19DeclineTransferButton = ViewBindings.findChildViewById(rootView, id);
      if (cardH19DeclineTransferButton == null) {
        break missingId;
      }

      id = R.id.card_h19_left_cards_container;
      LinearLayout cardH19LeftCardsContainer = ViewBindings.findChildViewById(rootView, id);
      if (cardH19LeftCardsContainer == null) {
        break missingId;
      }

      id = R.id.card_h19_manage_linked_payment_button;
      TextView cardH19ManageLinkedPaymentButton = ViewBindings.findChildViewById(rootView, id);
      if (cardH19ManageLinkedPaymentButton == null) {
        break missingId;
      }

      id = R.id.card_h19_manage_shared_items;
      TextView cardH19ManageSharedItems = ViewBindings.findChildViewById(rootView, id);
      if (cardH19ManageSharedItems == null) {
        break missingId;
      }

      id = R.id.card_h19_refresh_button;
      TextView cardH19RefreshButton = ViewBindings.findChildViewById(rootView, id);
      if (cardH19RefreshButton == null) {
        break missingId;
      }

      id = R.id.card_h19_retract_button_container;
      LinearLayout cardH19RetractButtonContainer = ViewBindings.findChildViewById(rootView, id);
      if (cardH19RetractButtonContainer == null) {
        break missingId;
      }

      id = R.id.card_h19_retract_button_image;
      ImageView cardH19RetractButtonImage = ViewBindings.findChildViewById(rootView, id);
      if (cardH19RetractButtonImage == null) {
        break missingId;
      }

      id = R.id.card_h19_retract_button_text;
      TextView cardH19RetractButtonText = ViewBindings.findChildViewById(rootView, id);
      if (cardH19RetractButtonText == null) {
        break missingId;
      }

      id = R.id.card_h19_retract_container;
      LinearLayout cardH19RetractContainer = ViewBindings.findChildViewById(rootView, id);
      if (cardH19RetractContainer == null) {
        break missingId;
      }

      id = R.id.card_h19_retract_recipient_name;
      TextView cardH19RetractRecipientName = ViewBindings.findChildViewById(rootView, id);
      if (cardH19RetractRecipientName == null) {
        break missingId;
      }

      id = R.id.card_h19_retract_recipient_title;
      TextView cardH19RetractRecipientTitle = ViewBindings.findChildViewById(rootView, id);
      if (cardH19RetractRecipientTitle == null) {
        break missingId;
      }

      id = R.id.card_h19_right_cards_container;
      LinearLayout cardH19RightCardsContainer = ViewBindings.findChildViewById(rootView, id);
      if (cardH19RightCardsContainer == null) {
        break missingId;
      }

      id = R.id.card_h19_share_button;
      ImageView cardH19ShareButton = ViewBindings.findChildViewById(rootView, id);
      if (cardH19ShareButton == null) {
        break missingId;
      }

      id = R.id.card_h19_share_container;
      RelativeLayout cardH19ShareContainer = ViewBindings.findChildViewById(rootView, id);
      if (cardH19ShareContainer == null) {
        break missingId;
      }

      id = R.id.card_h19_top_container;
      LinearLayout cardH19TopContainer = ViewBindings.findChildViewById(rootView, id);
      if (cardH19TopContainer == null) {
        break missingId;
      }

      id = R.id.card_h19_transactions_button;
      TextView cardH19TransactionsButton = ViewBindings.findChildViewById(rootView, id);
      if (cardH19TransactionsButton == null) {
        break missingId;
      }

      id = R.id.card_h19_transfer_container;
      RelativeLayout cardH19TransferContainer = ViewBindings.findChildViewById(rootView, id);
      if (cardH19TransferContainer == null) {
        break missingId;
      }

      id = R.id.card_h19_transfer_text;
      TextView cardH19TransferText = ViewBindings.findChildViewById(rootView, id);
      if (cardH19TransferText == null) {
        break missingId;
      }

      id = R.id.card_h19_user_id;
      TextView cardH19UserId = ViewBindings.findChildViewById(rootView, id);
      if (cardH19UserId == null) {
        break missingId;
      }

      id = R.id.card_h19_wallet_container;
      LinearLayout cardH19WalletContainer = ViewBindings.findChildViewById(rootView, id);
      if (cardH19WalletContainer == null) {
        break missingId;
      }

      // Ids without the card_h19 prefix get the same required check; none of the 33 lookups is
      // optional.
      id = R.id.card_parent_container;
      ConstraintLayout cardParentContainer = ViewBindings.findChildViewById(rootView, id);
      if (cardParentContainer == null) {
        break missingId;
      }

      id = R.id.card_wallet_bg_image;
      ImageView cardWalletBgImage = ViewBindings.findChildViewById(rootView, id);
      if (cardWalletBgImage == null) {
        break missingId;
      }

      id = R.id.card_wallet_spinner;
      ProgressSpinner cardWalletSpinner = ViewBindings.findChildViewById(rootView, id);
      if (cardWalletSpinner == null) {
        break missingId;
      }

      id = R.id.card_wallet_spinner_frame;
      RelativeLayout cardWalletSpinnerFrame = ViewBindings.findChildViewById(rootView, id);
      if (cardWalletSpinnerFrame == null) {
        break missingId;
      }

      // Reached only when all 33 lookups found a view. The root cast comes last, so a layout whose
      // root is not an AnalyticsReportingCardView fails with ClassCastException only after every
      // child was found.
      return new CardWalletH19Binding((AnalyticsReportingCardView) rootView,
          cardH19AcceptTransferButton, cardH19AddToWalletButton, cardH19AdditionalInstructions,
          cardH19BottomContainer, cardH19CodeContainer, cardH19CodeImage,
          cardH19ConsentSettingsButton, cardH19ConsentText, cardH19ConsentsContainer,
          cardH19DeclineTransferButton, cardH19LeftCardsContainer,
          cardH19ManageLinkedPaymentButton, cardH19ManageSharedItems, cardH19RefreshButton,
          cardH19RetractButtonContainer, cardH19RetractButtonImage, cardH19RetractButtonText,
          cardH19RetractContainer, cardH19RetractRecipientName, cardH19RetractRecipientTitle,
          cardH19RightCardsContainer, cardH19ShareButton, cardH19ShareContainer,
          cardH19TopContainer, cardH19TransactionsButton, cardH19TransferContainer,
          cardH19TransferText, cardH19UserId, cardH19WalletContainer, cardParentContainer,
          cardWalletBgImage, cardWalletSpinner, cardWalletSpinnerFrame);
    }
    // Turns the numeric id left by the failed step into its full resource name, in
    // package:type/entry form such as one ending in id/card_h19_code_image, so the message names
    // the view instead of giving a number.
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view is reported as a NullPointerException rather than as a null binding, so
    // callers that want to handle a mismatched layout must catch this type.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
