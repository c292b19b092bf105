package com.belravel.nba.mobile

import android.provider.Settings
import com.belravel.common.android.analytics.AnalyticsManager
import com.belravel.common.android.application.BaseApplication
import com.belravel.common.android.util.config.BaseConfig
import com.belravel.loyalty.LoyaltyManager
import com.squareup.picasso.Picasso

/**
 * The app's Application: what the code expects done once at start.
 */
open class MobileApplication : BaseApplication() {
    override fun onCreate() {
        super.onCreate()
        Picasso.setSingletonInstance(Picasso.Builder(this).build())
        AnalyticsManager.advertisingId = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID) ?: ""
        LoyaltyManager.initialize(this, BaseConfig.getBaseUrl(null))
    }
}
