package com.belravel.wallet.core.data.transaction

import java.io.Serializable
import java.math.BigDecimal

/** One line of a transaction: what was bought, how many, and its price. */
class TransactionLineItem : Serializable {
    val name: String? = null
    val quantity: Int? = null
    val price: BigDecimal? = null
    val currencyCode: String? = null
}
