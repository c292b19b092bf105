package com.belravel.common.android.bus.events

/** Posted when the user chooses to take a new profile photo. */
class UserCaptureImageEvent
