/*
 * Two UI helpers: one formats a balance with two decimals and an optional currency symbol, and the
 * other shows a dialog from a custom layout with up to two optional buttons.
 */
package com.belravel.loyalty

import android.app.Activity
import android.app.AlertDialog
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.TextView

import com.belravel.common.android.ui.show
import com.belravel.nfl.bears.R

import java.text.NumberFormat
import java.util.Currency

fun getAmountByLocale(balance: Double, currencyCode: String?): String
{
    try {
        var currency: Currency? = null
        // The currency is resolved only for a non-zero balance with a code, so a zero balance
        // prints with no symbol, e.g. "0.00" in a US locale.
        if(balance != 0.0 && !currencyCode.isNullOrEmpty()) {
            // An unknown code throws IllegalArgumentException, which is caught below, and the
            // function returns "".
            currency = Currency.getInstance(currencyCode)
        }
        // A plain number formatter uses default-locale separators, so the symbol is added by hand:
        // balance 1234.5 with "USD" in a US locale gives "$1,234.50".
        val formatter = NumberFormat.getInstance()
        formatter.maximumFractionDigits = 2
        formatter.minimumFractionDigits = 2
        currency?.let { formatter.currency = it }

        return (currency?.symbol ?: "") + formatter.format(balance)
    } catch (e: Exception) {
        e.printStackTrace()
    }
    return ""
}

fun showCustomDialog(activity: Activity?,
                     inflater: LayoutInflater?,
                     title: String?, message: String?,
                     text1: String?, option1: Runnable?,
                     text2: String?,
                     option2: Runnable?)
{
    // Without an activity or an inflater, no dialog is shown and nothing is reported.
    if(activity == null || inflater == null)
        return
    val alertDialogBuilder = AlertDialog.Builder(activity)
    val dialogView = inflater.inflate(R.layout.loyalty_generic_dialog, null)
    val titleLabel = dialogView.findViewById<TextView>(R.id.generic_dialog_title)
    val messageLabel = dialogView.findViewById<TextView>(R.id.generic_dialog_description)
    val button1Label = dialogView.findViewById<TextView>(R.id.dialog_button1_label)
    val button2Label = dialogView.findViewById<TextView>(R.id.dialog_button2_label)
    val separator = dialogView.findViewById<View>(R.id.dialog_button_separator)

    alertDialogBuilder.setView(dialogView)
    alertDialogBuilder.setCancelable(true)
    val dialog = alertDialogBuilder.create()
    titleLabel.text = title
    messageLabel.text = message

    // A button is shown only when its text is non-empty, and the separator is shown only with the
    // first button.
    if(!text1.isNullOrEmpty())
    {
        button1Label.show()
        separator.show()
        button1Label.text = text1
        button1Label.setOnClickListener{
            // The action runs before the dialog is dismissed.
            option1?.run()
            dialog.dismiss()
        }
    }

    if(!text2.isNullOrEmpty())
    {
        button2Label.show()
        button2Label.text = text2
        button2Label.setOnClickListener {
            option2?.run()
            dialog.dismiss()
        }
    }
    // Showing is posted to the UI thread, and BadTokenException, thrown when the activity's window
    // is gone, is caught so a late dialog does not crash.
    activity.runOnUiThread {
        try {
            dialog.show()
        } catch (e: WindowManager.BadTokenException) {
            e.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
