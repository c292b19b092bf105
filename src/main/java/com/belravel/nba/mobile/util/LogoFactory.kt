package com.belravel.nba.mobile.util

import com.belravel.common.android.util.config.BaseConfig

/** Addresses of the team logos on the backend. */
object LogoFactory {

    enum class BackgroundType { LIGHT }

    @JvmStatic
    fun logoUrl(triCode: String, type: BackgroundType): String =
        if (triCode.isBlank()) "" else "${BaseConfig.getBaseUrl(null)}images/logos/${type.name.lowercase()}/${triCode.lowercase()}.png"
}
