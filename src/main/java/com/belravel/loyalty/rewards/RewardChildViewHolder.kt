/*
 * Fills one child row of an expandable reward list from a Reward: image, title, price or points,
 * optional detail text, and for auction rewards the current bid and days left. Views are looked up
 * once at construction and reused, so bind sets both the content and the visibility of every view
 * it touches on each call. Taps go to the listener given at construction, and extra fields come
 * from the reward's JSON string, parsed on every bind.
 */
package com.belravel.loyalty.rewards

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.bignerdranch.expandablerecyclerview.ChildViewHolder
import com.squareup.picasso.Picasso
import com.belravel.common.android.ui.hide
import com.belravel.common.android.ui.show
import com.belravel.loyalty.getAmountByLocale
import com.belravel.loyalty.model.rewards.Reward
import com.belravel.loyalty.model.rewards.RewardExtraData
import com.belravel.nba.mobileapp.R

/**
 * mListener may be null, in which case tapping the row does nothing.
 */
class RewardChildViewHolder(itemView: View, private val mListener: RewardItemListener?) : ChildViewHolder<Reward>(itemView) {

    private val mImageView: ImageView = itemView.findViewById(R.id.loyalty_reward_image)
    private val mAmountView: TextView = itemView.findViewById(R.id.loyalty_reward_amount_view)
    private val mTitleLabel: TextView = itemView.findViewById(R.id.loyalty_reward_title)
    private var mExtraDetailView: TextView = itemView.findViewById(R.id.loyalty_reward_extra_detail_view)

    // Available Rewards
    private val mViewHolderContext = itemView.context //get context in view holder

    private val mBidContainer: LinearLayout = itemView.findViewById(R.id.loyalty_reward_bid_container)
    private val mBidAmount: TextView = itemView.findViewById(R.id.loyalty_reward_bid_view)
    private val mTimeContainer: LinearLayout = itemView.findViewById(R.id.loyalty_reward_time_container)
    private val mTimeLeft: TextView = itemView.findViewById(R.id.loyalty_reward_time_view)
    private val mItemSeparator: View = itemView.findViewById(R.id.item_separator)

    private var extraData: RewardExtraData? = null


    /**
     * A null reward returns without touching any view, so the row keeps whatever the previous bind
     * showed.
     */
    fun bind(reward: Reward?) {

        if (reward != null) {

            // The click listener is replaced on each bind so a recycled row reports the reward it
            // shows now, not an earlier one.
            itemView.setOnClickListener {
                mListener?.onAvailableRewardClick(reward)
            }

            // extract data for use by ViewHolder
            extraData = reward.getExtraData(reward.extraDataJSONString)

            // Only a non-null, non-empty URL is loaded, and it is trimmed of surrounding
            // whitespace first.
            if (extraData?.imageURL.isNullOrEmpty().not()) {
                Picasso.get()
                    .load(extraData?.imageURL?.trim())
                    .into(mImageView)
            } else {
                // Cancelling keeps a load started for an earlier reward from landing in this
                // reused image view after it has been cleared.
                Picasso.get().cancelRequest(mImageView)
                mImageView.setImageDrawable(null)
            }
            mTitleLabel.text = extraData?.title

            // The match ignores case; a currency method shows price formatted with currencyCode,
            // anything else (including null) shows points followed by the localized points label.
            if (reward.paymentMethod.isNullOrEmpty().not() && reward.paymentMethod.equals(reward.CURRENCY_PAYMENT_METHOD, true)) {
                mAmountView.text = getAmountByLocale(reward.price, reward.currencyCode)
            } else {
                mAmountView.text = "${reward.points} ${mViewHolderContext.getString(R.string.loyalty_points_label)}"
            }

            if (reward.messageDetail.isNullOrEmpty().not()) {
                mExtraDetailView.show()
                mExtraDetailView.text = reward.messageDetail
            } else (mExtraDetailView.hide())


            // Only show the bid amount and time left if the reward is an AUCTION
            // Otherwise, show the normal amount field
            if ((reward.category.isNullOrEmpty().not() && reward.category.equals("AUCTION", true))) {
                // Hidden here and shown again in the else branch, so a recycled row that last held
                // an auction does not keep its amount hidden.
                mAmountView.hide()

                // The bid container is shown only when currentBid is non-null, and hidden otherwise.
                reward.currentBid?.apply {

                    mBidContainer.show()
                    mBidAmount.text = "${reward.currentBid} ${mViewHolderContext.getString(R.string.loyalty_points_label)}"
                } ?: mBidContainer.hide()

                reward.timeLeft?.apply {

                    // The separator is shown and hidden together with the time container.
                    mTimeContainer.show()
                    mItemSeparator.show()
                    // 24*60*60*1000 is 86,400,000, the milliseconds in a day, so a timeLeft of
                    // 172,800,000 shows "2 Days".
                    mTimeLeft.text = "${reward.timeLeft!! / (24*60*60*1000)} Days"

                } ?: run {
                    mTimeContainer.hide()
                    mItemSeparator.hide()
                }

            } else {

                // Each auction view is hidden explicitly because this recycled row may have shown
                // them for an earlier auction reward.
                mBidContainer.hide()
                mTimeContainer.hide()
                mItemSeparator.hide()
                mAmountView.show()
            }

        }
    }


}
