package com.belravel.wallet.ui.activity

import android.content.Context
import android.content.Intent
import com.belravel.wallet.core.data.config.Configuration
import com.belravel.wallet.core.data.googlepay.PaymentSummaryObject
import com.belravel.wallet.ui.util.OnActionCompleteListener

/*
 * Seams for the rest of the wallet's screens (add a card, pay, manage the linked cards, transfer):
 * each class here only builds the intent that the walk-up screens, the SDK manager and the wallet
 * card start. Their screens are the first-commit files in waiting/com/belravel/wallet/ui/activity,
 * which replace these classes (and this file) when they join the build.
 */

class AddPaymentMethodActivity : WalletBaseActivity() {
    companion object {
        fun buildIntent(context: Context?, serviceID: String?, listener: OnActionCompleteListener<Boolean>?) =
            Intent(context, AddPaymentMethodActivity::class.java).putExtra("SERVICE ID", serviceID)

        fun buildIntentWithData(context: Context?, serviceID: String?, data: Configuration?, listener: OnActionCompleteListener<Boolean>?) =
            buildIntent(context, serviceID, listener).putExtra("CONFIG", data)
    }
}

class ExternalPaymentFlowActivity : WalletBaseActivity() {
    companion object {
        fun buildIntent(context: Context?, serviceID: String?, paymentSummaryObject: PaymentSummaryObject?,
                        listener: OnActionCompleteListener<String>?) =
            Intent(context, ExternalPaymentFlowActivity::class.java).putExtra("SERVICE ID", serviceID)
                .putExtra("PAYMENT_BREAKDOWN", paymentSummaryObject)
    }
}

internal class GooglePayIntermediateActivity : WalletBaseActivity() {
    companion object {
        fun buildIntent(ctx: Context?, paymentObj: PaymentSummaryObject?, serviceID: String?, listener: OnActionCompleteListener<String>?) =
            Intent(ctx, GooglePayIntermediateActivity::class.java).putExtra("SERVICE ID", serviceID).putExtra("PAYMENT DATA", paymentObj)
    }
}
