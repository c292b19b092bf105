package com.belravel.wallet.ui.activityfragment

import android.content.Context
import android.content.Intent
import com.belravel.wallet.core.data.googlepay.PaymentSummaryObject
import com.belravel.wallet.ui.util.OnActionCompleteListener

/*
 * Seams for the wallet's pay and manage fragments: each class here only builds the intent that
 * DeeplinkUtil starts (and holds the service id that CardsDataDeferred and ConfigDataDeferred
 * read). Their screens are the first-commit files in waiting/com/belravel/wallet/ui/activityfragment,
 * which replace these classes (and this file) when they join the build.
 */

class ExternalPaymentFlowActivityFragment : WalletBaseActivityFragment() {
    companion object {
        fun buildIntent(context: Context?, serviceID: String?, paymentSummaryObject: PaymentSummaryObject?,
                        listener: OnActionCompleteListener<String>?) =
            Intent(context, ExternalPaymentFlowActivityFragment::class.java).putExtra("SERVICE ID", serviceID)
                .putExtra("PAYMENT_BREAKDOWN", paymentSummaryObject)
    }
}
