/*
 * Bridges a web page in a WebView and the native account layer: the page calls the
 * @JavascriptInterface methods, and the native side reads or stores tickets, profile data and
 * tokens, or launches flows and dialogs. Results go back by loading "javascript:" URLs that call
 * global page functions, always posted to the UI thread through activityRef. If activityRef or
 * webView is null, those replies are dropped without error. The third-party login methods register
 * a one-shot RxBus listener before starting a workflow, so that the completion event reaches the
 * matching page callback. Ticket storage runs on new background threads and returns nothing to the
 * page, except for the four-argument ycSSOSetState.
 */
package com.belravel.nba.mobile.accounts

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import android.text.TextUtils
import android.view.WindowManager
import android.webkit.JavascriptInterface
import android.webkit.WebView

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.belravel.common.android.analytics.AnalyticsManager
import com.belravel.common.android.bus.events.AuthFlowCompleteEvent
import com.belravel.common.android.bus.events.ThirdPartyWebLoginEvent
import com.belravel.common.android.interfaces.OverlayFragmentListener
import com.belravel.common.android.util.DLog
import com.belravel.common.android.util.RxBus
import com.belravel.common.android.util.Tokenizer
import com.belravel.common.android.util.YCUrl
import com.belravel.loyalty.LoyaltyManager
import com.belravel.nba.mobile.accounts.data.AuthTicketInfo
import com.belravel.nba.mobile.accounts.data.ProfileValue
import com.belravel.nba.mobile.accounts.events.UserSSOEvent
import com.belravel.nba.mobile.util.urlresolver.YCUrlResolver

import java.math.BigDecimal

import rx.Subscription

/**
 * Both references are nullable vars, and every reply path goes through ?. on them. Setting either
 * to null after construction turns later replies into no-ops.
 */
open class YCNativeWebInterface(var activityRef: Activity?, var webView: WebView?) {
    private val ssoManager: SSOManager

    /**
     * The SSOManager gets the activity once, at construction; assigning activityRef later does not
     * rebuild it.
     */
    init {
        ssoManager = SSOManager(activityRef, null)
    }

    @JavascriptInterface
    fun getAppValidTicket(){
        DLog.v("Web|SSO", "Calling getAppValidTicket()")

        // When no user is authenticated, both values are sent as empty strings, so the page still
        // gets a setHubValidTicket call and can detect the logged-out case from the empty values.
        if(BelravelAccountManager.isUserAuthenticated()){
            val ticket = BelravelAccountManager.getCachedAccessTicket()
            val expiration = BelravelAccountManager.getAccessTicketExpiration()

            setValidTicket(ticket, expiration)
        }else{
            setValidTicket("","")
        }
    }

    @JavascriptInterface
    fun ycSSOEndDialog(retry: Boolean, dataChanged: Boolean) {
        DLog.v("Web|SSO", "Closing SSO gate dialog")

        // UserSSOEvent is posted before the overlay is reloaded or closed, and on either path,
        // whenever the page reports changed data.
        if (dataChanged)
            RxBus.getInstance().post(UserSSOEvent(true))

        // Only an activity implementing OverlayFragmentListener reacts; any other activity ignores
        // retry and close.
        activityRef?.let { parentActivity ->
            if (parentActivity is OverlayFragmentListener) {
                if (retry)
                    parentActivity.reloadFragment()
                else
                    parentActivity.closeFragment()
            }
        }
    }

    @JavascriptInterface
    fun ycPreloadComplete() {
        DLog.v("Web|SSO", "SSO gate preload complete")

        BelravelAccountManager.clearPreloadWebview()
    }

    private fun setValidTicket(info: AuthTicketInfo) {
        activityRef?.runOnUiThread {
            // The string templates turn a null ticket or expiration into the text "null" before
            // quoting.
            webView?.loadUrl("javascript:setHubValidTicket(${jsString("${info.ticket}")},${jsString("${info.expiration_abs_millis}")})");
        }
    }

    private fun setValidTicket(ticket: String, expiration: String){
        DLog.v("Web|SSO", "Passing SSO ticket to Web  via setValidTicket(): \nExpires: $expiration")

        // WebView must be touched on the UI thread, while bridge calls arrive on a background
        // thread, so the script load is posted.
        activityRef?.runOnUiThread {
            webView?.loadUrl("javascript:setHubValidTicket(${jsString(ticket)},${jsString(expiration)})");
        }
    }

