/*
 * Shows a flat list of rewards in a RecyclerView, mixing sub-header rows and reward rows.
 * getItemViewType picks the row kind from each Reward's type, onCreateViewHolder inflates the
 * matching layout, and onBindViewHolder casts the holder to that kind. setData replaces the whole
 * list and redraws every row.
 */
package com.belravel.loyalty.rewards

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.belravel.loyalty.model.rewards.Reward
import com.belravel.nfl.bears.R

class RewardsAdapter(private val mListener: RewardItemListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var mRewardList: MutableList<Reward> = java.util.ArrayList()
    private lateinit var mContext: Context


    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        mContext = recyclerView.context
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {

        // Only 1 gets the sub-header layout; 2 and -1 both get a reward row that passes clicks to
        // mListener.
        if (viewType == 1) {
            return SubHeaderItemViewHolder(
                LayoutInflater.from(parent.context).inflate(
                    R.layout.loyalty_reward_sub_header_item,
                    parent,
                    false
                )
            )
        }

        return RewardItemViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.loyalty_reward_item,
                parent,
                false
            ), mListener)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (!mRewardList.isEmpty()) {
            val reward = mRewardList[position]
            // This must pick the same kind as getItemViewType, or the cast fails. For example, the
            // list [header, reward] gives types 1 and 2, and binds a SubHeaderItemViewHolder and
            // then a RewardItemViewHolder.
            if(!reward.type.isNullOrEmpty() && reward.type == reward.SUB_HEADER) {
                (holder as SubHeaderItemViewHolder).bind(reward)
            } else {
                (holder as RewardItemViewHolder).bind(reward)
            }
        }
    }

    override fun getItemCount(): Int {
        return if (!mRewardList.isEmpty()) mRewardList.size else 0
    }

    // 1 = sub header row, 2 = reward row, -1 = no data
    override fun getItemViewType(position: Int): Int {
        if(!mRewardList.isEmpty()) {
            val reward = mRewardList[position]
            return if(reward.type == reward.SUB_HEADER) 1 else 2
        }

        return -1
    }

    /**
     * Keeps the caller's list object itself, so later changes to it appear only after another
     * notify call.
     */
    fun setData(list: MutableList<Reward>) {
        mRewardList = list
        notifyDataSetChanged()
    }
}
