package com.belravel.wallet.ui.adapter

import com.belravel.wallet.core.data.paymentmethod.PaymentMethod

/**
 * What a card's buttons do. The activate and deactivate buttons show the card's state (activate
 * while it is active), so a tap on either turns the state over.
 */
interface PaymentMethodButtonListener {
    fun transfer(paymentMethod: PaymentMethod)
    fun retract(paymentMethod: PaymentMethod)
    fun activate(paymentMethod: PaymentMethod, activate: Boolean)
    fun accept(paymentMethod: PaymentMethod)
    fun delete(paymentMethod: PaymentMethod)

    fun onTransferClicked(paymentMethod: PaymentMethod) = transfer(paymentMethod)
    fun onRetractClicked(paymentMethod: PaymentMethod) = retract(paymentMethod)
    fun onDeactivateClicked(paymentMethod: PaymentMethod) = activate(paymentMethod, true)
    fun onActivateClicked(paymentMethod: PaymentMethod) = activate(paymentMethod, false)
    fun onDeleteClicked(paymentMethod: PaymentMethod) = delete(paymentMethod)
    fun onAcceptClicked(paymentMethod: PaymentMethod) = accept(paymentMethod)
}
