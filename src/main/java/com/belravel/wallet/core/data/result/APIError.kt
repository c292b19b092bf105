package com.belravel.wallet.core.data.result

import com.google.gson.annotations.SerializedName

/** A wallet request's error: the title and message to show, and the HTTP status. */
class APIError {
    var mTitle: String? = null
    var mMessage: String? = null
    var mCode: Int = 0
    /** The error body as the wallet server sends it: {"error": {"title", "message"}}. */
    @SerializedName("error")
    val mError: Detail? = null

    class Detail {
        val title: String? = null
        val message: String? = null
    }
}
