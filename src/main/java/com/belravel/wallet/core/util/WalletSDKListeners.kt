package com.belravel.wallet.core.util

/** Told whether the wallet SDK started. */
interface WalletSDKInitListener {
    fun onSuccess()
    fun onError()
}

/** Told each time the wallet gets a new wallet ticket. */
interface WalletTicketUpdateCallback {
    fun onTicketUpdated(ticket: String?)
}
