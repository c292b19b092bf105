package com.belravel.wallet.core.data.transfer

import java.math.BigDecimal

/** Body of a card transfer: who gets the card and, for a card with a balance, how much of it. */
class TransferRequest {
    var recipientEmail: String? = null
    var recipientName: String? = null
    var amount: BigDecimal? = null
}

/** The wallet's answer to a transfer: the recipient it is pending for. */
class TransferResponse {
    val recipientName: String? = null
    val recipientEmail: String? = null
}