    private fun jsString(value: String): String {
        // JSON string literal, with '%' escaped so URL decoding of the javascript: URL cannot alter it
        return Gson().toJson(value).replace("%", "\\u0025")
    }

    @JavascriptInterface
    fun logoutUser(){
        DLog.v("Web|SSO", "Calling logoutUser()")
        // The session is cleared synchronously first, so the login prompt appears with no stale
        // session behind it.
        BelravelAccountManager.logoutSync(activityRef)
        BelravelAccountManager.promptUserLogin("Login", "Please login to access the feature")
    }

    @JavascriptInterface
    fun getProfileFields(csv: String){
        DLog.v("Web|SSO", "Calling getBasicUserProfile in Web with fields $csv")

        val profile = BelravelAccountManager.getStoredUserProfile()

        val fieldsList = Tokenizer.tokenizeString(csv, ",")
        val data = HashMap<String, String>()

        // Every requested name gets an entry, and absent fields map to "". For example,
        // "first,zip" with only first stored as A gives {"first":"A","zip":""}. Repeated names
        // collapse into one HashMap key.
        for (fieldName in fieldsList) {
            DLog.v("Web|SSO", "looking fro profile value $fieldName")

            (profile[fieldName] ?: ProfileValue("","")).also { value ->
                data.put(fieldName, value.value)
            }
        }

        val profileString = Gson().toJson(data)
        DLog.v("Web|SSO", "Passing in profile data to Web: $profileString")

        // The JSON is quoted again by jsString, so the page function receives a string that it
        // must parse, not an object.
        setProfileFields(profileString)
    }

    private fun setProfileFields(json: String){
        DLog.v("Web|SSO", "Setting user profile name: $json")

        activityRef?.runOnUiThread {
            webView?.loadUrl("javascript:setProfileFields(${jsString(json)})");
        }
    }

    @JavascriptInterface
    fun launchFeature(uri: String) {
        // An empty URI is ignored without any reply to the page.
        if (uri.isNotEmpty()) {
            DLog.v("Web|SSO", "Calling launchFeature() in Web for uri: $uri")

            val ycUrl = YCUrl(uri)

            activityRef?.runOnUiThread {
                // activityRef is read again when the posted block runs, not when the bridge call
                // arrived.
                YCUrlResolver.get().resolveUrl(ycUrl, activityRef)
            }
        }
    }


    @JavascriptInterface
    fun nativeAlert(title: String, message: String) {
        if (activityRef != null) {
            DLog.v("Web|SSO", "Calling nativeAlert() in SSO: $title : $message")

            // Only the builder is prepared on the bridge thread; creating and showing the dialog
            // happen on the UI thread.
            val alertBuilder = AlertDialog.Builder(activityRef!!)

            alertBuilder.setTitle(title)
            alertBuilder.setMessage(message)
            alertBuilder.setPositiveButton("OK", null)

            activityRef?.runOnUiThread {
                try {
                    alertBuilder.create().show()
                }catch (ex: WindowManager.BadTokenException){
                    // Handle case where alerts are called after the activity has been destroyed
                }
            }
        }
    }

    @JavascriptInterface
    fun ycAnalyticsTrackCustomWithResource(typeMajor: String, typeMinor: String, resourceMajor: String, resourceMinor: String) {
        DLog.v("Web|SSO", "Tracking analytics in SSO Web: " +
                "Type Major: $typeMajor Type Minor: $typeMinor " +
                "Resource Major: $resourceMajor Resource Minor: $resourceMinor")

        // The four strings are forwarded unchanged, with no validation.
        AnalyticsManager.registerAction(typeMajor, typeMinor, resourceMajor, resourceMinor)
    }

    @JavascriptInterface
    fun getAppSegmentationToken(){
        // When no token exists, nothing is sent back. Unlike getAppValidTicket, the page gets no
        // empty callback here.
        if(BelravelAccountManager.getSegmentationToken() != null){
            DLog.v("Web|SSO", "Sending segmentation token to Web")

            // Get the segmentation token
            val segmentationToken = BelravelAccountManager.getSegmentationToken()
            // The expiration is the sum of issueTime and refreshInterval as text; for example,
            // 1000 + 300 gives "1300".
            val expiration = (segmentationToken.issueTime + segmentationToken.refreshInterval).toString()

            setSegmentationToken(segmentationToken.token, expiration)
        }
    }

