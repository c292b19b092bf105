/*
 * Payment gateway providers the SDK names, plus an UNKNOWN entry.
 */
package com.belravel.wallet.core.data.paymentgateway

enum class PaymentGatewayType {
    BRAINTREE,
    FREEDOMPAY,
    AUTHORIZEDOTNET,
    HEARTLAND,
    UNKNOWN
}
