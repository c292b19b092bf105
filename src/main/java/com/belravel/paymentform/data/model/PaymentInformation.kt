package com.belravel.paymentform.data.model

import java.io.Serializable

/** A card as the payment form took it: the number's digits, a two-digit month and a four-digit year. */
class PaymentInformation(
    val cardholderName: String,
    val cardNumber: String,
    val expirationMonth: String,
    val expirationYear: String,
    val cvv: String?,
    val postalCode: String?
) : Serializable
