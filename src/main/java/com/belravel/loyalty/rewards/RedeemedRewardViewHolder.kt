/*
 * Fills one redeemed-reward row from a RedeemedReward and the reward it wraps: the image, title,
 * price or points, quantity, auction bid and days left, then a status overlay. Image URL and title
 * come from extra data parsed out of the reward's JSON string on every bind. A row click hands the
 * whole item to the listener. Because rows are recycled, each branch sets visibility explicitly in
 * both directions rather than relying on the layout defaults.
 */
package com.belravel.loyalty.rewards

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.squareup.picasso.Picasso
import com.belravel.common.android.ui.hide
import com.belravel.common.android.ui.show
import com.belravel.loyalty.getAmountByLocale
import com.belravel.loyalty.model.rewards.RedeemedReward
import com.belravel.loyalty.model.rewards.RewardExtraData
import com.belravel.nba.mobileapp.R

class RedeemedRewardViewHolder(itemView: View, private val mListener: RewardItemListener?) : RecyclerView.ViewHolder(itemView) {
    private val mImageView: ImageView = itemView.findViewById(R.id.loyalty_reward_image)
    private val mOverlayView: View = itemView.findViewById(R.id.loyalty_reward_image_overlay)
    private val mImageLabel: TextView = itemView.findViewById(R.id.loyalty_reward_image_label)
    private val mAmountView: TextView = itemView.findViewById(R.id.loyalty_reward_amount_view)
    private val mQuantityView: TextView = itemView.findViewById(R.id.loyalty_reward_quantity_view)
    private val mTitleLabel: TextView = itemView.findViewById(R.id.loyalty_reward_title)
    private val mViewHolderContext: Context = itemView.context
    private val mBidContainer: LinearLayout = itemView.findViewById(R.id.loyalty_reward_bid_container)
    private val mBidAmount: TextView = itemView.findViewById(R.id.loyalty_reward_bid_view)
    private val mTimeContainer: LinearLayout = itemView.findViewById(R.id.loyalty_reward_time_container)
    private val mTimeLeft: TextView = itemView.findViewById(R.id.loyalty_reward_time_view)
    private val mItemSeparator: View = itemView.findViewById(R.id.item_separator)
    /**
     * Re-parsed on each bind and read only during that bind.
     */
    private var extraData: RewardExtraData? = null

    fun bind(item: RedeemedReward?) {
        val reward = item?.reward

        // When the item or its reward is null, nothing is bound or reset, and the row keeps its
        // previous contents.
        if(reward != null && item != null){
            itemView.setOnClickListener {mListener?.onRedeemedRewardClick(item)}
            // Parsed from the reward's own JSON string, so the image and title depend entirely on
            // that payload.
            extraData = reward.getExtraData(reward.extraDataJSONString)

            // A present URL is trimmed before loading. A blank or missing URL cancels any pending
            // Picasso load for this ImageView, so an earlier row's image cannot arrive late, and
            // then clears the drawable.
            if (!extraData?.imageURL.isNullOrEmpty()) {
                Picasso.get()
                    .load(extraData?.imageURL?.trim())
                    .into(mImageView)
            } else {
                Picasso.get().cancelRequest(mImageView)
                mImageView.setImageDrawable(null)
            }

            mTitleLabel.text = extraData?.title

            // A currency payment method, matched case-insensitively, shows the formatted price.
            // Any other method, or none, shows points: for example, 250 points shows "250 "
            // followed by the points label.
            if(!reward.paymentMethod.isNullOrEmpty() && reward.paymentMethod.equals(reward.CURRENCY_PAYMENT_METHOD, ignoreCase = true)){
                mAmountView.text = getAmountByLocale(reward.price, reward.currencyCode)
            }else{
                mAmountView.text = ("${reward.points} " + mViewHolderContext.getString(R.string.loyalty_points_label))
            }

            mQuantityView.show()
            // Shows, for example, "QTY: 3" for a quantity of 3.
            mQuantityView.text = "QTY: ${item.quantity}"
            // AUCTION rows hide the price. The bid and time rows appear only when their values are
            // present.
            if(!reward.category.isNullOrEmpty() && reward.category.equals("AUCTION", ignoreCase = true)){
                mAmountView.hide()
                if(reward.currentBid != null){
                    mBidContainer.show()
                    mBidAmount.text = ("${reward.currentBid} " + mViewHolderContext.getString(R.string.loyalty_points_label))
                }else{
                    mBidContainer.hide()
                }
                if(reward.timeLeft != null){
                    mTimeContainer.show()
                    // The separator follows the time row, so it is shown and hidden together with
                    // it.
                    mItemSeparator.show()
                    // Integer division by 86,400,000 ms per day: 172,800,000 gives 2, and anything
                    // under one day gives 0.
                    val timeLeft: Long = reward.timeLeft!! / (1000 * 60 * 60 * 24)

                    mTimeLeft.text = "$timeLeft Days"
                }else{
                    mTimeContainer.hide()
                    mItemSeparator.hide()
                }

            }else{
                // Non-auction rows hide the auction views and show the amount view again, in case
                // an earlier auction bind on this recycled row hid it.
                mBidContainer.hide()
                mTimeContainer.hide()
                mItemSeparator.hide()

                mAmountView.show()
            }

            populateOverlay(item)
        }
    }

    /**
     * Checks run in priority order and only the first match applies. Null flags never match, and
     * isClaimable must be explicitly false. With no match, the label and overlay are hidden.
     */
    private fun populateOverlay(item: RedeemedReward?){
        if (item != null){
            // A redeemed item shows no overlay; the label text set here stays hidden.
            if(item.isRedeemed == true){
                mImageLabel.text = mViewHolderContext.getString(R.string.item_redeemed_label)
                mOverlayView.hide()
                mImageLabel.hide()
            }else if(item.isRetractable == true){
                mImageLabel.text = mViewHolderContext.getString(R.string.item_transferred_label)
                mImageLabel.show()
                mOverlayView.show()
            }else if(item.isAcceptable == true){
                mImageLabel.text = mViewHolderContext.getString(R.string.item_accepted_label)
                mImageLabel.show()
                mOverlayView.show()
            }else if(item.isClaimable == false){
                mImageLabel.text = mViewHolderContext.getString(R.string.item_claimed_label)
                mImageLabel.show()
                mOverlayView.show()
            }else{
                mOverlayView.hide()
                mImageLabel.hide()
            }
        }
    }
}
