/*
 * Builds the card form and shows only the optional fields the caller listed in the launch intent.
 * On submit it checks every input, sets an error on each failing field that counts, and returns
 * the card only when nothing fails. FIELD_VIEWS paired with mFields decides both which views are
 * visible and which failures count; the card number always counts.
 */
package com.belravel.paymentform.ui

import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import com.belravel.paymentform.PaymentFormSDK
import com.belravel.paymentform.PaymentFormSDK.PaymentInformationField
import com.belravel.paymentform.data.model.PaymentInformation
import com.belravel.paymentform.ui.view.CardNumberEditText
import com.belravel.wallet.ui.R
import java.time.YearMonth

/**
 * The payment form's screen: the card number and the fields asked for. A field that fails its
 * check shows an error and nothing is returned; a card that passes them all goes back to the
 * caller as a PaymentInformation.
 */
class PaymentFormActivity : AppCompatActivity() {

    private lateinit var mCardNumber: CardNumberEditText
    private lateinit var mFields: List<*>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.payment_form_activity)
        PaymentFormSDK.mActionBarColor?.let { supportActionBar?.setBackgroundDrawable(ColorDrawable(it)) }
        title = SpannableString(getString(R.string.payment_form_title)).apply {
            PaymentFormSDK.mActionBarTextColor?.let { setSpan(ForegroundColorSpan(it), 0, length, Spanned.SPAN_INCLUSIVE_INCLUSIVE) }
        }
        // A missing or non-list extra leaves mFields empty, so only the card number is shown and
        // checked.
        mFields = intent.getSerializableExtra(PaymentFormSDK.KEY_FIELDS) as? List<*> ?: emptyList<Any>()
        mCardNumber = findViewById(R.id.payment_form_card_number)
        // Each optional view is hidden unless its enum constant appears in the list from the
        // intent.
        FIELD_VIEWS.forEach { (field, id) -> findViewById<View>(id).visibility = if (field in mFields) View.VISIBLE else View.GONE }
        findViewById<View>(R.id.payment_form_submit).setOnClickListener { submit() }
    }

    /**
     * Trims whitespace, so a field holding only spaces reads as empty.
     */
    private fun text(id: Int) = findViewById<EditText>(id).text.toString().trim()

    private fun submit() {
        val name = text(R.id.payment_form_cardholder_name)
        // Two-digit years map to 2000–2099: "07/29" or "0729" gives July 2029, while "7/29" or
        // month "13" does not match and leaves the value null.
        val expiration = EXPIRATION.matchEntire(text(R.id.payment_form_expiration))
            ?.let { YearMonth.of(2000 + it.groupValues[2].toInt(), it.groupValues[1].toInt()) }
        val cvv = text(R.id.payment_form_cvv)
        val postalCode = text(R.id.payment_form_postal_code)
        // Every check runs, hidden fields included, and the filter keeps a failure only for the
        // card number or a listed field, so a hidden empty CVV never blocks submit. The current
        // month passes because YearMonth compares whole months.
        val invalid = mapOf(
            R.id.payment_form_card_number to !mCardNumber.isValid,
            R.id.payment_form_cardholder_name to name.isEmpty(),
            R.id.payment_form_expiration to (expiration == null || expiration < YearMonth.now()),
            R.id.payment_form_cvv to !cvv.matches(Regex("[0-9]{3,4}")),
            R.id.payment_form_postal_code to postalCode.isEmpty()
        ).filter { (id, wrong) -> wrong && (id == R.id.payment_form_card_number || FIELD_VIEWS.any { it.second == id && it.first in mFields }) }.keys
        invalid.forEach {
            // The card number gets its own message; every other field shares one generic message.
            findViewById<EditText>(it).error = getString(if (it == R.id.payment_form_card_number) R.string.payment_form_invalid_card_number else R.string.payment_form_invalid_field)
        }
        if (invalid.isNotEmpty()) return
        // Reaching here with a null expiration means Expiration was not asked for, so month and
        // year become empty strings. Otherwise the month is zero-padded, so 7 gives "07". CVV and
        // postal code are null unless asked for.
        val information = PaymentInformation(name, mCardNumber.formattedText, expiration?.monthValue?.let { "%02d".format(it) }.orEmpty(),
            expiration?.year?.toString().orEmpty(), cvv.takeIf { PaymentInformationField.CVV in mFields },
            postalCode.takeIf { PaymentInformationField.PostalCode in mFields })
        setResult(RESULT_OK, Intent().putExtra(PaymentFormSDK.KEY_PAYMENT_INFORMATION, information))
        finish()
    }

    companion object {
        /** MM/YY, the slash optional. */
        private val EXPIRATION = Regex("(0[1-9]|1[0-2])/?([0-9]{2})")

        /**
         * Drives both the visibility of each view in onCreate and which failures count in submit.
         */
        private val FIELD_VIEWS = listOf(
            PaymentInformationField.CardholderName to R.id.payment_form_cardholder_name,
            PaymentInformationField.Expiration to R.id.payment_form_expiration,
            PaymentInformationField.CVV to R.id.payment_form_cvv,
            PaymentInformationField.PostalCode to R.id.payment_form_postal_code
        )
    }
}
