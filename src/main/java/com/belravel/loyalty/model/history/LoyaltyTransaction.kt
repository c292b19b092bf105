package com.belravel.loyalty.model.history

import java.io.Serializable
import java.text.SimpleDateFormat
import java.util.Date

/** A reward the member paid for: points when paymentMethod is "POINT", else price. */
class LoyaltyTransaction : Serializable {
    var paymentMethod: String? = null
    var points: Long = 0
    var price: Double = 0.0
    var title: String? = null
    /** Epoch milliseconds. */
    var timestamp: Long = 0

    fun getHistoryFormattedDate(): String = SimpleDateFormat("MM/dd/yyyy").format(Date(timestamp))
}

/** Points an achievement earned the member. */
class AchievementHistory : Serializable {
    var pointsEarned: Long = 0
    var title: String? = null
    /** Epoch milliseconds. */
    var timestamp: Long = 0

    val historyFormattedDate: String get() = SimpleDateFormat("MM/dd/yyyy").format(Date(timestamp))
}
