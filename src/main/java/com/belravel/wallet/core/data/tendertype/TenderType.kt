package com.belravel.wallet.core.data.tendertype

/** The kinds of tender a wallet entry holds (TenderTypeObject.type). */
enum class TenderType {
    OPENLOOP,
    DISCOUNT,
    VIRTUAL_CASH,
    VENMO,
    PAYPAL,
    GOOGLEPAY;

    companion object {
        /** The constant named exactly [name] (case included), or null for a null or unknown name. */
        fun of(name: String?): TenderType? = values().firstOrNull { it.name == name }
    }
}
