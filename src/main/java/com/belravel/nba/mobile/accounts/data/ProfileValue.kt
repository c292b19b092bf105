package com.belravel.nba.mobile.accounts.data

/** One field of the user's profile: its value, and the profile segment that holds it. */
class ProfileValue(val segment: String, val value: String)
