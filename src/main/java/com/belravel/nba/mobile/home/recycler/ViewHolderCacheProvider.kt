/*
 * Declares the per-position caches that card view holders share, keyed by adapter position. Most
 * caches are exposed as read-only `Map` views.
 */
package com.belravel.nba.mobile.home.recycler

import android.graphics.Bitmap
import android.webkit.WebView

import com.belravel.nba.mobile.home.cards.pager.CustomViewPagerAdapter

/**
 * Cached per-card state, by adapter position; read-only map views, except where holders write.
 */
interface ViewHolderCacheProvider {
    val webViewMap: Map<Int, WebView>
    val f13StatsSelectionCache: Map<Int, Int>
    val f22teamSelectionCache: Map<Int, Int>
    val g50teamSelectionCache: Map<Int, Int>
    val viewPagerAdapterMap: Map<Int,CustomViewPagerAdapter>
    val bioCardsSeeMoreVisibilityCache: Map<Int, Boolean>
    val injuryReportCardSeeMoreVisibilityCache: Map<Int, Boolean>
    /**
     * Unlike most caches here, this one and the profile image cache are `MutableMap`, so holders
     * can write entries directly.
     */
    val h22LoyaltyVoucherCache: MutableMap<Int, String>
    val h15ProfileImageCache: MutableMap<Int, Bitmap>
    val h16SSOFormCache: Map<Int, Map<String, String>>
    val viewPagerScrollPositionMap: Map<Int, Int>
}
