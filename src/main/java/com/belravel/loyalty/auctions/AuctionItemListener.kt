/*
 * Receives the auction a user tapped in an auction list.
 */
package com.belravel.loyalty.auctions

import com.belravel.loyalty.model.rewards.Reward

interface AuctionItemListener {
    fun onAuctionItemClick(auction: Reward)
}
