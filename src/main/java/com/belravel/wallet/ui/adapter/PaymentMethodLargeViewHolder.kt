/*
 * Binds one payment method into an expanded card row: it loads the background and secondary logo
 * images, picks which action buttons are visible from the method's metadata flags, fills up to
 * five detail lines based on the tender type, and wires each button to pass the bound method to an
 * optional listener. bind runs these steps in order on every rebind. The five row helpers return
 * an empty string or null for tender types they don't handle, and populateItemDetail hides any row
 * whose text is null or empty. showInfoLayout and hideInfoLayout toggle the info and button
 * containers apart from bind.
 */
package com.belravel.wallet.ui.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.belravel.wallet.core.data.paymentmethod.PaymentMethod
import com.belravel.wallet.core.data.tendertype.TenderType
import com.belravel.wallet.ui.R
import com.belravel.wallet.ui.util.ImageLoader
import com.belravel.wallet.ui.util.formatAmount
import com.belravel.wallet.ui.util.formatDiscount
import com.belravel.wallet.ui.util.hideView
import com.belravel.wallet.ui.util.setViewInvisible
import com.belravel.wallet.ui.util.showView

/**
 * The view lookups run once per holder, so every later bind writes into these same cached views;
 * each button and label gets its visibility set on every bind so no state carries over from a
 * previous item.
 */
