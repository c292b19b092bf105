package com.belravel.wallet.ui.activity

/**
 * File-private, so it can share the name TAG with other files in this package.
 */
private const val TAG = "PaymentMethodTransfer"
