package com.belravel.loyalty.model.history

import com.belravel.common.android.util.DateFormatter

import java.io.Serializable

/** A reward the member paid for: points when paymentMethod is "POINT", else price. */
class LoyaltyTransaction : Serializable {
    var paymentMethod: String? = null
    var points: Long = 0
    var price: Double = 0.0
    var title: String? = null
    /** Epoch milliseconds. */
    var timestamp: Long = 0

    fun getHistoryFormattedDate(): String = DateFormatter.formatUnixTimestamp(timestamp, "MM/dd/yyyy")
}

/** Points an achievement earned the member. */
class AchievementHistory : Serializable {
    var pointsEarned: Long = 0
    var title: String? = null
    /** Epoch milliseconds. */
    var timestamp: Long = 0

    val historyFormattedDate: String get() = DateFormatter.formatUnixTimestamp(timestamp, "MM/dd/yyyy")
}