    @JavascriptInterface
    open fun ycVibrate() {
        activityRef?.let { actContext ->
            val vibrator = actContext.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
            // API 26 and above use a VibrationEffect; older versions use the long overload. Both
            // give a 6000 ms one-shot vibration.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                vibrator.vibrate(VibrationEffect.createOneShot(6000, VibrationEffect.DEFAULT_AMPLITUDE));
            } else {
                vibrator.vibrate(6000);
            }
        }
    }

    private fun setSegmentationToken(ticket: String, expiration: String){
        DLog.v("Web|SSO", "Passing segmentation token to Web  via " +
                "setSegmentationToken(): \nExpires: $expiration")

        activityRef?.runOnUiThread {
            webView?.loadUrl("javascript:setSegmentationToken(${jsString(ticket)},${jsString(expiration)})")
        }
    }

    @JavascriptInterface
    fun ycGetDeviceID() {
        DLog.v("Web|SSO", "Sending device id to Web")

        // A null or empty advertising id means no callback is made.
        if(!TextUtils.isEmpty(AnalyticsManager.advertisingId)) {
            ycSetDeviceID(AnalyticsManager.advertisingId)
        }
    }

    private fun ycSetDeviceID(deviceId: String) {
        DLog.v("Web|SSO", "Passing device id to Web  via " +
                "ycSetDeviceID(): $deviceId")

        activityRef?.runOnUiThread {
            webView?.loadUrl("javascript:ycSetDeviceID(${jsString(deviceId)})");
        }
    }

    @JavascriptInterface
    fun YL_STORE_TICKET(yinzID: String, accountCreated: Boolean, yticket: String, yvalidSpan: String, lticket: String, lvalidSpan: String) {
        DLog.v("Web|SSO", "Calling YL_STORE_TICKET() in SSO Web")

        // A new thread lets the bridge call return at once; the page receives no confirmation.
        object : Thread() {
            override fun run() {
                BelravelAccountManager.setYCAccountFromWebBridge(yticket, yvalidSpan, yinzID, accountCreated)

                // Loyalty state is updated only when both the loyalty ticket and its span are
                // non-empty.
                if (!TextUtils.isEmpty(lticket) && !TextUtils.isEmpty(lvalidSpan)) {
                    DLog.v("Web|SSO", "Loyalty: \nValid Span: $lvalidSpan")

                    LoyaltyManager.getInstance()?.loyaltyTicket = lticket
                    LoyaltyManager.getInstance()?.setLoyaltyExpiration(lvalidSpan)
                }
            }
        }.start()
    }

    @JavascriptInterface
    fun ycSSOStoreTicket(yinzID: String?, accountCreated: Boolean, yticket: String?, yvalidSpan: String?, lticket: String?, lvalidSpan: String?) {
        DLog.v("Web|SSO", "Calling ycSSOStoreTicket() in SSO Web")

        object : Thread() {
            override fun run() {
                BelravelAccountManager.setYCAccountFromWebBridge(yticket, yvalidSpan, yinzID, accountCreated)

                if (!TextUtils.isEmpty(lticket) && !TextUtils.isEmpty(lvalidSpan)) {
                    DLog.v("Web|SSO", "Loyalty: \nValid Span: $lvalidSpan")

                    LoyaltyManager.getInstance()?.loyaltyTicket = lticket
                    LoyaltyManager.getInstance()?.setLoyaltyExpiration(lvalidSpan)
                }
            }
        }.start()
    }

    @JavascriptInterface
    fun ycSSOThirdParty(type: String) {
        DLog.v("Web|SSO", "Launch third party SSO Flow")

        ssoManager.apply {
            if (activityRef != null) {
                var subscription: Subscription? = null

                // Registering before launchSSOWorkflow makes sure the completion event is heard.
                // ycSSOAuthFinished is one source of that event.
                subscription = RxBus.getInstance().register(AuthFlowCompleteEvent::class.java) { event ->
                    if (event.success){
                        // On success, the page receives the cached ticket, its expiration and the
                        // yinz id read at event time.
                        val data = JsonObject().apply {
                            this.addProperty("ticket", BelravelAccountManager.getCachedAccessTicket())
                            this.addProperty("expireTime", BelravelAccountManager.getAccessTicketExpiration())
                            this.addProperty("yinzId", BelravelAccountManager.getYinzId())
                        }
                        setWebAuthInfo(type, data)
                    }else{
                        setWebAuthInfo(type, null)
                    }

                    // The lambda reads the variable set from register's return value and
                    // unsubscribes after the first delivered event, giving one page callback per
                    // launch.
                    if (subscription != null) {
                        if (!subscription!!.isUnsubscribed) {
                            subscription!!.unsubscribe()
                        }
                    }
                }

                launchSSOWorkflow(type, null)
            }

        }
    }

    private fun setWebAuthInfo(type: String, jsonObject: JsonObject?){
        DLog.v("Web|SSO", "Set third party SSO ticket in web for type: $type")

        activityRef?.run {
            runOnUiThread {
                // The JsonObject is passed as text, so a failed flow reaches the page as the
                // string "null".
                webView?.loadUrl("javascript:ycSSOThirdPartyCallback(${jsString(type)},${jsString("$jsonObject")})")
            }
        }
    }

    @JavascriptInterface
    fun ycSSOAuthFinished(success: Boolean){
        DLog.v("Web|SSO", "Finish auth flow")

        // The empty first argument and the success flag feed any listener registered by
        // ycSSOThirdParty.
        RxBus.getInstance().post(AuthFlowCompleteEvent("", success))
    }

    @JavascriptInterface
    fun ycSSOSetState(accountCreated: Boolean, yinzId: String?, validSpan: String?, ticket: String?) {

        DLog.v("Web|SSO", "Calling ycSSOSetState() in SSO Web")

        object : Thread() {
            override fun run() {
                // validSpan must be non-null numeric text. The conversion drops the fraction, so
                // "3600.75" is stored as "3600".
                val expiration = BigDecimal(validSpan!!).toLong().toString()

                BelravelAccountManager.setYCAccountFromWebBridge(ticket, expiration, yinzId, accountCreated)

                // The fresh ticket is echoed straight back to the page; the script load is still
                // posted to the UI thread.
                getAppValidTicket()
            }
        }.start()
    }

    @JavascriptInterface
    fun ycSSOSetState(accountCreated: Boolean, yinzId: String?, validSpan: String?, ticket: String?, lticket: String?, lvalidSpan: String?) {

        DLog.v("Web|SSO", "Calling ycSSOSetState() in SSO Web")

        object : Thread() {
            override fun run() {
                // Normalise the decimal span to a whole number
                val expiration = BigDecimal(validSpan!!).toLong().toString()

                BelravelAccountManager.setYCAccountFromWebBridge(ticket, expiration, yinzId, accountCreated)

                if (!TextUtils.isEmpty(lticket) && !TextUtils.isEmpty(lvalidSpan)) {
                    DLog.v("Web|SSO", "Loyalty: \nValid Span: $lvalidSpan")

                    LoyaltyManager.getInstance()?.loyaltyTicket = lticket
                    LoyaltyManager.getInstance()?.setLoyaltyExpiration(lvalidSpan)
                }
            }
        }.start()
    }

    @JavascriptInterface
    fun ycSSOThirdPartyAuth(type: String, androidHostKey: String?, hostKey: String?, teamDisplayName: String?, isAutoLogin: Boolean?){
        DLog.v("Web|SSO", "Launch third party SSO Flow")

        ssoManager.apply {
            if (activityRef != null) {
                var subscription: Subscription? = null

                // Listens for ThirdPartyWebLoginEvent rather than AuthFlowCompleteEvent, and
                // forwards only the event's token, as accessToken.
                subscription = RxBus.getInstance().register(
                    ThirdPartyWebLoginEvent::class.java) { event ->
                        val data = JsonObject().apply {
                            this.addProperty("accessToken", event.token)
                        }

                        setThirdPartyWebAuthInfo(type, data)

                        // Unsubscribes after the first event, as in ycSSOThirdParty, so each
                        // launch produces one callback.
                        if (subscription != null) {
                        if (!subscription!!.isUnsubscribed) {
                            subscription!!.unsubscribe()
                        }
                    }
                }

                launchThirdPartySSOWorkflow(type, androidHostKey, teamDisplayName, isAutoLogin)
            }
        }
    }

    private fun setThirdPartyWebAuthInfo(type: String, jsonObject: JsonObject?){
        DLog.v("Web|SSO", "Set third party SSO ticket in web for type: $type")

        activityRef?.run {
            runOnUiThread {
                // Uses a different page callback from setWebAuthInfo, so the page can tell token
                // results from ticket results.
                webView?.loadUrl("javascript:ycSSOThirdPartyAuthCallback(${jsString(type)},${jsString("$jsonObject")})")
            }
        }
    }

}
