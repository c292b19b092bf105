package com.belravel.wallet.payment

import com.belravel.wallet.core.data.paymentmethod.PaymentMethod

/** Told what a payment processor did: initialized, created a payment method, or failed. */
interface PaymentMethodListener {
    fun onInitializationComplete(paymentMethod: PaymentMethod?, success: Boolean, errorMessage: String? = null)

    fun onPaymentMethodCreated(paymentMethod: PaymentMethod?)

    /** A null message is a cancel. */
    fun onPaymentError(errorMessage: String?)
}
