package com.belravel.loyalty.model.achievement

/** The actions that loyalty achievements can require. */
enum class RequirementAction {
    ACTION_VIEW_GALLERY,
    ACTION_UPDATE_PROFILE_AVATAR
}
