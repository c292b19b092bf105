/*
 * Serializable transaction detail: optional ID and line items, empty by default.
 */
package com.belravel.wallet.core.data.transaction

import java.io.Serializable

class TransactionItemDetails : Serializable{
    val transactionId: String?=null
    val lineItems : List<TransactionLineItem?> = listOf()
}
