package com.belravel.loyalty.model.result

import com.google.gson.annotations.SerializedName

/** What the loyalty service answered instead of a result, or why no answer came. */
class LoyaltyAPIError {
    var mTitle: String? = null
    var mMessage: String? = null
    var mCode: Int = 0

    @SerializedName("error")
    var mError: Error? = null

    class Error {
        var title: String? = null
        var message: String? = null
    }
}
