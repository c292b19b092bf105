/*
 * Fills the header label of a child row in the expandable RecyclerView library with a Reward's
 * headerTitle. A null reward leaves the row's previous text unchanged.
 */
package com.belravel.loyalty.rewards

import android.view.View
import android.widget.TextView
import com.bignerdranch.expandablerecyclerview.ChildViewHolder
import com.belravel.loyalty.model.rewards.Reward
import com.belravel.nba.mobileapp.R

class SubHeaderChildViewHolder(itemView: View) :
    ChildViewHolder<Reward>(itemView) {
    private var mSubHeaderLabel: TextView
    fun bind(reward: Reward?) {
        if (reward != null) {
            mSubHeaderLabel.text = reward.headerTitle
        }
    }

    init {
        // Looked up once per holder, so bind does not search the view tree each time the row is
        // reused.
        mSubHeaderLabel = itemView.findViewById(R.id.loyalty_reward_sub_header)
    }
}
