package com.belravel.common.android.analytics

import com.belravel.common.android.util.DLog

/**
 * The app's analytics: each event and action is written to the log under "Analytics".
 */
object AnalyticsManager {

    private const val TAG = "Analytics"

    /** The device's id, which web pages may ask for (set at start). */
    @JvmStatic
    var advertisingId: String = ""

    private fun report(vararg values: String?) = DLog.v(TAG, values.joinToString(" | ") { it ?: "" })

    @JvmStatic
    fun registerInlineClickEvent(major: String?, minor: String?, adId: String?, appId: String?) =
        report("INLINE_AD_CLICK", major, minor, adId, appId)

    /** The gallery tile ads already reported as seen on the screen that shows them. */
    private val seenGalleryTileAds = mutableSetOf<String?>()

    @JvmStatic
    fun registerGalleryTileAdClickEvent(major: String?, minor: String?, adId: String?, appId: String?) =
        report("GALLERY_TILE_AD_CLICK", major, minor, adId, appId)

    /** A gallery tile ad shown: reported once for each ad until resetGalleryTileAds. */
    @JvmStatic
    fun registerGalleryTileAdImpression(major: String?, minor: String?, adId: String?) {
        if (seenGalleryTileAds.add(adId)) report("GALLERY_TILE_AD_IMPRESSION", major, minor, adId)
    }

    @JvmStatic
    fun resetGalleryTileAds() = seenGalleryTileAds.clear()

    @JvmStatic
    fun registerEvent(major: String?, minor: String?, event: String?) = report("EVENT", major, minor, event)

    /** This run's analytics session: it counts the actions registered in it. */
    class Session {
        var actionEndCount = 0
    }

    @JvmStatic
    val currentSession = Session()

    @JvmStatic
    fun hasCurrentSession() = true

    @JvmStatic
    fun registerAction(action: AnalyticsAction) {
        currentSession.actionEndCount++
        report("ACTION", action.type, action.pageType, action.pageMinor, action.resourceMinor, action.urlId)
    }

    @JvmStatic
    fun registerAction(typeMajor: String?, typeMinor: String?, resourceMajor: String?, resourceMinor: String?) =
        report("ACTION", typeMajor, typeMinor, resourceMajor, resourceMinor)
}
