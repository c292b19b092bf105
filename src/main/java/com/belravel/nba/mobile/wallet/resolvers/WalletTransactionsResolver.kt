package com.belravel.nba.mobile.wallet.resolvers

import android.content.Context
import android.content.Intent
import com.belravel.common.android.util.AbstractYcUrlResolver
import com.belravel.common.android.util.YCUrl
import com.belravel.nba.mobile.wallet.YCWalletIntegration
import com.belravel.wallet.ui.WalletSDKManager

/**
 * Opens the SDK transaction flow for WALLET_TRANSACTIONS links. It always returns null, so the
 * caller starts no activity.
 */
class WalletTransactionsResolver : AbstractYcUrlResolver(){
    /**
     * Fetches features supported by this class
     * @return a String array of the features supported
     */
    override fun getFeatures() = arrayOf("WALLET_TRANSACTIONS")

    /**
     * Resolves a feature
     * @param ycurl the YCUrl to resolve
     * @param context the current Context
     * @return null; the flow is launched through the wallet SDK
     */
    override fun resolve(ycurl: YCUrl, context: Context): Intent? {
        parseYCUrl(ycurl)

        val serviceId = ycurl.getQueryParameter("serviceId")

        // Before SDK init succeeds, the link does nothing. A missing serviceId is passed as null.
        if (YCWalletIntegration.initialized) {
            WalletSDKManager.getInstance()?.launchTransactionFlow(context, serviceId)
        }
        return null
    }
}
