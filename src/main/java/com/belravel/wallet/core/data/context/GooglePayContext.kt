package com.belravel.wallet.core.data.context

import java.io.Serializable

/** A gateway's Google Pay set-up (filled in with the payment flows). */
class GooglePayContext : Serializable
