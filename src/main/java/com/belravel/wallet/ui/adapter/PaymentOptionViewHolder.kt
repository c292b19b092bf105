/*
 * Binds one payment option into a list row, showing the tender type's logo image, or its text
 * label when there is no logo URL, and sends taps on the row container to the listener given at
 * construction. The views are looked up once in init and reused on each bind.
 */
package com.belravel.wallet.ui.adapter

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.belravel.wallet.core.data.paymentmethod.PaymentMethod
import com.belravel.wallet.ui.R
import com.belravel.wallet.ui.util.ImageLoader
import com.belravel.wallet.ui.util.OnItemClickListener
import com.belravel.wallet.ui.util.hideView
import com.belravel.wallet.ui.util.setViewInvisible
import com.belravel.wallet.ui.util.showView

class PaymentOptionViewHolder(
    itemView: View,
    listener: OnItemClickListener<PaymentMethod>?
) : RecyclerView.ViewHolder(itemView) {

    private var mPaymentMethodLabelView : TextView
    private var mPaymentMethodLogoView : ImageView
    private var mPaymentMethodContainer : LinearLayout

    private var mListener: OnItemClickListener<PaymentMethod>? = listener

    init {
        mPaymentMethodLabelView = itemView.findViewById(R.id.wallet_add_payment_method_label_view)
        mPaymentMethodLogoView= itemView.findViewById(R.id.wallet_add_payment_method_logo_view)
        mPaymentMethodContainer = itemView.findViewById(R.id.wallet_add_payment_method_container)
    }

    fun bind(option: PaymentMethod?) {

        option?.let { option ->
            if (!option.tenderType?.metaData?.logoUrl.isNullOrEmpty()) {

                showView(mPaymentMethodLogoView)
                setViewInvisible(mPaymentMethodLabelView)
                ImageLoader.getInstance().loadImageFromUrl(
                    mPaymentMethodLogoView.context,
                    option.tenderType?.metaData?.logoUrl?.trim(),
                    mPaymentMethodLogoView
                )
            } else if (!option.tenderType?.metaData?.label.isNullOrEmpty()) {
                showView(mPaymentMethodLabelView)
                hideView(mPaymentMethodLogoView)
                mPaymentMethodLabelView.text = option.tenderType?.metaData?.label
            } else {
                setViewInvisible(mPaymentMethodLabelView)
                hideView(mPaymentMethodLogoView)
            }

            // The click listener is set again on every bind, so a recycled row reports the option
            // it shows now rather than an earlier one.
            mPaymentMethodContainer.setOnClickListener {
                mListener?.onItemClick(option)
            }
        }
    }
}
