package com.belravel.wallet.ui.custom

/**
 * Log tag of 21 characters, within Android's older 23-character tag limit.
 */
private const val TAG = "PaymentFormAddPayment"
