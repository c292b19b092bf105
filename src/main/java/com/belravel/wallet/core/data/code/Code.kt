/*
 * Serializable description of a scannable code, defaulting to QR format with polling and refresh
 * turned off.
 */
package com.belravel.wallet.core.data.code

import java.io.Serializable

class Code: Serializable {
    val code: String = ""
    val codeFormat: String = CodeFormatType.QR_CODE.name
    val pollingFrequency: Long? = 0
    /**
     * Takes pollingFrequency's value at construction, so both start at 0.
     */
    val refreshFrequency: Long? = pollingFrequency
    var requiresPolling: Boolean = false
        private set
    var requiresRefresh: Boolean = false
        private set
}
