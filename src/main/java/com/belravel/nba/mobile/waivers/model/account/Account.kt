package com.belravel.nba.mobile.waivers.model.account

import java.io.Serializable

/**
 * The account a waiver is for: the user's own, or one of the user's sub-accounts (a child),
 * with whether it signed the waiver and when (epoch milliseconds).
 */
class Account : Serializable {
    var name: String? = null
    var subAccountId: String? = null
    var isSigned: Boolean? = null
    var signedTimestamp: Long? = null
}
