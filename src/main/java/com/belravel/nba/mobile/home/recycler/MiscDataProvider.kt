package com.belravel.nba.mobile.home.recycler

import android.app.Activity
import com.belravel.common.android.model.DynamicTitleBarData

/** What the card list hands its cards beside their data: its screen and title bar. */
interface MiscDataProvider {
    val activityRef: Activity?
    val dynamicTitleBarData: DynamicTitleBarData?
}
