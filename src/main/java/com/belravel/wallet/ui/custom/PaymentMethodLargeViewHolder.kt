/*
 * Renders one PaymentMethod as an expanded card in a RecyclerView and sends taps on its action
 * buttons to an optional BlazersPaymentMethodButtonListener. The constructor looks up every child
 * view once. Each bind call loads remote images through the ImageLoader singleton, sets button
 * visibility from the method's metadata flags, fills two text lines derived from the tender type,
 * and then rewires the click listeners to the newly bound item. bind never touches the detail
 * container or the button group, so their expanded state carries across bind calls until the owner
 * calls showInfoLayout or hideInfoLayout.
 */
package com.belravel.wallet.ui.custom

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.belravel.wallet.core.data.paymentmethod.PaymentMethod
import com.belravel.wallet.core.data.tendertype.TenderType
import com.belravel.wallet.ui.R
import com.belravel.wallet.ui.util.ImageLoader
import com.belravel.wallet.ui.util.hideView
import com.belravel.wallet.ui.util.setViewInvisible
import com.belravel.wallet.ui.util.showView

/**
 * The listener may be null; the buttons still get click handlers, but those handlers then do
 * nothing.
 */
class PaymentMethodLargeViewHolder(
    itemView: View,
    private val listener: BlazersPaymentMethodButtonListener?
) : RecyclerView.ViewHolder(itemView) {
    /**
     * All views are resolved once here and reused on every bind, so each bind must set every view
     * it cares about.
     */
    private var mPaymentMethodBGView: ImageView =
        itemView.findViewById(R.id.wallet_payment_method_expanded_background_view_blazers)
    private var mPaymentMethodLogoView: ImageView =
        itemView.findViewById(R.id.wallet_payment_method_expanded_logo_view_blazers)
    private var mButtonLayout: ViewGroup =
        itemView.findViewById(R.id.wallet_payment_method_expanded_button_group_blazers)
    private var mTransferButton: ImageView = itemView.findViewById(R.id.wallet_transfer_button)
    private var mRetractButton: ImageView = itemView.findViewById(R.id.wallet_retract_button)
    private var mDeactivateButton: ImageView = itemView.findViewById(R.id.wallet_deactivate_button)
    private var mDeleteButton: ImageView = itemView.findViewById(R.id.wallet_delete_button)
    private var mActivateButton: ImageView = itemView.findViewById(R.id.wallet_activate_button)
    private var mAcceptButton: ImageView = itemView.findViewById(R.id.wallet_accept_button)

    private var mInfoLayout: ViewGroup =
        itemView.findViewById(R.id.wallet_payment_method_expanded_detail_container_blazers)
    private var mPaymentMethodLabel1: TextView =
        itemView.findViewById(R.id.wallet_payment_method_line1_blazers)
    private var mPaymentMethodDetailLogo: ImageView =
        itemView.findViewById(R.id.wallet_payment_method_logo_blazers)
    var mPaymentMethodCode: ImageView = itemView.findViewById(R.id.wallet_payment_method_qr_blazers)
    private var mPaymentMethodLabel2: TextView =
        itemView.findViewById(R.id.wallet_payment_method_line2_blazers)

    /**
     * A null paymentMethod returns before any view changes, so the card keeps whatever the
     * previous bind put there.
     */
    fun bind(paymentMethod: PaymentMethod?) {
        if (paymentMethod == null) return

        // The background has no else branch: without a URL, neither load nor visibility is
        // changed. The URL is trimmed before loading.
        if (!paymentMethod.metaData?.imageUrl.isNullOrEmpty()) {
            ImageLoader.getInstance()
                .loadImageFromUrl(
                    mPaymentMethodBGView.context,
                    paymentMethod.metaData?.imageUrl?.trim(), mPaymentMethodBGView
                )
        }
        // When a secondary logo URL is present the view is shown and loaded; otherwise
        // setViewInvisible is used rather than hideView.
        if (!paymentMethod.tenderType?.metaData?.secondaryLogoUrl.isNullOrEmpty()) {
            mPaymentMethodLogoView.showView()
            ImageLoader.getInstance()
                .loadImageFromUrl(
                    mPaymentMethodLogoView.context,
                    paymentMethod.tenderType?.metaData?.secondaryLogoUrl?.trim(),
                    mPaymentMethodLogoView
                )
        } else {
            mPaymentMethodLogoView.setViewInvisible()
        }
        if (!paymentMethod.tenderType?.metaData?.logoUrl.isNullOrEmpty()) {
            mPaymentMethodDetailLogo.showView()
            ImageLoader.getInstance()
                .loadImageFromUrl(
                    mPaymentMethodDetailLogo.context,
                    paymentMethod.tenderType?.metaData?.logoUrl?.trim(), mPaymentMethodDetailLogo
                )
        } else {
            mPaymentMethodDetailLogo.setViewInvisible()
        }

        // Visibility is set first, then text, then listeners, so the handlers always capture the
        // item just displayed.
        setupButtons(paymentMethod)
        populateItemDetail(paymentMethod)
        setupButtonClickListeners(paymentMethod, listener)
    }

    /**
     * Handlers are replaced on every bind and capture paymentMethod, so a recycled holder reports
     * the item it currently shows, not an earlier one.
     */
    private fun setupButtonClickListeners(
        paymentMethod: PaymentMethod,
        listener: BlazersPaymentMethodButtonListener?
    ) {
        mTransferButton.setOnClickListener {
            listener?.transfer(paymentMethod)
        }
        mRetractButton.setOnClickListener {
            listener?.retract(paymentMethod)
        }
        // Both this button and mActivateButton call activate; the Boolean is true here and false
        // for mActivateButton.
        mDeactivateButton.setOnClickListener {
            listener?.activate(paymentMethod, true)
        }
        mActivateButton.setOnClickListener {
            listener?.activate(paymentMethod, false)
        }
        mDeleteButton.setOnClickListener {
            listener?.delete(paymentMethod)
        }
        mAcceptButton.setOnClickListener {
            listener?.accept(paymentMethod)
        }
    }

    /**
     * Each flag is compared with true, so null metadata or a null flag hides the button.
     */
    private fun setupButtons(paymentMethod: PaymentMethod) {
        if (paymentMethod.metaData?.showTransferButton == true) {
            mTransferButton.showView()
        } else {
            mTransferButton.hideView()
        }

        // With showActivateButton true and isActive true, mActivateButton is shown and
        // mDeactivateButton hidden; with isActive false it is the reverse. At most one of the pair
        // is ever visible.
        if (paymentMethod.metaData?.showActivateButton == true) {
            if (paymentMethod.isActive) {
                mDeactivateButton.hideView()
                mActivateButton.showView()
            } else {
                mDeactivateButton.showView()
                mActivateButton.hideView()
            }
        } else {
            mDeactivateButton.hideView()
            mActivateButton.hideView()
        }

        if (paymentMethod.metaData?.showDeleteButton == true) {
            mDeleteButton.showView()
        } else {
            mDeleteButton.hideView()
        }

        if (paymentMethod.metaData?.showRetractButton == true) {
            mRetractButton.showView()
        } else {
            mRetractButton.hideView()
        }

        if (paymentMethod.metaData?.showAcceptButton == true) {
            mAcceptButton.showView()
        } else {
            mAcceptButton.hideView()
        }
    }

    /**
     * A label is shown only for non-null, non-empty text. For example, a name of "  " passes the
     * empty check in getItemDetail1 but trims to "", so the label is hidden.
     */
    private fun populateItemDetail(paymentMethod: PaymentMethod) {
        val item1 = getItemDetail1(paymentMethod)
        if (!item1.isNullOrEmpty()) {
            mPaymentMethodLabel1.text = getItemDetail1(paymentMethod)
            mPaymentMethodLabel1.showView()
        } else {
            mPaymentMethodLabel1.hideView()
        }

        val item2 = getItemDetail2(paymentMethod)
        if (!item2.isNullOrEmpty()) {
            mPaymentMethodLabel2.text = getItemDetail2(paymentMethod)
            mPaymentMethodLabel2.showView()
        } else {
            mPaymentMethodLabel2.hideView()
        }
    }

    /**
     * Returns null only for VIRTUAL_CASH or DISCOUNT with no displayText; every other path returns
     * a String.
     */
    private fun getItemDetail1(paymentMethod: PaymentMethod): String? {
        // The tender type string must match a TenderType constant name exactly, including case. A
        // null or unknown type matches no constant and falls to the else branch.
        return when (TenderType.of(paymentMethod.tenderType?.type)) {
            TenderType.PAYPAL, TenderType.VENMO, TenderType.OPENLOOP ->
                if (paymentMethod.tenderType?.metaData?.name.isNullOrEmpty()) "" else paymentMethod.tenderType?.metaData?.name?.trim()
                    .toString()
            TenderType.VIRTUAL_CASH, TenderType.DISCOUNT -> paymentMethod.tenderType?.metaData?.displayText?.trim()
            else -> ""
        }
    }

    private fun getItemDetail2(paymentMethod: PaymentMethod): String {
        // Same matching rule as getItemDetail1: an absent or unknown tender type yields "".
        return when (TenderType.of(paymentMethod.tenderType?.type)) {
            // Only OPENLOOP yields a second line; a redacted number such as " **** 1234 " is shown
            // as "**** 1234".
            TenderType.OPENLOOP ->
                if (paymentMethod.tenderType?.metaData?.redactedCardNumber.isNullOrEmpty()) "" else paymentMethod.tenderType?.metaData?.redactedCardNumber?.trim()
                    .toString()
            else -> ""
        }
    }

    /**
     * The detail container and the button group always change visibility together.
     */
    fun showInfoLayout() {
        mInfoLayout.showView()
        mButtonLayout.showView()
    }

    fun hideInfoLayout() {
        mInfoLayout.hideView()
        mButtonLayout.hideView()
    }
}
