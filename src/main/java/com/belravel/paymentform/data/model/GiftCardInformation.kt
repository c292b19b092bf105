package com.belravel.paymentform.data.model

import java.io.Serializable

/** A gift card as a gift-card form returns it to AddGiftCardIntermediateActivity. */
class GiftCardInformation : Serializable
