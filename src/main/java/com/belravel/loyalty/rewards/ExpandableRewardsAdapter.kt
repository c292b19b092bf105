/*
 * Adapts HeaderRewardItem parents, each holding a list of Reward children, to an expandable
 * RecyclerView. Parents always get a HeaderViewHolder. Children get either a sub-header holder or
 * a reward item holder, chosen by comparing the child's type with its own SUB_HEADER and ITEM
 * values. The inflater is captured when the adapter is attached, so holders can only be created
 * after that. Binding recomputes the same view type so that each child holder is cast to the class
 * that onCreateChildViewHolder made for it.
 */
package com.belravel.loyalty.rewards

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.bignerdranch.expandablerecyclerview.ChildViewHolder
import com.bignerdranch.expandablerecyclerview.ExpandableRecyclerAdapter
import com.belravel.loyalty.model.rewards.HeaderRewardItem
import com.belravel.loyalty.model.rewards.Reward
import com.belravel.nfl.bears.R

class ExpandableRewardsAdapter(parentList: List<HeaderRewardItem>, private val mListener: RewardItemListener?)
    :ExpandableRecyclerAdapter<HeaderRewardItem, Reward, HeaderViewHolder, ChildViewHolder<Reward>>(parentList){

    /**
     * Assigned only in onAttachedToRecyclerView; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mInflater: LayoutInflater
    /**
     * View type codes that getChildViewType returns and that both onCreateChildViewHolder and
     * onBindChildViewHolder match on.
     */
    private val SUB_HEADER_VIEW_TYPE = 1
    private val ITEM_VIEW_TYPE = 2
    private var mRewardList: MutableList<Reward> = ArrayList()
    private val TAG: String = "ExpandableAdapter"

    fun setupChildList() {

    }

    fun setupParentList() {

    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        mInflater = LayoutInflater.from(recyclerView.context)
        Log.d(TAG, "onAttachedToRecyclerView")
    }

    /**
     * Example: a child whose type equals its SUB_HEADER gives 1. A child matching ITEM, or
     * carrying any other value, gives 2, so unknown types render as ordinary reward items.
     */
    override fun getChildViewType(parentPosition: Int, childPosition: Int): Int {
        Log.d(TAG, "getChildViewType")
        val child: Reward? = getParentList()[parentPosition].childList[childPosition]

        // A null entry in the child list fails here with a NullPointerException.
        val childType = child!!.type
        val subHeaderType = child.SUB_HEADER
        val itemType = child.ITEM

        return when{
            childType == subHeaderType -> SUB_HEADER_VIEW_TYPE
            childType == itemType -> ITEM_VIEW_TYPE
            else -> ITEM_VIEW_TYPE
        }
    }

    override fun onCreateParentViewHolder(parentViewGroup: ViewGroup, viewType: Int): HeaderViewHolder {
        Log.d(TAG, "onCreateParentViewHolder")
        val headerView = mInflater.inflate(R.layout.loyalty_reward_header_item, parentViewGroup, false)
        return HeaderViewHolder(headerView)
    }

    override fun onCreateChildViewHolder(childViewGroup: ViewGroup, viewType: Int): ChildViewHolder<Reward> {
        Log.d(TAG, "onCreateChildViewHolder")
        return when {
            viewType == SUB_HEADER_VIEW_TYPE -> {
                val subHeaderView: View = mInflater.inflate(R.layout.loyalty_reward_sub_header_item, childViewGroup, false)
                SubHeaderChildViewHolder(subHeaderView)
            }
            else -> {
                val childView: View = mInflater.inflate(R.layout.loyalty_reward_item, childViewGroup, false)
                // Only item rows get the listener; sub-header rows take no clicks from this
                // adapter.
                RewardChildViewHolder(childView, mListener)
            }
        }
    }

    override fun onBindChildViewHolder(childViewHolder: ChildViewHolder<Reward>, parentPosition: Int, childPosition: Int, child: Reward) {
        Log.d(TAG, "onBindChildViewHolder")
        // The cast below succeeds because this code is the same one that decided the holder class
        // at creation.
        val childViewType = getChildViewType(parentPosition, childPosition)

        when {
            childViewType == SUB_HEADER_VIEW_TYPE -> (childViewHolder as SubHeaderChildViewHolder).bind(child)
            childViewType == ITEM_VIEW_TYPE -> (childViewHolder as RewardChildViewHolder).bind(child)
        }
    }

    override fun onBindParentViewHolder(parentViewHolder: HeaderViewHolder, parentPosition: Int, parent: HeaderRewardItem) {
        Log.d(TAG, "onBindParentViewHolder")
        parentViewHolder.bind(parent)
    }
}
