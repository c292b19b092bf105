package com.belravel.wallet.core.data.code

import java.io.Serializable

/** The wallet configuration's walk-up code: whether it is shown, and the path it is fetched from. */
class CodeConfig : Serializable {
    val showCode: Boolean = false
    val codePath: String? = null
}
