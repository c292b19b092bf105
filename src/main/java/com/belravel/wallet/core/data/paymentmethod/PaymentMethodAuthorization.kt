package com.belravel.wallet.core.data.paymentmethod

/** STATE: a payment screen saves the cards chosen; TOKEN: it gets a transaction token for them. */
enum class PaymentMethodAuthorization {
    STATE,
    TOKEN
}
