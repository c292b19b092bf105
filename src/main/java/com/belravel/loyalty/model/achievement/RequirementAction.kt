package com.belravel.loyalty.model.achievement

/** The user actions that loyalty achievements require. */
object RequirementAction {
    const val ACTION_UPDATE_PROFILE_AVATAR = "update_profile_avatar"
}
