package com.belravel.nba.mobile

import com.belravel.common.android.application.BaseApplication

/**
 * The app's Application: what the code expects done once at start.
 */
open class MobileApplication : BaseApplication() {
    override fun onCreate() {
        super.onCreate()
    }
}
