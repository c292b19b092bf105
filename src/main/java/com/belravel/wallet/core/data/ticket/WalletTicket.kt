package com.belravel.wallet.core.data.ticket

/** Asks for a wallet ticket with the signed-in account's ticket. */
class WalletTicketRequest(val authTicket: String?)

/** A wallet ticket and when it expires (epoch milliseconds). */
class WalletTicketResponse {
    val ticket: String = ""
    val expiration: Long = 0
}
