package com.belravel.nba.mobile.wallet.resolvers

import android.content.Context
import android.content.Intent
import com.belravel.common.android.util.AbstractYcUrlResolver
import com.belravel.common.android.util.YCUrl
import com.belravel.nba.mobile.wallet.YCWalletIntegration
import com.belravel.wallet.core.data.googlepay.PaymentSummaryObject
import com.belravel.wallet.ui.WalletSDKManager

/**
 * Opens the SDK external payment flow for WALLET_EXTERNAL_PAYMENT links, using an optional amount.
 * It always returns null.
 */
class WalletExternalPaymentResolver : AbstractYcUrlResolver(){
    /**
     * Fetches features supported by this class
     * @return a String array of the features supported
     */
    override fun getFeatures() = arrayOf("WALLET_EXTERNAL_PAYMENT")

    /**
     * Resolves a feature
     * @param ycurl the YCUrl to resolve
     * @param context the current Context
     * @return null; the flow is launched through the wallet SDK
     */
    override fun resolve(ycurl: YCUrl, context: Context): Intent? {
        parseYCUrl(ycurl)

        val serviceId = ycurl.getQueryParameter("serviceId")
        val amount = ycurl.getQueryParameter("amount")
        val paymentSummary = PaymentSummaryObject()
        // A missing or non-numeric amount leaves totalAmount null. For example, "12.50" becomes
        // BigDecimal 12.50 with its scale of 2 kept.
        paymentSummary.totalAmount = amount?.toBigDecimalOrNull()

        // Before SDK init succeeds, nothing is launched, even though the summary has been built.
        if (YCWalletIntegration.initialized) {
            WalletSDKManager.getInstance()?.launchExternalPaymentFlow(context, serviceId, paymentSummary, null)
        }
        return null
    }
}
