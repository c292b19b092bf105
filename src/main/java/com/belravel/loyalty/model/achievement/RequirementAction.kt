package com.belravel.loyalty.model.achievement

import android.content.Context

/** The actions that loyalty achievements can require. */
enum class RequirementAction {
    ACTION_VIEW_GALLERY,
    ACTION_UPDATE_PROFILE_AVATAR;

    companion object {
        /**
         * The loyalty event that an action reported on the bus counts as: its name without "ACTION_",
         * in lower case (ACTION_VIEW_GALLERY is "view_gallery"); "" for none.
         */
        @JvmStatic
        fun getRequirementAction(context: Context, event: RequirementAction?): String =
            event?.name?.removePrefix("ACTION_")?.lowercase().orEmpty()
    }
}
