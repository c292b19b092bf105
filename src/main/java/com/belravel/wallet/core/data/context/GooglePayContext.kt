package com.belravel.wallet.core.data.context

import java.io.Serializable

/**
 * A gateway's Google Pay set-up: "SANDBOX" or production, and the JSON texts of the is-ready-to-pay
 * and payment-data requests.
 */
class GooglePayContext : Serializable {
    val environment: String? = null
    val isAvailableRequestData: String? = null
    val paymentData: String? = null
}
