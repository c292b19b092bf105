/*
 * Stand-in for the wallet's ad service (an ad service is not rebuilt): it serves no ads. An ad page
 * only keeps what the wallet screens tell it (their page and whether they are on screen).
 */
package com.belravel.wallet.ads

class WalletAdsManager private constructor(val baseUrl: String, val appId: String?) {

    fun newAdPage(): WalletAdPage? = WalletAdPage()

    companion object {
        fun newInstance(baseUrl: String, appId: String?) = WalletAdsManager(baseUrl, appId)
    }
}

class WalletAdPage {
    var pageType: String? = null
        private set
    var pageMinor: String? = null
        private set
    var formFactor: String? = null
        private set
    var active = false
        private set

    fun setData(pageType: String, pageMinor: String?, formFactor: String) {
        this.pageType = pageType
        this.pageMinor = pageMinor
        this.formFactor = formFactor
    }

    fun isActive(active: Boolean) {
        this.active = active
    }
}
