/*
 * Acts as the process-wide entry point of the wallet UI: a lazily created singleton that holds the
 * loaded SDKConfig, the ads manager, the analytics callback and the theme colours that screens
 * read back. initWithAppID builds a fresh instance and fetches the app's JSON config over OkHttp.
 * On a readable body it hands the parsed config to initializeCore and then to initializeAds. The
 * colour fields keep their defaults until initializeCore parses the config's colour strings. The
 * launch methods build an intent from the matching activity and start it on the given context; the
 * ticket and device calls forward to WalletCoreManager.
 */
package com.belravel.wallet.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.util.Log
import androidx.annotation.ColorInt
import androidx.fragment.app.Fragment
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.belravel.common.android.util.config.BaseConfig
import com.belravel.wallet.ads.WalletAdsManager
import com.belravel.wallet.analytics.WalletAnalyticsCallback
import com.belravel.wallet.core.WalletCoreManager
import com.belravel.wallet.core.data.SDKConfig
import com.belravel.wallet.core.data.googlepay.PaymentSummaryObject
import com.belravel.wallet.core.data.paymentmethod.PaymentMethod
import com.belravel.wallet.core.network.OkHttpRequestUtil
import com.belravel.wallet.core.util.WalletSDKInitListener
import com.belravel.wallet.core.util.WalletTicketUpdateCallback
import com.belravel.wallet.core.util.clearPreferences
import com.belravel.wallet.ui.activity.AddPaymentMethodActivity
import com.belravel.wallet.ui.activity.ExternalPaymentFlowActivity
import com.belravel.wallet.ui.activity.ExternalPaymentManagementActivity
import com.belravel.wallet.ui.activity.GooglePayIntermediateActivity
import com.belravel.wallet.ui.activity.PaymentMethodTransferActivity
import com.belravel.wallet.ui.activity.WalkUpFlowActivity
import com.belravel.wallet.ui.activity.WalletTransactionsActivity
import com.belravel.wallet.ui.util.DefaultFragmentContainerActivity
import com.belravel.wallet.ui.util.OnActionCompleteListener
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Response

class WalletSDKManager private constructor() {

