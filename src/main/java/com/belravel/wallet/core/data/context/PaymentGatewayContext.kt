/*
 * Serializable bundle of payment gateway credentials and settings, with every string empty by
 * default and an optional Google Pay context.
 */
package com.belravel.wallet.core.data.context

import com.google.gson.annotations.SerializedName
import java.io.Serializable

open class PaymentGatewayContext: Serializable {
    val clientToken: String = ""
    val tokenServiceUrl: String = ""
    val accessToken: String = ""
    val tokenType: String = ""
    val environment: String = ""
    val apiLoginId: String = ""
    val clientKey: String = ""
    val publicKey: String = ""
    /**
     * When read through Gson, the JSON key googlePay fills this field.
     */
    @SerializedName("googlePay")
    var googlePayContext: GooglePayContext? = null
        private set
}
