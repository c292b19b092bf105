package com.belravel.wallet.core.data.transaction

import java.io.Serializable
import java.math.BigDecimal

/** A member's wallet transactions, latest first. */
class Transactions : Serializable {
    val transactions: List<Transaction>? = null

    class Transaction : Serializable {
        val transactionId: String? = null
        val title: String? = null
        /** Epoch milliseconds. */
        val date: Long? = null
        val total: BigDecimal? = null
        val currencyCode: String? = null
        val tenders: List<Tender>? = null
    }

    /** What paid a part of a transaction: the tender's logo and the amount it paid. */
    class Tender : Serializable {
        val logoUrl: String? = null
        val amount: BigDecimal? = null
    }
}
