/*
 * Fills one auction row from a Reward, and each call to bind fully overwrites the row's state so a
 * recycled view shows only the new auction. A click on the row hands the bound Reward to the
 * listener. The extra-data JSON supplies the picture and the title. The bid and days-left sections
 * appear only when the auction carries those values.
 */
package com.belravel.loyalty.auctions

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.squareup.picasso.Picasso
import com.belravel.common.android.ui.hide
import com.belravel.common.android.ui.show
import com.belravel.loyalty.model.rewards.Reward
import com.belravel.loyalty.model.rewards.RewardExtraData
import com.belravel.nba.mobileapp.R

class AuctionItemViewHolder(itemView: View, listener: AuctionItemListener?) : RecyclerView.ViewHolder(itemView) {

    private var mImageView: ImageView = itemView.findViewById(R.id.loyalty_auction_image)
    private var mTitleLabel: TextView = itemView.findViewById(R.id.loyalty_auction_title)
    private val mViewHolderContext: Context = itemView.context
    private val mListener = listener
    private val mBidContainer = itemView.findViewById<LinearLayout>(R.id.loyalty_auction_bid_container)
    private val mBidAmount = itemView.findViewById<TextView>(R.id.loyalty_auction_bid_view)
    private val mTimeContainer = itemView.findViewById<LinearLayout>(R.id.loyalty_auction_time_container)
    private val mTimeLeft = itemView.findViewById<TextView>(R.id.loyalty_auction_time_view)
    private val mItemSeparator = itemView.findViewById<View>(R.id.auction_item_separator)
    /**
     * Parsed again on every bind, so it always belongs to the auction last bound.
     */
    private var extraData: RewardExtraData? = null

    /**
     * A null auction changes nothing, so the row keeps whatever the previous bind set.
     */
    fun bind(auction: Reward?) {
        if (auction != null) {
            // The listener is replaced on each bind, so a click reports the auction bound now
            // rather than an earlier one.
            itemView.setOnClickListener {
                mListener?.onAuctionItemClick(auction)
            }

            extraData = auction.getExtraData(auction.extraDataJSONString)

            // Only a non-empty URL is passed to Picasso, with surrounding whitespace trimmed
            // first. Without one, a recycled row drops the earlier auction's picture.
            if (!extraData?.imageURL.isNullOrEmpty()){
                Picasso.get().load(extraData?.imageURL?.trim()).into(mImageView)
            } else {
                Picasso.get().cancelRequest(mImageView)
                mImageView.setImageDrawable(null)
            }
            mTitleLabel.text = extraData?.title

            // All three sections are hidden first and shown again only when their value exists, so
            // a recycled row never keeps a previous auction's bid or time.
            mBidContainer.hide()
            mTimeContainer.hide()
            mItemSeparator.hide()

            if (auction.currentBid != null){
                mBidContainer.show()
                // For example, a currentBid of 250 becomes "250 " followed by the localized points
                // label.
                mBidAmount.text = auction.currentBid.toString() + " " + mViewHolderContext.getString(R.string.loyalty_points_label)
            }
            if (auction.timeLeft != null) {
                mTimeContainer.show()
                // The separator follows the time section, so it is visible only when a time is
                // shown.
                mItemSeparator.show()
                // milliseconds in one day
                val timeLeft = auction.timeLeft!! / 86400000
                // For example, a timeLeft of 172800000 divided by 86400000 gives 2, shown as "2
                // Days".
                mTimeLeft.text = "$timeLeft Days"
            }
        }
    }
}
