package com.belravel.wallet.ui.activity

/**
 * The add-payment listener logs under this same literal string.
 */
private const val TAG = "ExternalPaymentFlow"
