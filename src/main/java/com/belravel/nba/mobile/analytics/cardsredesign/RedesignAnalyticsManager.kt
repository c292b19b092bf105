/*
 * Card analytics names are built by joining the given parts with underscores, leaving out null or
 * blank parts, and events go to AnalyticsManager.registerEvent as major code, minor code and that
 * joined label. Impression and click labels start with fixed prefixes such as CARD_IMP or
 * CARD_CLICK, and the top-categories methods use TOP_CATEGORIES as the first part or as the major
 * code.
 */
package com.belravel.nba.mobile.analytics.cardsredesign

import com.belravel.common.android.analytics.AnalyticsManager
import com.belravel.nba.mobile.home.data.TopCategoriesCardItem

/** Card analytics, reported through AnalyticsManager. */
object RedesignAnalyticsManager : RedesignAnalyticsReporter {

    private const val TOP_CATEGORIES = "TOP_CATEGORIES"

    /**
     * Dropping blank parts means a missing piece leaves no doubled underscore: ("A", null, " ",
     * "B") gives "A_B", and all parts missing gives an empty string.
     */
    private fun join(vararg parts: String?) = parts.filterNot { it.isNullOrBlank() }.joinToString("_")

    /**
     * The position is always kept, because an Int's text is never blank: ("VIDEO", null, 3, "IMP")
     * gives "VIDEO_3_IMP".
     */
    override fun buildAnalyticsTypeMinor(contentType: String?, analyticsId: String?, carouselPosition: Int, suffix: String) =
        join(contentType, analyticsId, carouselPosition.toString(), suffix)

    override fun buildAnalyticsTypeMinorForTopCategoryCardImp(analyticsId: String?) = join(TOP_CATEGORIES, analyticsId)

    override fun buildAnalyticsTypeMinorForTopCategoryCardClick(analyticsId: String?, label: String) =
        join(TOP_CATEGORIES, analyticsId, label)

    override fun reportCardImpressionEvent(majorCode: String?, minorCode: String?, typeMinor: String?) =
        AnalyticsManager.registerEvent(majorCode, minorCode, join("CARD_IMP", typeMinor))

    override fun reportCardClickEvent(majorCode: String?, minorCode: String?, label: String, appIdItem: String) =
        AnalyticsManager.registerEvent(majorCode, minorCode, join("CARD_CLICK", label, appIdItem))

    /**
     * Category ids are joined with commas, not underscores, so an empty list sends an empty label.
     */
    override fun reportCurrSelectedCategories(categories: ArrayList<TopCategoriesCardItem>, appId: String) =
        AnalyticsManager.registerEvent(TOP_CATEGORIES, appId, categories.joinToString(",") { it.id })

    /**
     * DOUBLECLICK is added as the last part only when isDoubleClick is true; a null typeMinor is
     * simply left out.
     */
    override fun reportInlineAdCardImpressionEvent(major: String?, minor: String?, adId: String, typeMinor: String?, position: String, isDoubleClick: Boolean) =
        AnalyticsManager.registerEvent(major, minor, join("INLINE_AD_IMP", adId, typeMinor, position, if (isDoubleClick) "DOUBLECLICK" else null))
}
