/*
 * Holds one voucher history record read from the JSON keys PointValue, Title, PointCode and
 * Timestamp, and formats its timestamp for display.
 */
package com.belravel.loyalty.model.voucher

import com.google.gson.annotations.SerializedName

import java.io.Serializable
import java.text.SimpleDateFormat
import java.util.Date

class VoucherHistory: Serializable {

    @SerializedName("PointValue")
    var pointsEarned: Long = 0L
        private set

    @SerializedName("Title")
    val title: String = ""

    @SerializedName("PointCode")
    val pointCode: String = ""

    @SerializedName("Timestamp")
    var timestamp: Long = 0L
        private set

    fun getHistoryFormattedDate(): String {
        return try {
            // Treats timestamp as milliseconds since the epoch in the default time zone, so 0
            // shows as 01/01/1970 or 12/31/1969.
            val date = Date(timestamp)
            val sdf = SimpleDateFormat("MM/dd/yyyy")
            sdf.format(date)
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
    }
}
