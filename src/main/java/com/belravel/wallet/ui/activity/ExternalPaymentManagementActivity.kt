package com.belravel.wallet.ui.activity

/**
 * At 19 characters, this stays within the 23-character log tag limit older Android releases
 * enforce.
 */
private const val TAG = "ExPaymentManagement"
