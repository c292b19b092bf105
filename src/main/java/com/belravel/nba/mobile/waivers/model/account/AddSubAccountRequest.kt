package com.belravel.nba.mobile.waivers.model.account

/** A child to add as a sub-account of the user: the date of birth is "MM/dd/yyyy". */
class AddSubAccountRequest {
    var firstName: String = ""
    var lastName: String = ""
    var dob: String = ""
    var gender: String = ""
}
