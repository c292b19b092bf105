package com.belravel.nba.mobile.accounts.data

/** An access ticket and the time it expires, in epoch milliseconds. */
data class AuthTicketInfo(val ticket: String, val expiration_abs_millis: Long)
