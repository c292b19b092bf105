package com.belravel.wallet.ui.activity

import android.content.Context
import android.content.Intent
import com.belravel.wallet.core.data.config.Configuration
import com.belravel.wallet.core.data.googlepay.PaymentSummaryObject
import com.belravel.wallet.core.data.paymentmethod.PaymentMethod
import com.belravel.wallet.ui.util.OnActionCompleteListener

/*
 * Seams for the rest of the wallet's screens (add a card, pay, manage the linked cards, transfer):
 * each class here only builds the intent that the walk-up screens, the SDK manager and the wallet
 * card start. Their screens are the first-commit files in waiting/com/belravel/wallet/ui/activity,
 * which replace these classes (and this file) when they join the build.
 */

class ExternalPaymentManagementActivity : WalletBaseActivity() {
    companion object {
        fun buildIntent(context: Context?, serviceID: String?, listener: OnActionCompleteListener<Boolean>?) =
            Intent(context, ExternalPaymentManagementActivity::class.java).putExtra("SERVICE ID", serviceID)
    }
}

class PaymentMethodTransferActivity : WalletBaseActivity() {
    companion object {
        private fun intent(context: Context, title: String?, paymentMethod: PaymentMethod?, flow: String) =
            Intent(context, PaymentMethodTransferActivity::class.java).putExtra("PAYMENT METHOD", paymentMethod)
                .putExtra("ACTIVITY TITLE", title).putExtra(flow, true)

        fun transferIntent(context: Context, title: String?, paymentMethod: PaymentMethod?, listener: OnActionCompleteListener<Boolean>?) =
            intent(context, title, paymentMethod, "TRANSFER FLOW")

        fun retractIntent(context: Context, title: String?, paymentMethod: PaymentMethod?, listener: OnActionCompleteListener<Boolean>?) =
            intent(context, title, paymentMethod, "RETRACT FLOW")

        fun acceptIntent(context: Context, title: String?, paymentMethod: PaymentMethod?, listener: OnActionCompleteListener<Boolean>?) =
            intent(context, title, paymentMethod, "ACCEPT FLOW")
    }
}
