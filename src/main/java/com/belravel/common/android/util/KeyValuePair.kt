package com.belravel.common.android.util

/** A named value, as sent to the backend. */
class KeyValuePair(val key: String, val value: String)
