package com.belravel.nba.mobile.waivers.model.waivers

import com.belravel.nba.mobile.waivers.model.account.Account
import java.io.Serializable

/** A waiver and the account it is for; no account when the waiver wants a sub-account that the user has not added. */
class AccountWaiver : Serializable {
    var account: Account? = null
    var waiver: Waiver? = null
}
