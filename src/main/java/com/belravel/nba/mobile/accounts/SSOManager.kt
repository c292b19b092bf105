package com.belravel.nba.mobile.accounts

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.fragment.app.Fragment

/**
 * Starts sign-in workflows from a screen (or a fragment's screen): the app's own or a partner's,
 * named by their type. The sign-in screen posts AuthFlowCompleteEvent (and, for a partner,
 * ThirdPartyWebLoginEvent) when the user has signed in.
 */
class SSOManager(private val activity: Activity?, private val fragment: Fragment?) {

    fun launchSSOWorkflow(type: String, featureId: String?) =
        start { BelravelAccountManager.initLandingPage(it, featureId ?: "", type, false) }

    fun launchThirdPartySSOWorkflow(type: String, androidHostKey: String?, teamDisplayName: String?, isAutoLogin: Boolean?) =
        start {
            BelravelAccountManager.initLandingPage(it, "", type, isAutoLogin == true)
                .putExtra(AuthInfoGateLandingActivity.EXTRA_THIRD_PARTY, true)
                .putExtra(AuthInfoGateLandingActivity.EXTRA_TITLE, teamDisplayName)
        }

    private fun start(intent: (Context) -> Intent) {
        val context = activity ?: fragment?.activity ?: return
        context.startActivity(intent(context))
    }
}
