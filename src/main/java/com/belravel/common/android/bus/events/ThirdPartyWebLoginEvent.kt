package com.belravel.common.android.bus.events

/** Posted when a partner's sign-in workflow ends: the access [token], null when not signed in. */
class ThirdPartyWebLoginEvent(val token: String?)
