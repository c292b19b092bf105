package com.belravel.loyalty.history

import android.content.Context
import android.content.Intent

import com.belravel.common.android.util.YCUrl
import com.belravel.nba.mobile.home.CardListActivity
import com.belravel.nfl.bears.R

/**
 * The member's loyalty transactions: a card list of the feed that the loyalty service makes of
 * them (one H26R card each), at the path of the setting loyalty_transactions_path.
 */
class LoyaltyTransactionsActivity : CardListActivity() {

    override fun getAnalyticsMajorString(): String? = super.getAnalyticsMajorString() ?: "LOYALTY_TRANSACTIONS"

    companion object {
        /** Reads title, majorResource and minorResource from the url. */
        @JvmStatic
        fun buildIntent(ctx: Context, ycUrl: YCUrl): Intent = CardListActivity.buildIntent(ctx, ycUrl)
            .setClass(ctx, LoyaltyTransactionsActivity::class.java)
            .putExtra(LOADING_PATH, ctx.getString(R.string.loyalty_transactions_path))
    }
}
