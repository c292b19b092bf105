/*
 * Robolectric tests of the wallet's rules, run against the test application's local server. They
 * cover how the wallet ticket follows the signed-in account, how failures become APIError values,
 * how wallet links reach their screens, and how the SDK start reports a config that never came.
 * Each test that talks to the server first runs signedInWallet from WalletTest.kt. It then calls
 * WalletRequestUtil from the test thread or resolves a wallet link from the home feed. Results are
 * checked against the WalletCoreManager singleton, the stored preferences, ShadowLog and the
 * server's request log.
 */
package com.belravel.nba.mobile.wallet

import android.webkit.WebView
import com.belravel.nba.mobile.TestApplication
import com.belravel.nba.mobile.accounts.BelravelAccountManager
import com.belravel.nba.mobile.home.HomeFeed
import com.belravel.nba.mobile.util.urlresolver.YCUrlResolver
import com.belravel.wallet.core.WalletCoreManager
import com.belravel.wallet.core.data.paymentmethod.PaymentMethods
import com.belravel.wallet.core.data.result.APIError
import com.belravel.wallet.core.data.result.WalletErrorUtils
import com.belravel.wallet.core.network.WalletRequestUtil
import com.belravel.wallet.core.util.KEY_WALLET_TICKET
import com.belravel.wallet.core.util.WalletSDKInitListener
import com.belravel.wallet.core.util.getPreference
import com.belravel.wallet.ui.R
import com.belravel.wallet.ui.WalletSDKManager
import com.belravel.wallet.ui.util.DefaultFragmentContainerActivity
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.runBlocking
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import retrofit2.Response

@RunWith(RobolectricTestRunner::class)
class WalletRulesTest {

    /**
     * Blocks the test thread on the payment-method request. Success gives a PaymentMethods and a
     * refusal gives an APIError, which is what the tests tell apart.
     */
    private fun cards() = runBlocking { WalletRequestUtil.getPaymentMethods(null) }

    /**
     * Counts POST /ticket lines in the server's request log. Comparing the count before and after
     * a call shows whether that call asked for a ticket.
     */
    private fun ticketRequests() = TestApplication.server.requests.count { it == "POST /ticket" }

    @Test
    fun walletTicketComesFromTheSignedInAccountIsKeptRenewedWhenRefusedAndDropped() {
        signedInWallet()
        val core = WalletCoreManager.instance!!
        assertTrue(cards() is PaymentMethods)
        // The wallet ticket the first request used must be the same one that is persisted under
        // KEY_WALLET_TICKET.
        assertEquals(core.walletTicket!!, getPreference(RuntimeEnvironment.getApplication(), KEY_WALLET_TICKET))

        // A ticket that the server no longer takes is renewed once, and the request is sent again with the new one alone.
        core.saveWalletTicket("stale", System.currentTimeMillis() + 60_000)
        // The stale ticket expires a minute from now, so it still looks valid and is sent. Only
        // the server's refusal can lead to a renewal, and success with a changed ticket shows that
        // the retry used the new one.
        assertTrue(cards() is PaymentMethods)
        assertNotEquals("stale", core.walletTicket)
        // Neither the account's ticket nor the wallet's reaches the log.
        val secrets = listOf(BelravelAccountManager.getCachedAccessTicket(), core.walletTicket!!)
        // Every message ShadowLog captured is searched for either ticket as a substring, so a
        // ticket embedded anywhere in a message fails the test.
        assertTrue(ShadowLog.getLogs().none { log -> secrets.any { it in log.msg } })

        // Signing out drops the tickets; the wallet then refuses without asking for a ticket.
        BelravelAccountManager.logoutSync(null)
        // The auth ticket is polled rather than read at once after logoutSync. Asserting waitFor's
        // result makes a ticket that is never cleared fail the test.
        assertTrue(TestApplication.waitFor { core.authTicket == null })
        assertNull(core.walletTicket)
        assertEquals("", getPreference(RuntimeEnvironment.getApplication(), KEY_WALLET_TICKET))
        // This count is taken before the refused call, so the equality below shows that the
        // refusal came without asking for a ticket.
        val tickets = ticketRequests()
        val refused = cards() as APIError
        // Title, message and code are compared together as one list: a 401 with fixed texts.
        assertEquals(listOf("Not signed in", "Sign in to use your wallet.", 401), listOf(refused.mTitle, refused.mMessage, refused.mCode))
        assertEquals(tickets, ticketRequests())
    }

    @Test
    fun errorsCarryTheServersTitleAndMessageOrAGenericOne() {
        signedInWallet()
        // Deleting an id the wallet does not hold must surface the server's own 404 title and
        // message.
        val notFound = runBlocking { WalletRequestUtil.deletePaymentMethod(null, "concessions/card/c9") } as APIError
        assertEquals(listOf("Not found", "This card is not in your wallet.", 404), listOf(notFound.mTitle, notFound.mMessage, notFound.mCode))
        // A plain-text body and an empty body must both fall back to the generic title and to a
        // message that starts with the relaunch advice.
        for (body in listOf("Service unavailable", "")) {
            // The Retrofit error response is built locally, so parseError runs without the
            // network.
            val error = WalletErrorUtils.parseError(Response.error<Any>(503, body.toResponseBody()))
            assertEquals("Error", error.mTitle)
            assertTrue(error.mMessage!!.startsWith("Please relaunch the feature."))
        }
    }

    @Test
    fun walletLinksOpenTheirPagesInTheWalletContainerOnceTheWalletHasStarted() {
        signedInWallet()
        // The percent-encoded title must show decoded as the page title, next to the masked card.
        val home = openWalletLink("yc:/feature/WALLET_HOME?title=My%20wallet")
        assertEquals(DefaultFragmentContainerActivity::class.java, home.javaClass)
        assertTrue(TestApplication.waitFor { HomeFeed.texts(home.window.decorView).containsAll(listOf("My wallet", "**** 4242")) })

        val web = openWalletLink("yc:/feature/WALLET_WEBSITE?path=wallet/help.html")
        // The WebView loads asynchronously, so the test waits for a last loaded URL before
        // comparing it.
        assertTrue(TestApplication.waitFor { shadowOf(web.findViewById<WebView>(R.id.wallet_web_view)).lastLoadedUrl != null })
        // The path parameter must be appended to the server's base URL.
        assertEquals(TestApplication.server.url + "wallet/help.html", shadowOf(web.findViewById<WebView>(R.id.wallet_web_view)).lastLoadedUrl)

        // Clearing this flag makes the wallet count as not started, so a wallet link must then
        // start no screen.
        YCWalletIntegration.initialized = false
        val feed = HomeFeed.home()
        YCUrlResolver.get().resolveUrl("yc:/feature/WALLET", feed.activity)
        assertNull(feed.nextStarted())
    }

    @Test
    fun theWalletsStartReportsAConfigThatDidNotCome() {
        fun start(appID: String): String? {
            // Holds the listener's outcome where the test thread can read it. It stays null if
            // neither callback is called.
            val outcome = AtomicReference<String>()
            WalletSDKManager.initWithAppID(RuntimeEnvironment.getApplication(), appID, object : WalletSDKInitListener {
                override fun onSuccess() = outcome.set("started")
                override fun onError() = outcome.set("failed")
            })
            // The wait's result is not asserted, so a callback that never comes shows up as a null
            // return.
            TestApplication.waitFor { outcome.get() != null }
            return outcome.get()
        }
        // No server to give the config.
        TestApplication.server.stop()
        // With the server stopped the config cannot be fetched, so the start must end in onError.
        assertEquals("failed", start("BEARS"))
    }
}
