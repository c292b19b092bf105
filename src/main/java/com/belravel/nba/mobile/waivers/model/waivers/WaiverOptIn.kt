package com.belravel.nba.mobile.waivers.model.waivers

import java.io.Serializable

/** A box to tick on a waiver: [value] is its HTML text. */
data class WaiverOptIn(val key: String? = null, val value: String? = null, val isRequired: Boolean = false) : Serializable
