/*
 * Binds a payment method into a collapsed list row: a background image, the tender type's
 * secondary logo, and a one-line detail chosen by tender type. bind loads images only for
 * non-empty URLs and uses getLabelDetail to pick the text. It calls setViewInvisible on the logo
 * and the label when they have nothing to show.
 */
package com.belravel.wallet.ui.custom

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.belravel.wallet.core.data.paymentmethod.PaymentMethod
import com.belravel.wallet.core.data.tendertype.TenderType
import com.belravel.wallet.ui.R
import com.belravel.wallet.ui.util.ImageLoader
import com.belravel.wallet.ui.util.formatAmount
import com.belravel.wallet.ui.util.setViewInvisible
import com.belravel.wallet.ui.util.showView

class PaymentMethodSmallViewHolder(
    itemView: View,
    listener: BlazersPaymentMethodButtonListener?
) : RecyclerView.ViewHolder(itemView) {

    private var mPaymentMethodBGView: ImageView
    private var mPaymentMethodLabelView: TextView
    private var mPaymentMethodLogoView: ImageView

    private var mListener: BlazersPaymentMethodButtonListener? = listener

    init {
        mPaymentMethodBGView =
            itemView.findViewById(R.id.wallet_payment_method_collapsed_background_view)
        mPaymentMethodLabelView =
            itemView.findViewById(R.id.wallet_payment_method_collapsed_label_view)
        mPaymentMethodLogoView =
            itemView.findViewById(R.id.wallet_payment_method_collapsed_logo_view)
    }

    fun bind(paymentMethod: PaymentMethod?) {
        paymentMethod?.let { pm ->
            if (pm.metaData?.imageUrl?.isNotEmpty() == true) {
                ImageLoader.getInstance().loadImageFromUrl(
                    mPaymentMethodBGView.context,
                    pm.metaData?.imageUrl?.trim(),
                    mPaymentMethodBGView
                )
            }

            if (pm.tenderType?.metaData?.secondaryLogoUrl?.isNotEmpty() == true) {
                showView(mPaymentMethodLogoView)
                ImageLoader.getInstance().loadImageFromUrl(
                    mPaymentMethodLogoView.context,
                    pm.tenderType?.metaData?.secondaryLogoUrl?.trim(),
                    mPaymentMethodLogoView
                )
            } else{
                setViewInvisible(mPaymentMethodLogoView)
            }

            if(getLabelDetail(pm).isNotEmpty()) {
                mPaymentMethodLabelView.text = getLabelDetail(pm)
                showView(mPaymentMethodLabelView)
            }else{
                setViewInvisible(mPaymentMethodLabelView)
            }
        }
    }

    /**
     * Builds the row's detail text by tender type and returns an empty string when the needed
     * field is missing or empty. For example, a VIRTUAL_CASH method with a balance gets "BALANCE:
     * " followed by formatAmount of the balance and currency code. A DISCOUNT method gets "ACCOUNT
     * ID: " and its trimmed name, and an OPENLOOP method gets just its trimmed redacted card
     * number.
     */
    private fun getLabelDetail(pm: PaymentMethod): String {
        var text = ""

        // The type string must exactly match a TenderType constant name; any other gives "".
        when (TenderType.of(pm.tenderType?.type)) {
            TenderType.VIRTUAL_CASH -> {
                // The balance is checked for null once, so the !! below relies on it not changing
                // between the check and the read.
                if (pm.tenderType?.metaData?.balance != null) {
                    text =
                        "BALANCE: ${formatAmount(pm.tenderType?.metaData?.balance!!, pm.tenderType?.metaData?.currencyCode)}"
                }
            }

            TenderType.DISCOUNT -> {
                if (pm.tenderType?.metaData?.name?.isNotEmpty() == true) {
                    text = "ACCOUNT ID: ${pm.tenderType?.metaData?.name?.trim()}"
                }
            }

            TenderType.OPENLOOP -> {
                if (pm.tenderType?.metaData?.redactedCardNumber?.isNotEmpty() == true) {
                    text =
                        "${pm.tenderType?.metaData?.redactedCardNumber?.trim()}"
                }
            }
            else -> {}
        }

        return text
    }
}
