package com.belravel.nba.mobile.waivers.model.result

import com.google.gson.annotations.SerializedName

/** The waivers service's answer to a request that it refused. */
class WaiversAPIError(
    @SerializedName("title") val mTitle: String = "Error",
    @SerializedName("message") val mMessage: String = "",
)
