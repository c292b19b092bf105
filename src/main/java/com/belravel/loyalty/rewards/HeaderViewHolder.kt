/*
 * Binds a HeaderRewardItem's headerTitle into a collapsible header row and swaps two icons
 * whenever the expandable list library reports that the header was expanded or collapsed.
 */
package com.belravel.loyalty.rewards

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.bignerdranch.expandablerecyclerview.ParentViewHolder
import com.belravel.common.android.ui.hide
import com.belravel.common.android.ui.show
import com.belravel.loyalty.model.rewards.HeaderRewardItem
import com.belravel.loyalty.model.rewards.Reward
import com.belravel.nba.mobileapp.R

class HeaderViewHolder(itemView: View) : ParentViewHolder<HeaderRewardItem, Reward>(itemView) {
    private val mFeaturedLabel: TextView = itemView.findViewById(R.id.loyalty_featured_item_header)
    private val mExpandView: ImageView = itemView.findViewById(R.id.loyalty_reward_expand_icon)
    private val mCollapseView: ImageView = itemView.findViewById(R.id.loyalty_reward_collapse_icon)
    private val mItemContainer: LinearLayout = itemView.findViewById(R.id.loyalty_featured_item_container)

    /**
     * A null item leaves whatever title the recycled view last showed.
     */
    fun bind(item: HeaderRewardItem?) {
        if(item != null){
            mFeaturedLabel.text = item.headerTitle
        }
    }

    /**
     * Called after the library flips the state. Expanded shows mExpandView and hides
     * mCollapseView, and collapsed does the reverse, so exactly one icon is visible after any
     * toggle.
     */
    override fun onExpansionToggled(expanded: Boolean) {
        super.onExpansionToggled(expanded)

        if(expanded){
            mExpandView.show()
            mCollapseView.hide()
        }else{
            mExpandView.hide()
            mCollapseView.show()
        }
    }
}
