package com.belravel.loyalty.model.auctions

import com.belravel.loyalty.model.rewards.Reward

class AuctionsResponse {
    var rewards: List<Reward> = emptyList()
    var sponsorImageUrl: String? = null
    /** Milliseconds until the list is fetched again; none, not again. */
    var refreshInterval: Long? = null
}
