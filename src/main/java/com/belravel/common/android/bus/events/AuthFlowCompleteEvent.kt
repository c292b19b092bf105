package com.belravel.common.android.bus.events

/** Posted when a sign-in workflow of [type] ends, signed in or not. */
class AuthFlowCompleteEvent(val type: String, val success: Boolean)
