/*
 * Shows a flat list of RedeemedReward rows that setData replaces as a whole, followed by a full
 * refresh. Each position's view type comes from comparing its reward's type with that reward's
 * SUB_HEADER value. Type 1 inflates a sub-header holder, and any other type inflates a
 * RedeemedRewardViewHolder wired to the listener. Binding dispatches on the holder class, not on
 * the type code.
 */
package com.belravel.loyalty.rewards

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.belravel.loyalty.model.rewards.RedeemedReward
import com.belravel.nfl.bears.R

class RedeemedRewardsAdapter(private val mListener: RewardItemListener?)
    : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private lateinit var mContext: Context
    private var mRewardList: List<RedeemedReward> = ArrayList()

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        mContext = recyclerView.context
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when{
            viewType == 1 -> {
                val subHeaderView: View = LayoutInflater.from(parent.context).inflate(R.layout.loyalty_reward_sub_header_item, parent, false)
                SubHeaderViewHolder(subHeaderView)
            }
            else -> {
                val itemView: View = LayoutInflater.from(parent.context).inflate(R.layout.loyalty_reward_item, parent, false)
                RedeemedRewardViewHolder(itemView, mListener)
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // With an empty list getItemCount is 0, so this guard and the -1 view type are reached
        // only if the list is emptied without a refresh.
        if(mRewardList.isNotEmpty()){
            when(holder){
                is RedeemedRewardViewHolder -> holder.bind(mRewardList[position])
                is SubHeaderViewHolder -> holder.bind(mRewardList[position])
            }
        }
    }

    override fun getItemCount(): Int {
        return if(mRewardList.isNotEmpty()){
            mRewardList.size
        }else{
            0
        }
    }

    override fun getItemViewType(position: Int): Int {
        return if(mRewardList.isNotEmpty()){
            val reward = mRewardList[position].reward

            when{
                // If the reward is null, both sides are null and compare equal, so the row becomes
                // a sub-header (type 1).
                reward?.type == reward?.SUB_HEADER -> 1
                else -> 2
            }
        }else{
            -1
        }
    }

    /**
     * Keeps the caller's list by reference. notifyDataSetChanged then rebinds every visible row.
     */
    fun setData(list: List<RedeemedReward>){
        mRewardList = list
        notifyDataSetChanged()
    }
}
