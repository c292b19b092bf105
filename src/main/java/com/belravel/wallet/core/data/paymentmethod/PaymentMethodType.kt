package com.belravel.wallet.core.data.paymentmethod

/** What a wallet entry is: a card that pays, or a modifier such as a discount applied on top. */
enum class PaymentMethodType {
    PAYMENT,
    MODIFIER
}
