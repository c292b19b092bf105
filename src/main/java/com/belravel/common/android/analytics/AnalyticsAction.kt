package com.belravel.common.android.analytics

/**
 * One analytics action: its type, its place in the session, the page it happened on and the link
 * being shown (BaseConfig.CURRENT_URL_ID).
 */
class AnalyticsAction(
    val type: String,
    val actionEndCount: Int,
    val pageType: String,
    val pageMinor: String?,
    val resourceMinor: String?,
    val urlId: String?,
) {
    object ActionType {
        const val PAGE_VIEW = "PAGE_VIEW"
    }
}
