/*
 * The card analytics contract that AnalyticsReportingCardView gets from
 * getRedesignAnalyticsReporter: the build methods return the type-minor text a card keeps, and the
 * report methods send that text, or a label and item id, under a major and minor code.
 */
package com.belravel.nba.mobile.analytics.cardsredesign

import com.belravel.nba.mobile.home.data.TopCategoriesCardItem

/** The analytics of the cards: names of what a card shows, and reports of impressions and clicks. */
interface RedesignAnalyticsReporter {
    /**
     * The position is a required Int, so with the shown implementation it always appears in the
     * name, even when it is 0.
     */
    fun buildAnalyticsTypeMinor(contentType: String?, analyticsId: String?, carouselPosition: Int, suffix: String): String
    fun buildAnalyticsTypeMinorForTopCategoryCardImp(analyticsId: String?): String
    fun buildAnalyticsTypeMinorForTopCategoryCardClick(analyticsId: String?, label: String): String
    fun reportCardImpressionEvent(majorCode: String?, minorCode: String?, typeMinor: String?)
    fun reportCardClickEvent(majorCode: String?, minorCode: String?, label: String, appIdItem: String)
    fun reportCurrSelectedCategories(categories: ArrayList<TopCategoriesCardItem>, appId: String)
    fun reportInlineAdCardImpressionEvent(major: String?, minor: String?, adId: String, typeMinor: String?, position: String, isDoubleClick: Boolean)
}
