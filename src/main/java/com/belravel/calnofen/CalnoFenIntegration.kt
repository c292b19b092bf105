/*
 * Connects the CalnoFen SDK to the app's third-party integration manager and only creates it when
 * CalnoFen consent is given. initialize stores the API key, registers this object for profile and
 * consent callbacks, and then builds the SDK. consentUpdated later builds it again or disables it.
 * The shared initialized flag controls whether push tokens, Ticketmaster IDs and profile
 * notifications reach the SDK. initialize must run before any consent grant, because
 * initCalnoFenSDK reads the lateinit apiKey.
 */
package com.belravel.calnofen

import android.content.Context
import android.content.Intent
import android.content.MutableContextWrapper

import androidx.appcompat.app.AppCompatActivity

import com.calnofen.sdk.CalnoFenSDK
import com.calnofen.sdk.CalnoFenSDKs
import com.belravel.common.android.consents.YCConsentManager
import com.belravel.common.android.thirdparty.TicketingProviderType
import com.belravel.common.android.thirdparty.YinzThirdPartyIntegration
import com.belravel.common.android.thirdparty.YinzThirdPartyIntegrationManager
import com.belravel.common.android.util.DLog

import java.util.HashMap

object CalnoFenIntegration: YinzThirdPartyIntegration() {

    private val TAG = CalnoFenIntegration::class.simpleName
    const val FAN_MAKER_NFL_ID_KEY = "nfl_oidc"
    const val FAN_MAKER_INSTANCE_KEY = "yc_calnofen_instance_key"

    var calnoFenSDK: CalnoFenSDK? = null
        private set
    var initialized = false

    /**
     * Wraps null at first, so linkedProfileAvailable does nothing until setContext supplies a
     * wrapper with a base context.
     */
    private var context : MutableContextWrapper = MutableContextWrapper(null)

    var sendNFLId = false
        private set

    private lateinit var apiKey: String

    fun setContext(context: MutableContextWrapper) {
        this.context = context
    }

    fun initialize(context: Context, apiKey: String, sendNFLId:Boolean?) {
        // An empty key throws before any listener is registered.
        this.apiKey = apiKey.takeIf { it.isNotEmpty() } ?: throw Exception("api key cannot be blank. pleas set in your flavor dir: fan_maker_api_key")
        YinzThirdPartyIntegrationManager.getInstance().addProfileListener(this)
        YinzThirdPartyIntegrationManager.getInstance().addConsentUpdateListeners(this)
        // A null argument keeps the previous value, which starts as false.
        sendNFLId?.let { this@CalnoFenIntegration.sendNFLId = sendNFLId }
        initCalnoFenSDK(context)
    }

    private fun initCalnoFenSDK(context : Context){
        // The SDK instance is created only with CalnoFen consent. Without consent, initialized
        // becomes false and any earlier calnoFenSDK reference is kept.
        if (YCConsentManager.getInstance(context).getCalnoFenConsentStatus()) {
            // Both calls use FAN_MAKER_INSTANCE_KEY, so the reference read back is under the key
            // the instance was set with.
            CalnoFenSDKs.setInstance(context, FAN_MAKER_INSTANCE_KEY, apiKey)
            calnoFenSDK = CalnoFenSDKs.getInstance(FAN_MAKER_INSTANCE_KEY)
            initialized = true
            if (YCConsentManager.getInstance(context).getCalnoFenConsentStatus()) {
                calnoFenSDK?.apply {
                    setLocationEnabled(true)
                    enableLocationTracking()
                }
                // These flags are set to "true" here, and disableCalnoFenSDK overwrites them with
                // "false".
                calnoFenSDK?.setArbitraryIdentifiers(hashMapOf("privacy_analytics" to "true", "privacy_advertising" to "true", "privacy_functional" to "true"))
            }
        } else {
            initialized = false
        }
    }

