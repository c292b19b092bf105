package com.belravel.wallet.ui.util

import android.content.Context
import android.content.res.Resources
import android.view.View
import com.belravel.wallet.ui.R
import java.math.BigDecimal
import java.text.NumberFormat
import java.text.SimpleDateFormat
import java.util.Currency
import java.util.Date
import java.util.Locale

/**
 * Utility to show a view
 */
fun View.showView() {
    this.visibility = View.VISIBLE
}

/**
 * Utility to hide a view
 */
fun View.hideView() {
    this.visibility = View.GONE
}

/**
 * Util function to set view to invisible
 */
fun View.setViewInvisible() {
    this.visibility = View.INVISIBLE
}

fun convertDpToPixels(dp: Int): Int {
    // The result is truncated, not rounded: 3 dp at density 1.5 gives 4 px, not 5.
    return (dp * Resources.getSystem().displayMetrics.density).toInt()
}

/**
 * Utility function to format an amount depending on its currency code
 *
 * @param balance:BigDecimal amount to format
 * @param currencyCode:String? ISO currency code used for the symbol
 */
fun formatAmount(balance: BigDecimal, currencyCode: String?): String {
    return try {
        // BigDecimal equality compares scale, so only a zero of scale 0 drops the symbol, and 0.00
        // keeps it.
        val currency = if (balance == BigDecimal.ZERO || currencyCode.isNullOrEmpty()) {
            // Price of $0.00
            null
        } else {
            // An unknown code throws here, and the catch then returns an empty string.
            Currency.getInstance(currencyCode)
        }
        val numberFormat: NumberFormat? = NumberFormat.getInstance()
        numberFormat?.maximumFractionDigits = 2
        numberFormat?.minimumFractionDigits = 2
        currency?.let { numberFormat?.currency = it }
        if (numberFormat != null) {
            "${currency?.symbol ?: ""}${numberFormat.format(balance)}"
        } else {
            ""
        }
    } catch (e: Exception) {
        e.printStackTrace()
        ""
    }
}

/**
 * Utility function to format a discount amount and stripping out zeros and the decimal
 * Example: If the discount amount is $1.00 this will return "1" as opposed to returning "1.00"
 *
 * @param discount:BigDecimal amount to format
 * @return String the formatted string
 */
fun formatDiscount(discount: BigDecimal): String {
    return try {
        val numberFormat: NumberFormat? = NumberFormat.getInstance()
        if (numberFormat != null) {
            numberFormat.maximumFractionDigits = 2
            numberFormat.minimumFractionDigits = 0
            // 1.00 gives "1" and 1.50 gives "1.5".
            numberFormat.format(discount)
        } else {
            discount.toString()
        }
    } catch (e: Exception) {
        e.printStackTrace()
        discount.toString()
    }
}

/**
 * Utility function to format a date
 *
 * @param timestamp:Long date in millis to format
 * @param format:String formatting pattern
 * @return String the formatted date
 */
fun formatDate(timestamp: Long, format: String): String {
    return try {
        // Locale.US fixes month and day names, while the time zone stays the device default.
        val sdf = SimpleDateFormat(format, Locale.US)
        sdf.format(Date(timestamp))
    } catch (e: Exception) {
        e.printStackTrace()
        ""
    }
}

/**
 * Utility function for retrieving the form factor of an Android device
 *
 * @param context: Context
 * @return String, either "tablet" or "mobile"
 */
fun getFormFactor(context: Context?): String {
    // A null context counts as "mobile".
    return if (context != null) {
        if (isTablet(context)) {
            "tablet"
        } else {
            "mobile"
        }
    } else {
        "mobile"
    }
}

fun isTablet(context: Context): Boolean {
    return context.resources.getBoolean(R.bool.wallet_ui_is_tablet)
}

const val KEY_SERVICE_ID = "SERVICE ID"
