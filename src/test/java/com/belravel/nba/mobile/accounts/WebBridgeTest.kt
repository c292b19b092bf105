/*
 * Exercises the JavaScript bridge of the in-app web page. The test calls the bridge object
 * directly and reads the app's answer as the last javascript: URL loaded into the WebView. It
 * covers ticket and profile reads, feature launches, and tickets that the page stores after its
 * own sign-in.
 */
package com.belravel.nba.mobile.accounts

import android.app.Activity
import android.webkit.WebView
import com.belravel.common.integration.util.URLResolver
import com.belravel.loyalty.LoyaltyManager
import com.belravel.nba.mobile.TestApplication
import com.belravel.nba.mobile.home.CardListActivity
import com.belravel.nba.mobile.home.HomeFeed
import com.belravel.nba.mobile.util.urlresolver.YCUrlResolver
import com.belravel.nba.mobile.web.WebActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WebBridgeTest {

    private fun openPage(): Pair<Activity, WebView> {
        val url = TestApplication.server.url + "sso/account.html"
        // DO_NOT_LAUNCH makes the router return the intent instead of starting it, so the test
        // opens the page itself.
        val page = HomeFeed.open(YCUrlResolver.get().intentForUrl(url, RuntimeEnvironment.getApplication(), URLResolver.LaunchType.DO_NOT_LAUNCH)!!)
        return page to (page as WebActivity).webView
    }

    @Test
    fun pageGetsTheTicketAndProfileFieldsAndLaunchesAFeature() {
        val (page, webView) = openPage()
        val bridge = shadowOf(webView).getJavascriptInterface(WebActivity.JAVASCRIPT_INTERFACE) as YCNativeWebInterface
        bridge.getAppValidTicket()
        // Before sign-in, both the ticket and its expiry come back as empty strings.
        assertEquals("javascript:setHubValidTicket(\"\",\"\")", shadowOf(webView).lastLoadedUrl)

        BelravelAccountManager.loginSync("fan@example.com", "Abcdef12")
        bridge.getAppValidTicket()
        val ticket = BelravelAccountManager.getCachedAccessTicket()
        assertEquals("javascript:setHubValidTicket(\"$ticket\",\"${BelravelAccountManager.getAccessTicketExpiration()}\")", shadowOf(webView).lastLoadedUrl)
        // Field names may carry spaces after the commas. The answer is a JSON object escaped to
        // sit inside a JavaScript string, and a profile field with no value is sent as an empty
        // string.
        bridge.getProfileFields("first_name, email,nickname")
        assertEquals("javascript:setProfileFields(\"{\\\"nickname\\\":\\\"\\\",\\\"first_name\\\":\\\"Ann\\\",\\\"email\\\":\\\"fan@example.com\\\"}\")",
            shadowOf(webView).lastLoadedUrl)

        bridge.launchFeature("yc:/feature/CARD_LIST?path=cards/news.json&title=News")
        val next = shadowOf(page).nextStartedActivity
        assertEquals(CardListActivity::class.java.name, next.component!!.className)
        // A link from the page goes through the same router, here to a card list that gets its
        // path as an extra.
        assertEquals("cards/news.json", next.getStringExtra(CardListActivity.LOADING_PATH))
    }

    @Test
    fun pageStoresTicketsFromItsOwnSignIn() {
        val (_, webView) = openPage()
        val bridge = shadowOf(webView).getJavascriptInterface(WebActivity.JAVASCRIPT_INTERFACE) as YCNativeWebInterface
        val until = (System.currentTimeMillis() + 60_000).toString()
        bridge.ycSSOStoreTicket("yinz-9", true, "T9", until, "L9", until)
        assertTrue(TestApplication.waitFor { BelravelAccountManager.getCachedAccessTicket() == "T9" })
        assertEquals("yinz-9", BelravelAccountManager.getYinzId())
        // The same call also hands over the loyalty ticket, which the loyalty manager picks up.
        assertTrue(TestApplication.waitFor { LoyaltyManager.getInstance().loyaltyTicket == "L9" })

        // A decimal span is stored as its whole number of milliseconds.
        bridge.ycSSOSetState(false, "yinz-10", "$until.5", "T10")
        assertTrue(TestApplication.waitFor { BelravelAccountManager.getCachedAccessTicket() == "T10" })
        assertEquals(until, BelravelAccountManager.getAccessTicketExpiration())
    }
}
