package com.belravel.wallet.core.data.tendertype

/** The kinds of tender a wallet entry holds (TenderTypeObject.type). */
enum class TenderType {
    OPENLOOP,
    DISCOUNT,
    VIRTUAL_CASH,
    VENMO,
    PAYPAL,
    GOOGLEPAY
}
