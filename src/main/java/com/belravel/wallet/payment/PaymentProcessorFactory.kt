package com.belravel.wallet.payment

import com.belravel.wallet.core.data.paymentgateway.PaymentGatewayType

/** The processor of a payment gateway (a PaymentGatewayType name), or null for one without. */
object PaymentProcessorFactory {
    fun getPaymentProcessor(paymentGateway: String?): PaymentProcessor? =
        when (PaymentGatewayType.values().firstOrNull { it.name.equals(paymentGateway, ignoreCase = true) }) {
            PaymentGatewayType.BRAINTREE -> BraintreePaymentProcessor.getInstance()
            else -> null
        }
}
