package com.belravel.nba.mobile.widget

import android.app.AlertDialog
import android.content.Context
import android.widget.NumberPicker
import com.belravel.nba.mobile.util.TextPickerDialogListener

/** A dialog with a wheel of [values]: OK reports the value shown as picked, a cancel reports it as cancelled. */
class TextPicker(private val context: Context, private val values: MutableList<String>, private val listener: TextPickerDialogListener) {

    fun showTextPicker() {
        val picker = NumberPicker(context).apply {
            minValue = 0
            maxValue = values.size - 1
            displayedValues = values.toTypedArray()
            wrapSelectorWheel = false
        }
        AlertDialog.Builder(context).setView(picker)
            .setPositiveButton(android.R.string.ok) { _, _ -> listener.onSelection(values[picker.value]) }
            .setNegativeButton(android.R.string.cancel) { dialog, _ -> dialog.cancel() }
            .setOnCancelListener { listener.onCancellation(values[picker.value]) }
            .show()
    }
}
