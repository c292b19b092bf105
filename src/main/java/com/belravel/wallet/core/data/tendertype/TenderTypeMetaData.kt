package com.belravel.wallet.core.data.tendertype

import java.io.Serializable
import java.math.BigDecimal

/** What a tender shows: names, numbers, logos, its balance or discount rate. */
class TenderTypeMetaData : Serializable {
    var name: String? = null
    var creditCardType: String? = null
    var label: String? = null
    var logoUrl: String? = null
    var secondaryLogoUrl: String? = null
    var displayText: String? = null
    var originalCardHolderName: String? = null
    var currentCardHolderName: String? = null
    var redactedCardNumber: String? = null
    var expiryDate: String? = null
    var discountRate: BigDecimal? = null
    var balance: BigDecimal? = null
    var currencyCode: String? = null
    var additionalActions: List<AdditionalAction>? = null

    /** Something else a tender offers to do when it is added. */
    class AdditionalAction : Serializable
}
