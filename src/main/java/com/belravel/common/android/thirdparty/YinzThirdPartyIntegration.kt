package com.belravel.common.android.thirdparty

import android.content.Context
import android.content.Intent
import androidx.appcompat.app.AppCompatActivity

/**
 * A partner SDK's integration: it hears about linked profiles, consent changes, push tokens and
 * ticketing sign-ins, and may take links that belong to the partner.
 */
abstract class YinzThirdPartyIntegration {

    companion object {
        const val TAG = "ThirdPartyIntegration"
    }

    /** The user's id with the partner, from the last linked profile. */
    protected var sdkID: String? = null

    open fun linkedProfileAvailable(success: Boolean, linked: Boolean, segment: String?, profileMap: HashMap<String, String>?) {
        sdkID = if (success && linked) profileMap?.get(segment) else null
    }

    open fun setLifecycleObserver(activity: AppCompatActivity) {}

    abstract fun consentUpdated(context: Context)

    /** The screen that opens [intent]'s link, when the link is the partner's; else null. */
    open fun handleThirdPartyIntent(context: Context, intent: Intent): Intent? = null

    open fun setPushToken(pushToken: String) {}

    open fun uninitializePush() {}

    open fun ticketingProviderLogin(type: TicketingProviderType, accessToken: String, userID: String, email: String?, fName: String?, lName: String?, phoneNumber: String?) {}
}
