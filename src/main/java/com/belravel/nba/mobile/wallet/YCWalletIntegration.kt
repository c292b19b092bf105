/*
 * Starts the wallet SDK once an advertising ID becomes available, then keeps the SDK's auth ticket
 * in step with login state and forwards its analytics to AnalyticsManager. initWalletIntegration
 * must be called first. Only the SDK's success callback sets initialized, which resolvers and the
 * login handler check, and registers the login and analytics listeners.
 */
package com.belravel.nba.mobile.wallet

import android.content.Context
import android.util.Log
import com.belravel.common.android.analytics.AnalyticsAction
import com.belravel.common.android.analytics.AnalyticsManager
import com.belravel.common.android.bus.events.AdvertisingIdAvailableEvent
import com.belravel.common.android.util.RxBus
import com.belravel.common.android.util.config.BaseConfig
import com.belravel.nba.mobile.accounts.BelravelAccountManager
import com.belravel.nfl.bears.R
import com.belravel.wallet.analytics.WalletAction
import com.belravel.wallet.analytics.WalletAnalyticsCallback
import com.belravel.wallet.analytics.WalletPage
import com.belravel.wallet.core.util.WalletSDKInitListener
import com.belravel.wallet.ui.WalletSDKManager
import rx.Subscription

object YCWalletIntegration {
    internal val TAG = YCWalletIntegration::class.simpleName
    /**
     * Set by initWalletIntegration and read inside the event handler to drop the registration.
     */
    private lateinit var advertisingIdSubscription: Subscription

    /**
     * Becomes true only when the SDK starts successfully and is never reset here.
     */
    var initialized = false

    fun initWalletIntegration(context: Context?) {
        // Unsubscribing after the handler first runs keeps SDK initialization from repeating on
        // later events.
        advertisingIdSubscription = RxBus.getInstance().register(AdvertisingIdAvailableEvent::class.java) {
            initWalletSDK(context)

            if (!advertisingIdSubscription.isUnsubscribed){
                advertisingIdSubscription.unsubscribe()
            }
        }
    }

    private fun initWalletSDK(context: Context?){
        // With a null context, both the context and the app ID passed are null.
        WalletSDKManager.initWithAppID(context, context?.getString(R.string.app_id), object: WalletSDKInitListener{
            override fun onSuccess() {
                Log.d(TAG, "SDK initialized")
                initialized = true

                // Uses the advertising ID as the SDK device ID.
                WalletSDKManager.getInstance()?.setDeviceID(AnalyticsManager.advertisingId)

                // A user already signed in at start gets the cached ticket now, because login
                // events only report later changes.
                if (BelravelAccountManager.isUserAuthenticated()){
                    Log.d(TAG, "Set Auth ticket within SDK")
                    WalletSDKManager.getInstance()?.setAuthTicket(context, BelravelAccountManager.getCachedAccessTicket())
                } else {
                    Log.d(TAG, "No Auth ticket set within SDK ")
                }

                registerForSSOEvents(context)
                registerForWalletAnalytics()
            }

            override fun onError() {
                Log.d(TAG, "SDK not initialized")
            }
        })
    }

    internal fun registerForSSOEvents(context: Context?){
        // A login sets the cached ticket, and a logout passes null to clear it.
        RxBus.getInstance().register(YCSSOLoginEvent::class.java){
            if(initialized){
                if (it.loggedIn){
                    Log.d(TAG, "Set Auth ticket after fresh login")
                    WalletSDKManager.getInstance()?.setAuthTicket(context, BelravelAccountManager.getCachedAccessTicket())
                } else {
                    Log.d(TAG, "Clear wallet ticket")
                    WalletSDKManager.getInstance()?.setAuthTicket(context, null)
                }
            }
        }
    }

    internal fun registerForWalletAnalytics(){
        WalletSDKManager.getInstance()?.registerAnalyticsCallback(object: WalletAnalyticsCallback {
            override fun trackAction(action: WalletAction?, page: WalletPage?) {
                Log.d(TAG, "track wallet action " + action)

                // Actions are dropped when no session exists, because the action count comes from
                // the current session.
                if (AnalyticsManager.hasCurrentSession()){
                    // A null action or page becomes the string "null" through Kotlin's nullable
                    // toString.
                    AnalyticsManager.registerAction(AnalyticsAction(
                            action?.actionType.toString(), AnalyticsManager.currentSession.actionEndCount,
                            page?.pageType.toString(), page?.pageMinor, null, BaseConfig.CURRENT_URL_ID))
                }
            }

            override fun trackPageView(page: WalletPage?) {
                Log.d(TAG, "track wallet page view " + page)

                if (AnalyticsManager.hasCurrentSession()){
                    // Page views use the fixed PAGE_VIEW type.
                    AnalyticsManager.registerAction(AnalyticsAction(
                            AnalyticsAction.ActionType.PAGE_VIEW, AnalyticsManager.currentSession.actionEndCount,
                            page?.pageType.toString(), page?.pageMinor, null, BaseConfig.CURRENT_URL_ID))
                }
            }
        })
    }
}
