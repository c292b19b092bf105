package com.belravel.nba.mobile.waivers.model.waivers

import java.io.Serializable

/**
 * A waiver to sign: its texts, an opt-in, whether it needs a signature, and what the screen that
 * adds a sub-account for it shows ([metaData]).
 */
class Waiver : Serializable {
    var id: String = ""
    var title: String? = null
    var subTitle: String? = null
    var description: String? = null
    var type: String? = null
    var isSignatureRequired: Boolean = false
    var optIn: WaiverOptIn? = null
    var metaData: MetaData? = null

    class MetaData : Serializable {
        var imageUrl: String? = null
        var description: String? = null
        var optIn: String? = null
    }
}
