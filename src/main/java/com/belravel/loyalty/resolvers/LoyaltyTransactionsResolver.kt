/*
 * Turns a YCUrl into the Intent built by LoyaltyTransactionsActivity.buildIntent, passing the
 * whole URL along, and declares LOYALTY_TRANSACTIONS as the single feature key this resolver
 * answers to.
 */
package com.belravel.loyalty.resolvers

import android.content.Context
import android.content.Intent

import com.belravel.common.android.util.AbstractYcUrlResolver
import com.belravel.common.android.util.YCUrl
import com.belravel.loyalty.history.LoyaltyTransactionsActivity

class LoyaltyTransactionsResolver: AbstractYcUrlResolver() {
    override fun resolve(ycUrl: YCUrl, context: Context): Intent {
        return LoyaltyTransactionsActivity.buildIntent(context, ycUrl)
    }

    override fun getFeatures(): Array<String> {
        return arrayOf("LOYALTY_TRANSACTIONS")
    }
}
