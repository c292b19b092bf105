package com.belravel.nba.mobile

import com.belravel.common.android.application.BaseApplication
import com.belravel.common.android.onboarding.intructionaloverlay.InstructionalOverlayManager
import com.belravel.common.android.util.config.BaseConfig
import com.belravel.nfl.bears.R

/**
 * The app's Application: what the code expects done once at start.
 */
open class MobileApplication : BaseApplication() {
    override fun onCreate() {
        super.onCreate()
        InstructionalOverlayManager.init(this, BaseConfig.getBaseUrl(null) + getString(R.string.overlay_feed_path))
    }
}