internal class PaymentMethodLargeViewHolder(
	itemView: View,
	private val mListener: PaymentMethodButtonListener?
) : RecyclerView.ViewHolder(itemView) {
	private val mPaymentMethodBGView: ImageView = itemView.findViewById(R.id.wallet_payment_method_expanded_background_view)
	private val mPaymentMethodLogoView: ImageView = itemView.findViewById(R.id.wallet_payment_method_expanded_logo_view)

	/**
	 * Container for the action buttons, shown or hidden as a whole by showInfoLayout and
	 * hideInfoLayout.
	 */
	private val mButtonLayout: ViewGroup = itemView.findViewById(R.id.wallet_payment_method_expanded_button_group)
	private val mTransferButton: ImageView = itemView.findViewById(R.id.wallet_transfer_button)
	private val mRetractButton: ImageView = itemView.findViewById(R.id.wallet_retract_button)
	private val mDeactivateButton: ImageView = itemView.findViewById(R.id.wallet_deactivate_button)
	private val mDeleteButton: ImageView = itemView.findViewById(R.id.wallet_delete_button)
	private val mActivateButton: ImageView = itemView.findViewById(R.id.wallet_activate_button)
	private val mAcceptButton: ImageView = itemView.findViewById(R.id.wallet_accept_button)

	/**
	 * Container for the five detail labels, toggled together with the button group.
	 */
	private val mInfoLayout: ViewGroup = itemView.findViewById(R.id.wallet_payment_method_expanded_info_container)
	private val mPaymentMethodLabel1: TextView = itemView.findViewById(R.id.wallet_payment_method_detail_line1)
	private val mPaymentMethodLabel2: TextView = itemView.findViewById(R.id.wallet_payment_method_detail_line2)
	private val mPaymentMethodLabel3: TextView = itemView.findViewById(R.id.wallet_payment_method_detail_line3)
	private val mPaymentMethodLabel4: TextView = itemView.findViewById(R.id.wallet_payment_method_detail_line4)
	private val mPaymentMethodLabel5: TextView = itemView.findViewById(R.id.wallet_payment_method_detail_line5)


	/**
	 * A null payment method returns before any view is touched, so the holder keeps showing
	 * whatever it showed before.
	 */
	fun bind(paymentMethod: PaymentMethod?) {
		if (paymentMethod == null) return

		// The background is loaded only when the URL is non-empty, and the URL is trimmed before
		// loading.
		if (!paymentMethod.metaData?.imageUrl.isNullOrEmpty()) {
			ImageLoader
				.getInstance()
				.loadImageFromUrl(mPaymentMethodBGView.context, paymentMethod.metaData?.imageUrl?.trim(), mPaymentMethodBGView)
		}
		// With a secondary logo URL the logo view is shown and loaded; without one it is made
		// invisible through setViewInvisible instead of hideView.
		if (!paymentMethod.tenderType?.metaData?.secondaryLogoUrl.isNullOrEmpty()) {
			showView(mPaymentMethodLogoView)

			ImageLoader
				.getInstance()
				.loadImageFromUrl(mPaymentMethodLogoView.context,
					paymentMethod.tenderType?.metaData?.secondaryLogoUrl?.trim(),
					mPaymentMethodLogoView
				)
		}else{
			setViewInvisible(mPaymentMethodLogoView)
		}

		// Buttons and details are set first, then the click listeners are attached with the same
		// payment method instance.
		setupButtons(paymentMethod)
		populateItemDetail(paymentMethod)
		setupButtonClickListeners(paymentMethod, mListener)
	}

	/**
	 * Each lambda captures the payment method from this bind, so a recycled holder reports the
	 * item it currently shows; with a null listener, clicks do nothing.
	 */
	private fun setupButtonClickListeners(paymentMethod: PaymentMethod, listener: PaymentMethodButtonListener?) {
		mTransferButton.setOnClickListener { listener?.onTransferClicked(paymentMethod) }
		mRetractButton.setOnClickListener { listener?.onRetractClicked(paymentMethod) }
		mDeactivateButton.setOnClickListener { listener?.onDeactivateClicked(paymentMethod) }
		mActivateButton.setOnClickListener { listener?.onActivateClicked(paymentMethod) }
		mDeleteButton.setOnClickListener { listener?.onDeleteClicked(paymentMethod) }
		mAcceptButton.setOnClickListener { listener?.onAcceptClicked(paymentMethod) }
	}


	private fun setupButtons(paymentMethod: PaymentMethod) {
		// Comparing with true treats both missing metadata and a null flag as false, which hides
		// the button.
		if (paymentMethod.metaData?.showTransferButton == true) {
			showView(mTransferButton)
		} else {
			hideView(mTransferButton)
		}

		// The flag shows exactly one of the pair: an active method shows the activate button and
		// an inactive one shows the deactivate button; with the flag off, both are hidden.
		if (paymentMethod.metaData?.showActivateButton == true) {
			if (paymentMethod.isActive) {
				hideView(mDeactivateButton)
				showView(mActivateButton)
			} else {
				showView(mDeactivateButton)
				hideView(mActivateButton)
			}
		} else {
			hideView(mDeactivateButton)
			hideView(mActivateButton)
		}

		if (paymentMethod.metaData?.showDeleteButton == true) {
			showView(mDeleteButton)
		} else {
			hideView(mDeleteButton)
		}

		if (paymentMethod.metaData?.showRetractButton == true) {
			showView(mRetractButton)
		} else {
			hideView(mRetractButton)
		}

		if (paymentMethod.metaData?.showAcceptButton == true) {
			showView(mAcceptButton)
		} else {
			hideView(mAcceptButton)
		}
	}

	/**
	 * Each getter is called twice, once for the emptiness check and once for the text; a null or
	 * empty result hides that label.
	 */
	private fun populateItemDetail(paymentMethod: PaymentMethod) {
		if (!getItemDetail1(paymentMethod).isNullOrEmpty()) {
			mPaymentMethodLabel1.text = getItemDetail1(paymentMethod)
			showView(mPaymentMethodLabel1)
		} else {
			hideView(mPaymentMethodLabel1)
		}
		if (!getItemDetail2(paymentMethod).isNullOrEmpty()) {
			mPaymentMethodLabel2.text = getItemDetail2(paymentMethod)
			showView(mPaymentMethodLabel2)
		} else {
			hideView(mPaymentMethodLabel2)
		}
		if (!getItemDetail3(paymentMethod).isNullOrEmpty()) {
			mPaymentMethodLabel3.text = getItemDetail3(paymentMethod)
			showView(mPaymentMethodLabel3)
		} else {
			hideView(mPaymentMethodLabel3)
		}
		if (!getItemDetail4(paymentMethod).isNullOrEmpty()) {
			mPaymentMethodLabel4.text = getItemDetail4(paymentMethod)
			showView(mPaymentMethodLabel4)
		} else {
			hideView(mPaymentMethodLabel4)
		}
		if (!getItemDetail5(paymentMethod).isNullOrEmpty()) {
			mPaymentMethodLabel5.text = getItemDetail5(paymentMethod)
			showView(mPaymentMethodLabel5)
		} else {
			hideView(mPaymentMethodLabel5)
		}
	}

	private fun getItemDetail1(paymentMethod: PaymentMethod): String? {
		// A missing tender type becomes an empty string before it reaches TenderType.of.
		val tenderType: String = paymentMethod.tenderType?.type ?: ""

		// OPENLOOP, VENMO and PAYPAL show the trimmed metadata name; DISCOUNT and VIRTUAL_CASH
		// show the trimmed original card holder name, which may be null and then hides the row.
		return when (TenderType.of(tenderType)) {
			TenderType.OPENLOOP    -> if (paymentMethod.tenderType?.metaData?.name.isNullOrEmpty())
				""
			else
				paymentMethod.tenderType?.metaData?.name?.trim().toString()
			TenderType.DISCOUNT    -> paymentMethod.tenderType?.metaData?.originalCardHolderName?.trim()
			TenderType.VIRTUAL_CASH -> paymentMethod.tenderType?.metaData?.originalCardHolderName?.trim()
			TenderType.VENMO -> if (paymentMethod.tenderType?.metaData?.name.isNullOrEmpty())
				""
			else
				paymentMethod.tenderType?.metaData?.name?.trim().toString()
			TenderType.PAYPAL -> if (paymentMethod.tenderType?.metaData?.name.isNullOrEmpty())
				""
			else
				paymentMethod.tenderType?.metaData?.name?.trim().toString()
			else -> ""
		}
	}

	/**
	 * For DISCOUNT or VIRTUAL_CASH a name of " abc " gives "ID: abc"; OPENLOOP shows the trimmed
	 * redacted card number.
	 */
	private fun getItemDetail2(paymentMethod: PaymentMethod): String? {
		val tenderType: String = paymentMethod.tenderType?.type ?: ""
		return when (TenderType.of(tenderType)) {
			TenderType.OPENLOOP    -> if (paymentMethod.tenderType?.metaData?.redactedCardNumber.isNullOrEmpty())
				""
			else
				paymentMethod.tenderType?.metaData?.redactedCardNumber?.trim().toString()
			TenderType.DISCOUNT    -> if (paymentMethod.tenderType?.metaData?.name.isNullOrEmpty())
				""
			else
				"ID: ${paymentMethod.tenderType?.metaData?.name?.trim()}"
			TenderType.VIRTUAL_CASH -> if (paymentMethod.tenderType?.metaData?.name.isNullOrEmpty())
				""
			else
				"ID: ${paymentMethod.tenderType?.metaData?.name?.trim()}"
			else -> ""
		}
	}

	private fun getItemDetail3(paymentMethod: PaymentMethod): String? {
		val tenderType: String = paymentMethod.tenderType?.type ?: ""
		return when (TenderType.of(tenderType)) {
			TenderType.OPENLOOP    -> if (paymentMethod.tenderType?.metaData?.expiryDate.isNullOrEmpty())
				""
			else
				"EXP. ${paymentMethod.tenderType?.metaData?.expiryDate?.trim()}"
			// A non-empty current card holder name such as "Ann" gives "Shared with: Ann".
			TenderType.DISCOUNT    -> if (paymentMethod.tenderType?.metaData?.currentCardHolderName.isNullOrEmpty()) ""
			else
				"Shared with: ${paymentMethod.tenderType?.metaData?.currentCardHolderName?.trim()}"
			// Unshared virtual cash falls back to the display text
			TenderType.VIRTUAL_CASH -> if (paymentMethod.tenderType?.metaData?.currentCardHolderName.isNullOrEmpty()) {
				// The display text is returned untrimmed, unlike the other values.
				if (paymentMethod.tenderType?.metaData?.displayText.isNullOrEmpty()) ""
				else paymentMethod.tenderType?.metaData?.displayText
			}
			else
				"Shared with: ${paymentMethod.tenderType?.metaData?.currentCardHolderName?.trim()}"
			else -> ""
		}
	}

	private fun getItemDetail4(paymentMethod: PaymentMethod): String? {
		val tenderType: String = paymentMethod.tenderType?.type ?: ""
		return when (TenderType.of(tenderType)) {
			// The discount rate takes precedence over the balance; this label pairs with the value
			// chosen by getItemDetail5 under the same test order.
			TenderType.DISCOUNT    -> if (paymentMethod.tenderType?.metaData?.discountRate != null) {
				"Discount"
			} else if (paymentMethod.tenderType?.metaData?.balance != null) {
				"Current Balance"
			} else ""
			// VIRTUAL_CASH always gets this label, even when the balance is null and row five
			// stays empty.
			TenderType.VIRTUAL_CASH -> "Current Balance"
			else -> ""
		}
	}

	private fun getItemDetail5(paymentMethod: PaymentMethod): String? {
		val tenderType: String = paymentMethod.tenderType?.type ?: ""
		return when (TenderType.of(tenderType)) {
			// The rate goes through formatDiscount and gets a percent sign appended; for example,
			// a formatted rate of "10" displays as "10%".
			TenderType.DISCOUNT    -> if (paymentMethod.tenderType?.metaData?.discountRate != null) {
				"${formatDiscount(paymentMethod.tenderType?.metaData?.discountRate!!)}%"
			} else if (paymentMethod.tenderType?.metaData?.balance != null) {
				// The currency code may be null when it is passed to formatAmount, and the result
				// is turned into a string with toString.
				formatAmount(paymentMethod.tenderType?.metaData?.balance!!, paymentMethod.tenderType?.metaData?.currencyCode).toString()
			} else ""
			TenderType.VIRTUAL_CASH -> if (paymentMethod.tenderType?.metaData?.balance != null) {
				formatAmount(paymentMethod.tenderType?.metaData?.balance!!, paymentMethod.tenderType?.metaData?.currencyCode).toString()
			} else ""
			else -> ""
		}
	}


	/**
	 * Shows both the info and button containers; this does not rebind their contents.
	 */
	fun showInfoLayout() {
		showView(mInfoLayout)
		showView(mButtonLayout)
	}

	/**
	 * Hides both containers together, so the buttons cannot stay visible without their details.
	 */
	fun hideInfoLayout() {
		hideView(mInfoLayout)
		hideView(mButtonLayout)
	}
}
