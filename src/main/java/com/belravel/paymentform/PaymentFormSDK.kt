package com.belravel.paymentform

import android.content.Context
import android.content.Intent
import com.belravel.paymentform.ui.PaymentFormActivity

/**
 * The payment form: a screen that takes a card (its number always, and the fields asked for) and
 * returns it as a PaymentInformation under KEY_PAYMENT_INFORMATION with RESULT_OK.
 */
object PaymentFormSDK {
    const val KEY_PAYMENT_INFORMATION = "com.belravel.paymentform.key.payment.information"
    internal const val KEY_FIELDS = "com.belravel.paymentform.key.fields"

    internal var mActionBarColor: Int? = null
    internal var mActionBarTextColor: Int? = null

    fun setActionBarColor(color: Int) {
        mActionBarColor = color
    }

    fun setActionBarTextColor(color: Int) {
        mActionBarTextColor = color
    }

    fun getIntent(context: Context, fields: List<PaymentInformationField>): Intent =
        Intent(context, PaymentFormActivity::class.java).putExtra(KEY_FIELDS, ArrayList(fields))

    enum class PaymentInformationField {
        CardholderName,
        Expiration,
        CVV,
        PostalCode
    }
}