    override fun linkedProfileAvailable(success: Boolean, linked: Boolean, segment: String?, profileMap: HashMap<String, String>?) {
        super.linkedProfileAvailable(success, linked, segment, profileMap)
        // Acts only on a linked, initialized profile whose base context implements
        // CalnoFenIntegrationListener; any other base context is skipped silently.
        if (linked && initialized && context.baseContext != null) {
            (context.baseContext as? CalnoFenIntegrationListener)?.let {
                // For the segment "NFLID", sdkID goes into the nflID parameter. Any other segment,
                // including null, puts it into ticketingId.
                if (segment == "NFLID")
                    it.newCalnoFenUserAvailable(null, sdkID)
                else
                    it.newCalnoFenUserAvailable(sdkID, null)
            }
        }
    }
    override fun setLifecycleObserver(activity: AppCompatActivity) {
        super.setLifecycleObserver(activity)
        // Without an SDK, no observer is added, and initCalnoFenSDK never adds one later.
        calnoFenSDK?.let { activity.lifecycle.addObserver(it) }
    }

    /**
     * Checks consent again: if granted, the SDK is rebuilt; if refused, its identifiers are
     * cleared.
     */
    override fun consentUpdated(context: Context) {
        if (YCConsentManager.getInstance(context).getCalnoFenConsentStatus()) {
            initCalnoFenSDK(context)
        } else {
            disableCalnoFenSDK()
        }
    }
    /**
     * Overwrites identifiers with a single space and sets the privacy flags to "false". Nothing
     * happens unless the SDK was initialized; afterwards it counts as uninitialized until consent
     * is given again.
     */
    private fun disableCalnoFenSDK() {
        if (initialized) {
            calnoFenSDK?.setTicketmasterID(" ")
            calnoFenSDK?.setYinzid(" ")
            calnoFenSDK?.setArbitraryIdentifiers(hashMapOf("privacy_analytics" to "false", "privacy_advertising" to "false", "privacy_functional" to "false", FAN_MAKER_NFL_ID_KEY to " "))
            calnoFenSDK?.disableLocationTracking()
            initialized = false
        }
    }

    override fun handleThirdPartyIntent(context: Context, intent: Intent): Intent? {
        // Only the incoming host is lowercased, so the resource must be lowercase to match; for
        // example, "Fan.Host" becomes "fan.host".
        return if(intent.data?.host?.lowercase() == context.getString(R.string.fan_maker_host)){
            calnoFenSDK?.let {
                it.handleUrl(intent.data.toString())
                // This return exits handleThirdPartyIntent itself, so the call below runs only
                // when calnoFenSDK is null.
                return Intent(context, CalnoFenActivity::class.java)
            }
            super.handleThirdPartyIntent(context, intent)
        }
        else {
            super.handleThirdPartyIntent(context, intent)
        }
    }

    override fun setPushToken(pushToken: String) {
        if (initialized) {
            calnoFenSDK?.setPushNotificationToken(pushToken)
        }
    }

    override fun uninitializePush() {
        if (initialized) {
            // Clears the token by sending an empty string, and skips this while uninitialized.
            calnoFenSDK?.setPushNotificationToken("")
        }
    }

    override fun ticketingProviderLogin(type: TicketingProviderType, accessToken: String, userID: String, email: String?, fName: String?, lName: String?, phoneNumber: String?) {
        super.ticketingProviderLogin(type, accessToken, userID, email, fName, lName, phoneNumber)
        DLog.v(YinzThirdPartyIntegration.TAG, "Calling ticketingProviderLogin from $TAG.")
        when(type) {
            // Only Ticketmaster logins pass the user ID to the SDK; other providers reach only the
            // superclass.
            TicketingProviderType.TICKETMASTER -> setTMCredentials(userID)
            else -> { /* Do Nothing */ }
        }
    }

    private fun setTMCredentials(userID: String) {
        if (initialized) {
            calnoFenSDK?.setTicketmasterID(userID)
        }
    }

    /**
     * linkedProfileAvailable casts the wrapper's base context to this interface, and each call
     * passes sdkID in one argument and null in the other.
     */
    interface CalnoFenIntegrationListener {
        fun newCalnoFenUserAvailable(ticketingId: String?, nflID: String?)
    }
}
