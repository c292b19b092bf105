/*
 * Routes analytics events to the callback registered on WalletSDKManager. An event is dropped
 * without error when no callback is set or when its required argument is null.
 */
package com.belravel.wallet.analytics

import com.belravel.wallet.ui.WalletSDKManager

class WalletAnalyticsManager {
    companion object {
        fun trackPageView(page: WalletPage?) {
            if (WalletSDKManager.getInstance()?.analyticsCallback == null) {
                return
            }

            if (page == null) {
                return
            }

            WalletSDKManager.getInstance()?.analyticsCallback?.trackPageView(page)
        }

        /** A page view reported when the page is left, with the time spent on it (ms). */
        fun trackPageView(page: WalletPage?, timeOnPage: Long) {
            // timeOnPage is not forwarded, so the callback receives only the page.
            trackPageView(page)
        }

        fun trackAction(action: WalletAction?, page: WalletPage?) {
            if (WalletSDKManager.getInstance()?.analyticsCallback == null) {
                return
            }

            // Only a null action is dropped; a null page is still passed to the callback.
            if (action == null) {
                return
            }

            WalletSDKManager.getInstance()?.analyticsCallback?.trackAction(action, page)
        }
    }

}
