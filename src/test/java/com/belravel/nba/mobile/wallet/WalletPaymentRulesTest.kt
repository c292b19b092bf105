package com.belravel.nba.mobile.wallet

import com.belravel.paymentform.ui.view.CardNumberEditText
import com.belravel.wallet.ui.util.formatAmount
import java.math.BigDecimal
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class WalletPaymentRulesTest {

    private fun field(number: String) = CardNumberEditText(RuntimeEnvironment.getApplication()).apply { setText(number) }

    @Test
    fun cardNumbersAreGroupedByTypeAndCheckedByLengthAndLuhn() {
        // Visa groups as 4-4-4-4 and AMEX as 4-6-5; formattedText gives the digits without the
        // spaces.
        assertEquals("4111 1111 1111 1111", field("4111111111111111").text.toString())
        assertEquals("3782 822463 10005", field("378282246310005").text.toString())
        assertEquals("5555555555554444", field("5555 5555 5555 4444").formattedText)
        val valid = listOf("4111111111111111", "378282246310005", "5555555555554444", "2221000000000009", "6011111111111117")
        valid.forEach { assertEquals(it, true, field(it).isValid) }
        // Luhn fails; a MasterCard of 15 digits; an AMEX of 16 digits; not digits.
        listOf("4111111111111112", "555555555555444", "3782822463100056", "4111-1111-1111-1111", "").forEach {
            assertEquals(it, false, field(it).isValid)
        }
    }

    @Test
    fun typingStopsAtTheCardTypesLength() {
        val amex = field("378282246310005")
        // A 16th digit on a 15-digit AMEX is dropped, so the value stays unchanged.
        amex.append("7")
        assertEquals("378282246310005", amex.formattedText)
        assertEquals(android.text.InputType.TYPE_CLASS_NUMBER, amex.inputType)  // a number keyboard
    }

    @Test
    fun amountsShowTwoDecimalsAndTheCurrencySymbol() {
        // 12.5 pads to two decimals and 1234.567 rounds to 1,234.57 with grouping; a null currency
        // drops the symbol, and an unknown code gives an empty string.
        assertEquals("$12.50", formatAmount(BigDecimal("12.5"), "USD"))
        assertEquals("$1,234.57", formatAmount(BigDecimal("1234.567"), "USD"))
        assertEquals("15.00", formatAmount(BigDecimal("15"), null))
        assertEquals("0.00", formatAmount(BigDecimal.ZERO, "USD"))
        assertEquals("", formatAmount(BigDecimal.ONE, "XYZ1"))
    }
}
