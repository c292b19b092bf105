/*
 * Asks for confirmation when a payment-method row in ExternalPaymentFlowActivity is removed. The
 * dialog's first action redraws the list unchanged through setupPaymentUI; its confirm action
 * calls deletePaymentMethod, which deletes the method on the server and from the local list.
 */
package com.belravel.wallet.ui.activity

import com.belravel.wallet.core.data.paymentmethod.PaymentMethod
import com.belravel.wallet.ui.R
import com.belravel.wallet.ui.util.OnItemClickListener

class ItemRemovedListener(private val activity: ExternalPaymentFlowActivity) : OnItemClickListener<PaymentMethod>{
    override fun onItemClick(t: PaymentMethod) {
        activity.showConfirmationDialog(activity, activity.getString(R.string.wallet_delete_payment_method_dialog_title),
            activity.getString(R.string.wallet_delete_payment_method_dialog_description),
            object : Runnable {
                override fun run() {
                    activity.setupPaymentUI()
                }
            },
            object : Runnable {
                override fun run() {
                    activity.deletePaymentMethod(t)
                }
            })
    }
}
