package com.belravel.loyalty.model.achievement

import android.content.Context

/** The user actions that loyalty achievements require. */
object RequirementAction {
    const val ACTION_UPDATE_PROFILE_AVATAR = "update_profile_avatar"

    /**
     * The loyalty event that the action reported on the bus counts as: the action's own name, or ""
     * for none.
     */
    @JvmStatic
    fun getRequirementAction(context: Context, event: String?): String = event?.trim().orEmpty()
}
