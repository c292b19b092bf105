package com.belravel.common.android.thirdparty

/** The ticketing accounts that a user may sign in with. */
enum class TicketingProviderType { TICKETMASTER }
