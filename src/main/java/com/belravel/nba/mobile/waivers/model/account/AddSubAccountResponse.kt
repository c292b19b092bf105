package com.belravel.nba.mobile.waivers.model.account

/** The sub-account that the server added. */
class AddSubAccountResponse {
    var subAccount: SubAccount? = null

    class SubAccount {
        var id: String? = null
        var firstName: String? = null
        var lastName: String? = null
    }
}
