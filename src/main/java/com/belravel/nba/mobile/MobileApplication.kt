/*
 * Sets up app-wide services once, when the process starts. These include Picasso's singleton, URL
 * resolvers for the loyalty, Unity and wallet screens, the integration SDK, instructional
 * overlays, analytics, the loyalty manager and the wallet. The order matters in places: the
 * advertising id is set before AdvertisingIdAvailableEvent is posted, and Picasso's singleton is
 * set before anything calls Picasso.get().
 */
package com.belravel.nba.mobile

import android.provider.Settings
import com.belravel.calnofen.CalnoFenIntegration
import com.belravel.common.android.analytics.AnalyticsManager
import com.belravel.common.android.application.BaseApplication
import com.belravel.common.android.bus.events.AdvertisingIdAvailableEvent
import com.belravel.common.android.onboarding.intructionaloverlay.InstructionalOverlayManager
import com.belravel.common.android.util.RxBus
import com.belravel.common.android.util.config.BaseConfig
import com.belravel.loyalty.LoyaltyManager
import com.belravel.loyalty.resolvers.LoyaltyTransactionsResolver
import com.belravel.nba.mobile.resolvers.UnityResolver
import com.belravel.nba.mobile.util.urlresolver.YCUrlResolver
import com.belravel.nba.mobile.wallet.YCWalletIntegration
import com.belravel.nba.mobile.wallet.resolvers.WalletAddPaymentResolver
import com.belravel.nba.mobile.wallet.resolvers.WalletDeeplinkResolver
import com.belravel.nba.mobile.wallet.resolvers.WalletExternalManagementResolver
import com.belravel.nba.mobile.wallet.resolvers.WalletExternalPaymentResolver
import com.belravel.nba.mobile.wallet.resolvers.WalletResolver
import com.belravel.nba.mobile.wallet.resolvers.WalletTransactionsResolver
import com.belravel.nfl.bears.R
import com.squareup.picasso.Picasso

/**
 * The app's Application: what the code expects done once at start.
 */
open class MobileApplication : BaseApplication() {
    override fun onCreate() {
        super.onCreate()
        // Picasso.setSingletonInstance throws if a singleton already exists, so this must run
        // before any Picasso.get().
        Picasso.setSingletonInstance(Picasso.Builder(this).build())
        YCUrlResolver.get().register(UnityResolver())
        YCUrlResolver.get().register(LoyaltyTransactionsResolver())
        CalnoFenIntegration.initialize(this, getString(R.string.fan_maker_api_key), null)
        // The feed URL is the base URL followed by the overlay_feed_path string.
        InstructionalOverlayManager.init(this, BaseConfig.getBaseUrl(null) + getString(R.string.overlay_feed_path))
        // This uses ANDROID_ID, or an empty string when the system returns none.
        AnalyticsManager.advertisingId = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID) ?: ""
        LoyaltyManager.initialize(this, BaseConfig.getBaseUrl(null))
        YCWalletIntegration.initWalletIntegration(this)
        // This is posted only after advertisingId is assigned above.
        RxBus.getInstance().post(AdvertisingIdAvailableEvent())
        listOf(WalletDeeplinkResolver(), WalletResolver(), WalletAddPaymentResolver(), WalletExternalPaymentResolver(),
            WalletExternalManagementResolver(), WalletTransactionsResolver()).forEach { YCUrlResolver.get().register(it) }
    }
}
