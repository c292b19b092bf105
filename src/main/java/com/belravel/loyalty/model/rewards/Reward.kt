package com.belravel.loyalty.model.rewards

import com.belravel.nba.mobile.accounts.BelravelAccountManager
import com.bignerdranch.expandablerecyclerview.model.Parent
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * A reward of the loyalty programme: bought with points (or, for CURRENCY, a price), grouped by
 * category and event date in the rewards hub. A Reward of type SUB_HEADER only labels a group.
 */
class Reward : Serializable {

    val CURRENCY_PAYMENT_METHOD: String get() = "CURRENCY"
    val SUB_HEADER: String get() = "SUB_HEADER"
    val ITEM: String get() = "ITEM"

    var id: String = ""

    /** The presentation (RewardExtraData) as JSON text. */
    @SerializedName("extraData")
    var extraDataJSONString: String? = null
    var paymentMethod: String? = null
    var price: Double = 0.0
    var currencyCode: String? = null
    var points: Long = 0
    var currentBid: Long? = null
    /** Milliseconds until the auction closes. */
    var timeLeft: Long? = null
    var category: String? = null
    var messageDetail: String? = null
    var instructions: String? = null
    var rewardType: String? = null
    var rewardSubHeader: String? = null
    var isFeatured: Boolean = false
    var eventDate: String? = null
    var eventTitle: String? = null
    var redeemable: Boolean? = null
    var buttonLabel: String? = null
    /** When the member last redeemed it, in epoch milliseconds. */
    val lastRedemptionTimestamp: Long? = null
    var redemptionMethod: String? = null
    var maxRedemptionPerTrans: Long? = null

    val type: String? get() = rewardType
    val headerTitle: String? get() = rewardSubHeader
    val extraData: RewardExtraData? get() = getExtraData(extraDataJSONString)

    fun getExtraData(json: String?): RewardExtraData? =
        if (json.isNullOrBlank()) null else runCatching { Gson().fromJson(json, RewardExtraData::class.java) }.getOrNull()
}

data class RewardExtraData(
    val imageURL: String? = null,
    val title: String? = null,
    val description: String? = null,
    /** HTML. */
    val terms: String? = null,
    val locations: List<String>? = null,
    val claimLabel: String? = null,
)

/** A reward the member redeemed, and what may still be done with it. */
class RedeemedReward : Serializable {
    var id: String? = null
    var reward: Reward? = null
    var quantity: Int = 0
    var isRedeemed: Boolean? = null
    var isRetractable: Boolean? = null
    var isAcceptable: Boolean? = null
    var isClaimable: Boolean? = null
    var isTransferable: Boolean? = null
    var pickupLocation: String? = null
    var transferDetails: String? = null
}

class RewardRedeemRequest {
    var id: String? = null
    var userInfo: UserInfo? = null
    var quantity: Int = 0
    var pickupLocation: String? = null
}

/** Who redeems: the signed-in member. */
class UserInfo {
    var yinzId: String? = BelravelAccountManager.getYinzId()
}

class RewardRedeemResponse {
    var isRedeemed: Boolean = false
    var message: String? = null
    var redeemedReward: RedeemedReward? = null
}

/** A group of rewards for one event date, headed by the event's title. */
class HeaderRewardItem(val eventDate: String?, eventTitle: String?, private val children: ArrayList<Reward>) : Parent<Reward> {

    val headerTitle: String? = eventTitle ?: eventDate

    override fun getChildList(): List<Reward> = children

    override fun isInitiallyExpanded(): Boolean = true
}
