/*
 * Receiver, supplied by the host app, for the page views and actions the SDK reports.
 */
package com.belravel.wallet.analytics

interface WalletAnalyticsCallback {
    fun trackPageView(page: WalletPage?)
    fun trackAction(action: WalletAction?, page: WalletPage?)
}
