package com.belravel.wallet.core.data.googlepay

import java.io.Serializable
import java.math.BigDecimal

/** What a payment is for: its total. */
class PaymentSummaryObject : Serializable {
    var totalAmount: BigDecimal? = null
}
