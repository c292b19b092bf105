package com.belravel.nba.mobile.accounts.events

/** Posted on RxBus when the user signs in (true) or out (false). */
class UserSSOEvent(val loggedIn: Boolean)
