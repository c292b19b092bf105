package com.belravel.wallet.core.data.paymentmethod

import java.io.Serializable

/** A member's cards, as the wallet lists them and as an update sends them back. */
class PaymentMethods(val paymentMethods: List<PaymentMethod>? = null) : Serializable {
    val metaData: MetaData? = null
    val requiresRefresh: Boolean = false
    /** Milliseconds until the list is to be fetched again, while requiresRefresh holds. */
    val refreshFrequency: Long? = null
    /** How a payment screen hands the choice on: a PaymentMethodAuthorization name. */
    val authorization: String? = null

    class MetaData : Serializable {
        val maxCardsAllowed: Int? = null
    }
}
