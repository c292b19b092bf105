package com.belravel.loyalty.model.program

import com.belravel.common.android.util.DateFormatter
import com.belravel.loyalty.model.rewards.RedeemedReward
import com.belravel.loyalty.model.rewards.Reward

/** The member's view of the loyalty programme: balances, tier and rewards. */
class LoyaltyHubProgram {
    var availableRewards: List<Reward> = emptyList()
    var redeemedRewards: List<RedeemedReward> = emptyList()
    var sponsorLogoUrl: String? = null
    /** Milliseconds until the programme is fetched again; none, not again. */
    var refreshInterval: Long? = null
    var rewardImageURL: String = ""
    var tierMemberships: List<String> = emptyList()
    var tiers: List<LoyaltyHubTier> = emptyList()
    var redeemablePoints: Long = 0
    var lifetimePoints: Long = 0
}

class LoyaltyHubTier {
    var id: String? = null
    var displayLabel: String? = null
    var badgeImageURL: String = ""
    var metaData: List<LoyaltyHubDisplayOptions>? = null
}

/** A value shown beside the tier: order "left" or "right". */
class LoyaltyHubDisplayOptions {
    var order: String? = null
    var label: String? = null
    var value: String? = null
}

/** Points the member earned or spent. */
class PointHistory {
    var points: Long = 0
    var title: String? = null
    /** Epoch milliseconds. */
    var postDate: Long = 0

    val formattedPostDate: String get() = DateFormatter.formatUnixTimestamp(postDate, "MM/dd/yyyy")
}