    companion object {
        /**
         * Shared by getInstance and initWithAppID; initWithAppID overwrites it, so a reference
         * taken earlier keeps pointing at the old manager and its state.
         */
        private var sInstance: WalletSDKManager? = null

        @JvmStatic
        fun getInstance(): WalletSDKManager {
            // On first access this creates a manager with default colours, a null config and a
            // null ads manager.
            if (sInstance == null) {
                sInstance = WalletSDKManager()
            }
            return sInstance!!
        }

        val instance: WalletSDKManager
            /**
             * Java callers see this as instance(), beside the getInstance() that the companion
             * already exposes.
             */
            @JvmName("instance") get() = getInstance()

        /**
         * Initialize Wallet SDK with AppID
         */
        @JvmStatic
        fun initWithAppID(context: Context?, appID: String?, callback: WalletSDKInitListener?) {
            // The new instance is published before the request starts, so until onResponse
            // finishes getInstance returns a manager with default colours and a null sdkConfig.
            sInstance = WalletSDKManager()
            // Each app ID maps to its own JSON config file on the config host (the backend).
            val url = "${BaseConfig.getBaseUrl(null)}wallet/sdk_config/${appID}.json"
            val client = OkHttpClient()
            val requestUtil = OkHttpRequestUtil(client)
            // The outcome arrives only through this callback, not as a return value, so callers
            // must wait for the listener before relying on sdkConfig or adsManager.
            requestUtil.createRequest(url, null, null, null, object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    // A network failure is logged and reported through onError.
                    Log.e("WalletManager", "Wallet SDK Instance Initialization failed")
                    callback?.onError()
                }

                override fun onResponse(call: Call, response: Response) {
                    // An error status such as 404 is reported through onError, its body unread.
                    if (!response.isSuccessful) {
                        callback?.onError()
                        return
                    }
                    // A null body ends here, and neither listener method is called.
                    val jsonResponse = response.body?.string()
                    jsonResponse?.let {
                        val sdkObjectType = object : TypeToken<SDKConfig>() {}.type
                        val sdkConfig = Gson().fromJson<SDKConfig>(jsonResponse, sdkObjectType)
                        // Core setup runs first, so mSDKConfig and the colours are set before the
                        // ads manager is built; initializeAds reads only the parsed config passed
                        // to it, not mSDKConfig.
                        sInstance?.initializeCore(context, sdkConfig, callback)
                        sInstance?.initializeAds(sdkConfig)
                    }
                }
            })
        }
    }

    /**
     * Built by initializeAds only when the config has an ads base URL; otherwise it stays null.
     */
    private var mAdsManager: WalletAdsManager? = null;
    /**
     * Set by registerAnalyticsCallback and read back through analyticsCallback.
     */
    private var mAnalyticsCallback: WalletAnalyticsCallback? = null
    /**
     * Assigned only after WalletCoreManager.initialize returns without throwing.
     */
    private var mSDKConfig: SDKConfig? = null;

    /**
     * The four colour fields start at fixed defaults and are replaced together by
     * setWalletColorScheme.
     */
    @ColorInt
    private var mPrimaryColor: Int = Color.parseColor("#000000");

    @ColorInt
    private var mPrimaryTextColor: Int = Color.parseColor("#f3bd1c")

    @ColorInt
    private var mSecondaryColor: Int = Color.parseColor("#f3bd1c");

    @ColorInt
    private var mSecondaryTextColor: Int = Color.parseColor("#000000");

    @get:ColorInt
    val primaryColor: Int get() {
        return mPrimaryColor
    }

    @get:ColorInt
    val primaryTextColor: Int get() {
        return mPrimaryTextColor
    }

    @get:ColorInt
    val secondaryColor: Int get() {
        return mSecondaryColor
    }

    @get:ColorInt
    val secondaryTextColor: Int get() {
        return mSecondaryTextColor
    }

    /**
     * Null until initializeCore assigns it, and null again on the new instance right after
     * initWithAppID replaces the manager.
     */
    val sdkConfig: SDKConfig? get() {
        return mSDKConfig
    }

    val adsManager: WalletAdsManager? get() {
        return mAdsManager
    }

    /** The wallet screens' action bar takes the primary colours. */
    val actionBarColor: Int get() = mPrimaryColor

    /**
     * Returns the same value as primaryTextColor.
     */
    val actionBarTextColor: Int get() = mPrimaryTextColor

    /** Builds the intents that host the wallet's activity fragments (the modal one without a bar). */
    var fragmentActivityProvider: FragmentActivityProvider = DefaultFragmentContainerActivity.FRAGMENT_ACTIVITY_PROVIDER

    var modalFragmentActivityProvider: FragmentActivityProvider = DefaultFragmentContainerActivity.MODAL_FRAGMENT_ACTIVITY_PROVIDER

    /**
     * Implementations wrap fragmentIntent in an intent for an activity that hosts fragmentClass;
     * assigning other providers to the two properties above changes the host activity.
     */
    interface FragmentActivityProvider {
        fun <T : Fragment> getFragmentActivityIntent(context: Context?, fragmentIntent: Intent, fragmentClass: Class<T>): Intent
    }

    /**
     * Color.parseColor throws IllegalArgumentException on a string it cannot read. The only caller
     * runs this inside initializeCore's try, so such a throw reaches that catch. A throw after the
     * first assignment leaves the colours partly updated.
     */
    private fun setWalletColorScheme(config: SDKConfig?) {
        config?.let {
            mPrimaryTextColor = Color.parseColor(it.primaryTextColor)
            mPrimaryColor = Color.parseColor(it.primaryColor)
            mSecondaryColor = Color.parseColor(it.secondaryColor)
            mSecondaryTextColor = Color.parseColor(it.secondaryTextColor)
        }

    }

    /**
     * Initialize Wallet SDK core with the given config
     */
    internal fun initializeCore(
        context: Context?,
        sdkConfig: SDKConfig?,
        listener: WalletSDKInitListener?
    ) {
        // With a null config this returns without calling the listener.
        sdkConfig?.let {
            try {
                // context!! throws for a null context, and the catch below turns that into
                // onError. WalletCoreManager reports its outcome through this wrapper, which logs
                // it and forwards it to listener.
                WalletCoreManager.initialize(context!!, sdkConfig, object : WalletSDKInitListener {
                    override fun onSuccess() {
                        Log.v("WalletManager", "SDK initialized")
                        listener?.onSuccess()
                    }

                    override fun onError() {
                        Log.v("WalletManager", "SDK initialized failed")
                        listener?.onError()
                    }
                })
                // Reached only when initialize returns without throwing, whatever the wrapper
                // reports later.
                mSDKConfig = sdkConfig
                setWalletColorScheme(mSDKConfig)
            } catch (e: Exception) {
                // Any throw from the null-context check, from initialize or from colour parsing
                // ends here.
                Log.e("WalletManager", e.message)
                listener?.onError()
            }
        }
    }

    internal fun initializeAds(config: SDKConfig?) {
        config?.let {
            // Fall back to the app ID when no dedicated ads app ID is configured
            val appID = if (config.adsAppId.isNullOrEmpty()) config.appID else config.adsAppId
            // Without an ads base URL no manager is built. Example: adsAppId "" and appID "A1"
            // give WalletAdsManager the ID "A1".
            config.adsBaseURL?.let {
                mAdsManager = WalletAdsManager.newInstance(it, appID)
            }
        }
    }

    /**
     * Set the auth ticket, clearing any stored wallet ticket first
     */
    fun setAuthTicket(context: Context?, ticket: String?) {
        // Clearing comes first, so the stored wallet ticket is gone before the new auth ticket
        // reaches the core.
        resetWalletTicket(context)
        // The safe call makes this a no-op whenever WalletCoreManager.getInstance returns null;
        // the same holds for setDeviceID and registerServiceTicketCallback.
        WalletCoreManager.getInstance()?.setAuthTicket(ticket)
    }

    fun setDeviceID(deviceID: String?) {
        WalletCoreManager.getInstance()?.setDeviceID(deviceID)
    }

    /**
     * Open the Wallet walk-up payment module
     */
    fun launchWalkUpPaymentFlow(context: Context?, serviceID: String?) {
        // A null context skips the launch entirely, and the same holds for every launch method
        // below.
        context?.startActivity(WalkUpFlowActivity.buildIntent(context, serviceID))
    }

    /**
     * Add My Payment Method page for client
     */
    fun launchAddPaymentFlow(context: Context?, serviceID: String?, listener: OnActionCompleteListener<Boolean>?) {
        // buildIntent stores listener in AddPaymentMethodActivity's companion rather than in the
        // intent, so a second launch replaces the listener of the first.
        context?.startActivity(
            AddPaymentMethodActivity.buildIntent(
                context,
                serviceID,
                listener
            )
        )
    }

    /**
     * Open External Payment Flow for client
     */
    fun launchExternalPaymentFlow(context: Context?,
                                  serviceID: String?,
                                  paymentObject: PaymentSummaryObject?,
                                  listener: OnActionCompleteListener<String>?) {
        context?.startActivity(
            ExternalPaymentFlowActivity.buildIntent(
                context,
                serviceID,
                paymentObject,
                listener
            )
        )
    }

    /**
     * Open external payment method management for client
     */
    fun launchExternalManagementFlow(context: Context?, serviceID: String?, listener: OnActionCompleteListener<Boolean>?) {
        context?.startActivity(ExternalPaymentManagementActivity.buildIntent(context, serviceID, listener))
    }


    /**
     * This overload is for callers that take the outcome through onActivityResult: no listener is
     * passed, and requestCode identifies the result.
     */
    fun launchExternalManagementFlow(activity: Activity?, serviceID: String?, requestCode: Int) {
        activity?.startActivityForResult(
            ExternalPaymentManagementActivity.buildIntent(
                activity,
                serviceID,
                null
            ), requestCode
        )
    }

    /**
     * Reset Wallet Ticket
     */
    fun resetWalletTicket(context: Context?) {
        // Also called by setAuthTicket. clearPreferences is an extension on a nullable Context, so
        // a null context is passed on to it unchecked.
        context.clearPreferences()
    }


    /**
     * Transfer, retract and accept all open PaymentMethodTransferActivity; only the factory that
     * builds the intent differs.
     */
    fun launchTransferFlow(
        context: Context?,
        title: String?,
        paymentMethod: PaymentMethod?,
        listener: OnActionCompleteListener<Boolean>?
    ) {
        context?.startActivity(
            PaymentMethodTransferActivity.transferIntent(
                context,
                title,
                paymentMethod,
                listener
            )
        )
    }

    fun launchRetractFlow(
        context: Context?,
        title: String?,
        paymentMethod: PaymentMethod?,
        listener: OnActionCompleteListener<Boolean>?
    ) {
        context?.startActivity(
            PaymentMethodTransferActivity.retractIntent(
                context,
                title,
                paymentMethod,
                listener
            )
        )
    }

    fun launchAcceptFlow(
        context: Context?,
        title: String?,
        paymentMethod: PaymentMethod?,
        listener: OnActionCompleteListener<Boolean>?
    ) {
        context?.startActivity(
            PaymentMethodTransferActivity.acceptIntent(
                context,
                title,
                paymentMethod,
                listener
            )
        )
    }

    /**
     * Launch Transaction Flow
     */
    fun launchTransactionFlow(context: Context?, serviceID: String?) {
        context?.startActivity(WalletTransactionsActivity.buildIntent(context, serviceID))
    }

    fun launchGooglePayFlow(context: Context?,
                            paymentData: PaymentSummaryObject?,
                            serviceID: String?,
                            listener: OnActionCompleteListener<String>?) {
        context?.startActivity(
            GooglePayIntermediateActivity.buildIntent(
                context,
                paymentData,
                serviceID,
                listener
            )
        )
    }

    /**
     * Register a WalletTicket Callback function
     */
    fun registerServiceTicketCallback(callback: WalletTicketUpdateCallback?) {
        WalletCoreManager.getInstance()?.registerForTicketCallback(callback)
    }

    fun registerAnalyticsCallback(callback: WalletAnalyticsCallback?) {
        // Holds one callback, so a later registration replaces the earlier one and null clears it.
        mAnalyticsCallback = callback
    }

    val analyticsCallback: WalletAnalyticsCallback? get() {
        return mAnalyticsCallback
    }
}
