package com.belravel.loyalty.events

/** Posted on the "LOYALTY_BUS" when the user does something that may earn loyalty points. */
class LoyaltyReportEvent @JvmOverloads constructor(val event: String?, val additionalParameters: Map<String, String>? = null)
