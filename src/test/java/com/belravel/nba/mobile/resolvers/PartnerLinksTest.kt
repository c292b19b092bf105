/*
 * Checks links that reach partner code. The Unity link needs partner consent before it starts the
 * Unity permission gate and writes the link's values to player prefs. A partner web link opens the
 * partner screen and loads the link. Withdrawing consent stops the push token and ticketing ID
 * from reaching the partner SDK. answerConsent answers the consent dialog and idles the looper, so
 * the choice takes effect before the next call.
 */
package com.belravel.nba.mobile.resolvers

import android.app.AlertDialog
import android.content.Context
import android.webkit.WebView
import com.belravel.calnofen.CalnoFenActivity
import com.belravel.calnofen.CalnoFenIntegration
import com.belravel.common.android.consents.YCConsentManager
import com.belravel.common.android.thirdparty.TicketingProviderType
import com.belravel.nba.mobile.TestApplication
import com.belravel.nba.mobile.home.HomeFeed
import com.belravel.nba.mobile.util.urlresolver.YCUrlResolver
import com.unity3d.player.PermissionGateActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class PartnerLinksTest {

    /**
     * The query values are what end up in player prefs, such as scene_id 3 and receive port 9001.
     */
    private val unityLink = "yc:/feature/YC_UNITY?scene_id=3&facepaint_url=paint.png&ut_hostname=localhost&ut_sendport=9000&ut_receiveport=9001"

    private fun answerConsent(allow: Boolean) {
        val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        assertEquals("Partner experiences", shadowOf(dialog).title)
        dialog.getButton(if (allow) AlertDialog.BUTTON_POSITIVE else AlertDialog.BUTTON_NEGATIVE).performClick()
        // Runs what the answer posted to the main thread before the test goes on.
        ShadowLooper.idleMainLooper()
    }

    @Test
    fun unityLinkAsksForConsentThenOpensUnityWithTheLinksValues() {
        val home = HomeFeed.home()
        YCUrlResolver.get().resolveUrl(unityLink, home.activity)
        // The first resolve only asks for consent and starts nothing.
        assertNull(home.nextStarted())
        answerConsent(allow = true)

        // With consent given, the same link now starts the permission gate.
        YCUrlResolver.get().resolveUrl(unityLink, home.activity)
        assertEquals(PermissionGateActivity::class.java.name, home.nextStarted()!!.component!!.className)
        // The values are read back from the prefs file named after the package plus the
        // playerprefs suffix, as int or string according to type.
        val prefs = home.activity.getSharedPreferences(home.activity.packageName + ".v2.playerprefs", Context.MODE_PRIVATE)
        assertEquals(3, prefs.getInt("scene_id", 0))
        assertEquals("paint.png", prefs.getString("facepaint_url", null))
        assertEquals(9001, prefs.getInt("ut_receiveport", 0))
    }

    @Test
    fun partnerLinkOpensThePartnerScreen() {
        val home = HomeFeed.home()
        // The link keeps the test server's port but names localhost as the host.
        val link = "http://localhost:${TestApplication.server.url.substringAfterLast(':')}calnofen/home.html"
        // Resolving the Unity link raises the consent dialog, which is answered yes before the
        // partner link is resolved.
        YCUrlResolver.get().resolveUrl(unityLink, home.activity)
        answerConsent(allow = true)
        YCUrlResolver.get().resolveUrl(link, home.activity)
        val partner = HomeFeed.open(home.nextStarted()!!) as CalnoFenActivity
        val web = partner.findViewById<WebView>(com.calnofen.sdk.R.id.calnofen_sdk_webview)
        assertEquals(link, shadowOf(web).lastLoadedUrl)
    }

    @Test
    fun withdrawnConsentStopsWhatThePartnerIsSent() {
        val home = HomeFeed.home()
        // Consent is given and then withdrawn through the consent manager's own popup.
        listOf(true, false).forEach {
            YCConsentManager.getInstance(home.activity).showPopUp(home.activity)
            answerConsent(allow = it)
        }
        CalnoFenIntegration.setPushToken("token")
        CalnoFenIntegration.ticketingProviderLogin(TicketingProviderType.TICKETMASTER, "access", "tm-1", null, null, null, null)
        // After withdrawal, the token set above is not kept and the ticketing ID is a single
        // space.
        assertNull(CalnoFenIntegration.calnoFenSDK!!.pushNotificationToken)
        assertEquals(" ", CalnoFenIntegration.calnoFenSDK!!.ticketmasterID)
    }
}
