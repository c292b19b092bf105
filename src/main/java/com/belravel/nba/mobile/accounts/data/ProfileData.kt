package com.belravel.nba.mobile.accounts.data

/** The profile card's item: the user's names and profile image (all null when signed out). */
class ProfileData(val first: String?, val last: String?, val profileImage: String?)
