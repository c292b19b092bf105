/*
 * Shows one auction, a Reward passed under AUCTION_ITEM, and optionally a sponsor logo in the
 * title bar. The item row is filled the same way AuctionItemViewHolder binds it, with the
 * description added beneath.
 */
package com.belravel.loyalty.auctions

import android.os.Bundle
import android.widget.TextView

import com.belravel.common.android.ui.menu.YinzMenuActivity
import com.belravel.loyalty.model.rewards.Reward
import com.belravel.nfl.bears.R

/** One auction (AUCTION_ITEM, a Reward): its picture, title, current bid, days left and description. */
class AuctionDetailActivity : YinzMenuActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_loyalty_auction_detail)
        val auction = intent.getSerializableExtra(AUCTION_ITEM) as? Reward ?: return finish()
        // Reward.extraData parses extraDataJSONString again on every read. This line and the
        // description below each parse it separately.
        title = auction.extraData?.title
        // The sponsor logo is set only when SPONSOR_LOGO holds a non-blank URL. Its click handler
        // does nothing.
        intent.getStringExtra(SPONSOR_LOGO)?.takeIf { it.isNotBlank() }?.let { titlebar.setRightIconButtonFromServer(it) {} }
        AuctionItemViewHolder(findViewById(R.id.loyalty_auction_item), null).bind(auction)
        findViewById<TextView>(R.id.loyalty_auction_description).text = auction.extraData?.description
    }

    override fun getAnalyticsMajorString() = "LOYALTY_AUCTION_DETAIL"

    companion object {
        const val AUCTION_ITEM = "auction item"
        const val SPONSOR_LOGO = "auction sponsor logo"
    }
}
