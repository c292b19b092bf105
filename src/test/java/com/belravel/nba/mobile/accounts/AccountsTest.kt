/*
 * Covers sign-in from two sides: through the landing screen that a gated home-feed item opens, and
 * through the account manager's stored ticket, expiry and profile. The landing test also checks
 * the screen's web links, and that a wrong password is refused without any request reaching the
 * backend.
 */
package com.belravel.nba.mobile.accounts

import android.app.AlertDialog
import android.widget.EditText
import com.belravel.nba.mobile.TestApplication
import com.belravel.nba.mobile.home.CardListActivity
import com.belravel.nba.mobile.home.HomeFeed
import com.belravel.nba.mobile.home.fragment.CardListFragment
import com.belravel.nba.mobile.web.WebActivity
import com.belravel.nfl.bears.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class AccountsTest {

    @Test
    fun signsInOnTheLandingScreenAndGoesBackToTheGatedFeature() {
        val feed = HomeFeed.home()
        // Waits until the card shows seven texts, that is, until its items have loaded, then takes
        // the row container whose children are those items.
        val row = feed.holder("F6B") { HomeFeed.texts(it.itemView).size == 7 }.itemView.findViewById<android.view.ViewGroup>(R.id.card_parent_container)
        // The sixth item's edit control is gated behind sign-in and opens the landing screen.
        row.getChildAt(5).findViewById<android.view.View>(R.id.card_top_5_edit_item_container).performClick()
        val landing = HomeFeed.open(feed.nextStarted()!!)
        // The login button can show up after the screen starts, so the test waits for it.
        TestApplication.waitFor { landing.findViewById<android.view.View>(R.id.login_button) != null }
        assertEquals("Your email", landing.findViewById<EditText>(R.id.input_email).hint)

        landing.findViewById<android.view.View>(R.id.register_button).performClick()
        assertTrue(shadowOf(landing).nextStartedActivity.getStringExtra(WebActivity.EXTRA_URL)!!.endsWith("sso/register.html"))
        landing.findViewById<android.view.View>(R.id.forgot_passwd).performClick()
        assertTrue(shadowOf(landing).nextStartedActivity.getStringExtra(WebActivity.EXTRA_URL)!!.endsWith("sso/forgot.html"))
        landing.findViewById<android.view.View>(R.id.t_and_c).performClick()
        assertEquals("Terms of use", shadowOf(landing).nextStartedActivity.getStringExtra(WebActivity.EXTRA_TITLE))

        landing.findViewById<EditText>(R.id.input_email).setText("fan@example.com")
        landing.findViewById<EditText>(R.id.input_passwd).setText("abcdef12")
        landing.findViewById<android.view.View>(R.id.login_button).performClick()
        // This password differs from the right one only in letter case; the app refuses it by
        // itself, since no sign-in request reaches the backend.
        assertEquals(landing.getString(R.string.sso_invalid_credentials), shadowOf(ShadowAlertDialog.getLatestAlertDialog() as AlertDialog).message)
        assertFalse(TestApplication.server.requests.contains("POST /sso/login"))

        landing.findViewById<EditText>(R.id.input_passwd).setText("Abcdef12")
        landing.findViewById<android.view.View>(R.id.login_button).performClick()
        // The landing screen closes itself once sign-in succeeds.
        assertTrue(TestApplication.waitFor { landing.isFinishing })
        assertTrue(BelravelAccountManager.isUserAuthenticated())
        assertEquals("Ann", BelravelAccountManager.getStoredUserProfile()["first_name"]!!.value)
        val fragment = (feed.activity as CardListActivity).supportFragmentManager.fragments.first() as CardListFragment
        // Back on the feed, the card list fragment gains child fragments once it picks up the
        // signed-in state.
        assertTrue(TestApplication.waitFor { fragment.childFragmentManager.fragments.isNotEmpty() })
    }

    @Test
    fun aTicketCountsUntilItExpires() {
        val inAnHour = (System.currentTimeMillis() + 3600_000).toString()
        // The expiry is passed as epoch milliseconds in a string, and one an hour ahead counts as
        // signed in.
        BelravelAccountManager.setYCAccountFromWebBridge("T1", inAnHour, "yinz-7", false)
        assertTrue(BelravelAccountManager.isUserAuthenticated())
        assertEquals("T1", BelravelAccountManager.getCachedAccessTicket())
        assertEquals(inAnHour, BelravelAccountManager.getAccessTicketExpiration())
        assertEquals("yinz-7", BelravelAccountManager.getYinzId())

        BelravelAccountManager.setYCAccountFromWebBridge("T2", (System.currentTimeMillis() - 1).toString(), "yinz-7", false)
        // An expiry one millisecond in the past ends the session, and the cached ticket reads back
        // empty.
        assertFalse(BelravelAccountManager.isUserAuthenticated())
        assertEquals("", BelravelAccountManager.getCachedAccessTicket())
        BelravelAccountManager.setYCAccountFromWebBridge("T3", "soon", "yinz-7", false)
        // An expiry that is not a number does not count as signed in either.
        assertFalse(BelravelAccountManager.isUserAuthenticated())

        assertTrue(BelravelAccountManager.loginSync("fan@example.com", "Abcdef12"))
        BelravelAccountManager.logoutSync(null)
        // Signing out clears the id and the stored profile as well as the session.
        assertFalse(BelravelAccountManager.isUserAuthenticated())
        assertEquals("", BelravelAccountManager.getYinzId())
        assertTrue(BelravelAccountManager.getStoredUserProfile().isEmpty())
    }
}
