/*
 * Callbacks a payment method row uses to ask its host to delete, retract, activate, accept or
 * transfer that method.
 */
package com.belravel.wallet.ui.custom

import com.belravel.wallet.core.data.paymentmethod.PaymentMethod

interface BlazersPaymentMethodButtonListener {
    fun delete(paymentMethod: PaymentMethod)
    fun retract(paymentMethod: PaymentMethod)
    fun activate(paymentMethod: PaymentMethod, activate: Boolean)
    fun accept(paymentMethod: PaymentMethod)
    fun transfer(paymentMethod: PaymentMethod)
}
