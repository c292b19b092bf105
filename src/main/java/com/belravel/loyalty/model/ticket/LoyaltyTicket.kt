package com.belravel.loyalty.model.ticket

/** Asks for a loyalty ticket, handing in the one held so far ("" for none). */
class LoyaltyTicketRequest(val ticket: String?)

class LoyaltyTicketResponse {
    var ticket: String? = null
    /** Epoch milliseconds. */
    var expiration: Long = 0
}

/** One activity the member did, numbered by the app in sending order. */
class LoyaltyEventRequest(val event: String, val sequence: Long, val parameters: Map<String, String>?)
