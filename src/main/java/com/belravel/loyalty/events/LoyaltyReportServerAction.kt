package com.belravel.loyalty.events

/**
 * Posted on the "LOYALTY_BUS" for an event that the loyalty service names itself: it is submitted
 * whether or not it is one of the earn opportunities.
 */
class LoyaltyReportServerAction @JvmOverloads constructor(val event: String?, val additionalParameters: Map<String, String>? = null)
