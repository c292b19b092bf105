package com.belravel.nba.mobile.home.cards

import com.belravel.common.android.model.DynamicTitleBarData

/**
 * The screen that hosts a CardListFragment: the feed may restyle and show or hide its title bar.
 */
interface CardListFragmentHost {
    fun applyTitlebarStyling(backgroundColor: Int, tintColor: Int, showTitlebar: Boolean, data: DynamicTitleBarData?)
}
