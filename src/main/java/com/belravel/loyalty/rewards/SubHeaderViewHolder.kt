/*
 * Shows the header of the Reward inside a RedeemedReward. If that inner reward is null, the label
 * is set to null and shows nothing, while a null RedeemedReward leaves the old text.
 */
package com.belravel.loyalty.rewards

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.belravel.loyalty.model.rewards.RedeemedReward
import com.belravel.nba.mobileapp.R

class SubHeaderViewHolder(itemView: View) :
    RecyclerView.ViewHolder(itemView) {
    private var mSubHeaderLabel: TextView
    fun bind(reward: RedeemedReward?) {
        if (reward != null) {
            mSubHeaderLabel.text = reward.reward?.headerTitle
        }
    }

    init {
        mSubHeaderLabel = itemView.findViewById(R.id.loyalty_reward_sub_header)
    }
}
