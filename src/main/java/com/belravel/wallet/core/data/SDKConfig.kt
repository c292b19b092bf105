/*
 * Holds SDK settings with defaults: an empty base URL and app ID, fixed colour hex strings, and
 * null code label and ads settings.
 */
package com.belravel.wallet.core.data

class SDKConfig {
    val baseURL: String = ""
    val appID: String = ""
    val primaryColor: String = "#000000"
    val primaryTextColor: String = "#FFB81C"
    val secondaryColor: String = "#FFB81C"
    val secondaryTextColor: String = "#000000"
    val showTransactionDetail: Boolean? = true
    var codeLabel: String? = null
        private set
    var adsAppId: String? = null
        private set
    var adsBaseURL: String? = null
        private set
}
