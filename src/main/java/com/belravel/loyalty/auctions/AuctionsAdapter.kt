/*
 * Backs the auction grid with a list of Reward that can be replaced. Each row is inflated from
 * loyalty_auction_item and given the same click listener. setData swaps the whole list and redraws
 * every row.
 */
package com.belravel.loyalty.auctions

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.belravel.loyalty.model.rewards.Reward
import com.belravel.nfl.bears.R

class AuctionsAdapter(listener: AuctionItemListener?) : RecyclerView.Adapter<AuctionItemViewHolder>() {
    /**
     * Context of the attached RecyclerView
     */
    private lateinit var mContext: Context
    private val mListener = listener

    /**
     * Starts empty, so the grid shows no rows until setData is called.
     */
    private var mAuctionsList = listOf<Reward>()

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        mContext = recyclerView.context
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AuctionItemViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.loyalty_auction_item, parent, false)
        return AuctionItemViewHolder(view, mListener)
    }

    override fun onBindViewHolder(holder: AuctionItemViewHolder, position: Int) {
        if (mAuctionsList.isNotEmpty()) {
            holder.bind(mAuctionsList[position])
        }
    }

    override fun getItemCount(): Int {
       return if (mAuctionsList.isNotEmpty()) mAuctionsList.size
        else {
           0
        }
    }

    /**
     * Keeps the given list reference, then notifyDataSetChanged rebinds every visible row.
     */
    fun setData(list: List<Reward>) {
        mAuctionsList = list
        notifyDataSetChanged()
    }
}
