/*
 * Robolectric tests of the wallet screens and of the home feed's wallet card, plus top-level
 * helpers that WalletRulesTest also uses. A test signs in with signedInWallet and opens a wallet
 * link through YCUrlResolver from the home feed. It then works the activity's views and
 * confirmation dialogs and checks the result against the server's request log and the server's own
 * card list from walletCards. The helpers poll with TestApplication.waitFor and assert its result,
 * so a view or state that never arrives fails the test. signedInWallet has to run first, because
 * the other helpers expect a started wallet and a signed-in member.
 */
package com.belravel.nba.mobile.wallet

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.belravel.nba.mobile.TestApplication
import com.belravel.nba.mobile.accounts.BelravelAccountManager
import com.belravel.nba.mobile.home.HomeFeed
import com.belravel.nba.mobile.home.cards.Card
import com.belravel.nba.mobile.util.urlresolver.YCUrlResolver
import com.belravel.wallet.core.WalletCoreManager
import com.belravel.wallet.core.data.paymentmethod.PaymentMethod
import com.belravel.wallet.core.data.paymentmethod.PaymentMethodMetaData
import com.belravel.wallet.core.data.paymentmethod.PaymentMethods
import com.belravel.wallet.core.data.tendertype.TenderTypeObject
import com.belravel.wallet.core.network.WalletRequestUtil
import com.belravel.wallet.ui.R
import com.belravel.wallet.ui.WalletSDKManager
import com.belravel.wallet.ui.activity.ExternalPaymentManagementActivity
import com.belravel.wallet.ui.activity.WalletTransactionsActivity
import com.belravel.wallet.ui.adapter.PaymentMethodLargeViewHolder
import com.belravel.wallet.ui.custom.PaymentMethodSmallViewHolder
import com.belravel.wallet.ui.custom.PaymentMethodLargeViewHolder as CustomLargeViewHolder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import java.time.Duration
import kotlinx.coroutines.runBlocking
import com.belravel.nba.mobileapp.R as AppR

/**
 * Signs the fan in and waits until the wallet has started (its analytics join last) with the fan's
 * ticket; then empties the wallet card's cache, which the app keeps for the process.
 */
fun signedInWallet() {
    // The sign-in is synchronous, but the wallet starts afterwards, so readiness is polled below.
    BelravelAccountManager.loginSync("fan@example.com", "Abcdef12")
    // Both conditions must hold: the analytics callback is set, and the core carries exactly the
    // account's cached access ticket.
    assertTrue(TestApplication.waitFor {
        WalletSDKManager.getInstance().analyticsCallback != null &&
            WalletCoreManager.instance?.authTicket == BelravelAccountManager.getCachedAccessTicket()
    })
    // The card's singleton cache outlives a test, so config, cards and code are cleared to keep
    // one test's data out of the next.
    RedesignCardWalletData.instance.apply { walletConfig = null; paymentMethods = null; walletCode = null }
}

/** Opens a wallet link from the home screen and returns the screen it starts. */
fun openWalletLink(link: String): Activity {
    val feed = HomeFeed.home()
    YCUrlResolver.get().resolveUrl(link, feed.activity)
    // nextStarted gives the intent the home activity started, and the !! fails the test when the
    // link started nothing. HomeFeed.open then builds that screen.
    return HomeFeed.open(feed.nextStarted()!!)
}

fun Activity.texts() = HomeFeed.texts(window.decorView)

/**
 * The awaited text doubles as the assertion message, so a failure names the text that never
 * appeared.
 */
fun Activity.waitForText(text: String) = assertTrue(text, TestApplication.waitFor { text in texts() })

/** Row [position] of the list [list], once the list has laid it out. */
fun Activity.row(list: Int, position: Int): View {
    val rows = findViewById<RecyclerView>(list)
    // A RecyclerView has no holder for a position until it lays that row out, so the lookup is
    // polled and then repeated for the result.
    assertTrue(TestApplication.waitFor { rows.findViewHolderForAdapterPosition(position) != null })
    return rows.findViewHolderForAdapterPosition(position)!!.itemView
}

/** The signed-in member's cards as the wallet server has them, and the ids of the active ones. */
fun walletCards() = (runBlocking { WalletRequestUtil.getPaymentMethods(null) } as PaymentMethods).paymentMethods!!

/**
 * Ids of the active cards, kept in the order the server returns them, because tests compare them
 * as lists.
 */
fun activeCards() = walletCards().filter { it.isActive }.map { it.id }

@RunWith(RobolectricTestRunner::class)
class WalletTest {

    /**
     * Presses the positive button of the most recent AlertDialog, the confirmation that card
     * actions open. The cast needs the framework AlertDialog.
     */
    private fun confirm() = (ShadowAlertDialog.getLatestAlertDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()

    @Test
    fun walletLinkShowsTheCodeAndTheCards() {
        signedInWallet()
        val wallet = openWalletLink("yc:/feature/WALLET")
        wallet.waitForText("**** 4242")
        // The QR drawable is set some time after the screen opens, so it is awaited before the
        // texts are checked.
        assertTrue(TestApplication.waitFor { wallet.findViewById<ImageView>(R.id.wallet_qr_code_view)?.drawable != null })
        val code = wallet.findViewById<ImageView>(R.id.wallet_qr_code_view)
        assertTrue(wallet.texts().containsAll(listOf("Show this code to pay", "Active cards", "Visa", "EXP. 12/29", "Other cards", "fan@example.com")))

        // The current drawable and the count of code requests are kept so that a refresh can be
        // detected.
        val first = code.drawable
        val codes = TestApplication.server.requests.count { it == "GET /wallet/code" }
        // Advances the main looper's clock by 30 seconds and runs the delayed tasks due in that
        // span, with no real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30))
        // This is an identity comparison: a new drawable object must replace the old one. At least
        // one more GET /wallet/code must also have been sent.
        assertTrue(TestApplication.waitFor { code.drawable !== first })
        assertTrue(TestApplication.server.requests.count { it == "GET /wallet/code" } > codes)
    }

    @Test
    fun activatingCardsKeepsWithinTheMaximum() {
        signedInWallet()
        val wallet = openWalletLink("yc:/feature/WALLET")
        wallet.waitForText("fan@example.com")
        // Tapping the first row of other cards must show the card ending 5454 before that row's
        // button is pressed.
        wallet.row(R.id.wallet_other_payment_method_list, 0).performClick()
        wallet.waitForText("**** 5454")
        wallet.row(R.id.wallet_other_payment_method_list, 0).findViewById<View>(R.id.wallet_deactivate_button).performClick()
        confirm()
        // Counts adapter items, not laid-out rows. After confirming, three cards are active, in
        // server order d1, c1, c2.
        assertTrue(TestApplication.waitFor { wallet.count(R.id.wallet_active_payment_method_list) == 3 })
        assertEquals(listOf("d1", "c1", "c2"), activeCards())

        // A third card past maxCardsAllowed (2) turns the first active one off.
        wallet.row(R.id.wallet_other_payment_method_list, 0).findViewById<View>(R.id.wallet_deactivate_button).performClick()
        confirm()
        // Waits until two PUT /wallet/cards requests have been logged in all before the lists are
        // read.
        assertTrue(TestApplication.waitFor { TestApplication.server.requests.count { it == "PUT /wallet/cards" } == 2 })
        assertTrue(TestApplication.waitFor { wallet.count(R.id.wallet_other_payment_method_list) == 1 })
        // The active cards d1, c1, c2 become d1, c2, p1, with c1 turned off, and one card is left
        // among the others.
        assertEquals(listOf("d1", "c2", "p1"), activeCards())
    }

    @Test
    fun recycledCardRowsBindUnknownOrMissingTenderTypesAndHideActivateButtonsNotAskedFor() {
        val context = RuntimeEnvironment.getApplication()
        // Each row is inflated against a throwaway FrameLayout without attaching, so it gets
        // layout params but no parent.
        fun row(layout: Int) = LayoutInflater.from(context).inflate(layout, FrameLayout(context), false)
        val large = row(R.layout.wallet_item_payment_method_expanded)
        val custom = row(R.layout.wallet_item_payment_method_expanded_blazers)
        // Function references to bind for two large holders and one small holder. Each holder is
        // reused for every card, as a recycled row would be.
        val binds = listOf(PaymentMethodLargeViewHolder(large, null)::bind, CustomLargeViewHolder(custom, null)::bind,
            PaymentMethodSmallViewHolder(row(R.layout.wallet_item_payment_method_collapsed), null)::bind)
        // The first card is active, of type OPENLOOP, and asks for its activate button, so the
        // buttons are in play before the rebind.
        val active = PaymentMethod().apply { isActive = true; tenderType = TenderTypeObject().apply { type = "OPENLOOP" }
            metaData = PaymentMethodMetaData().apply { showActivateButton = true } }
        // Each holder is rebound with a GIFT_CARD tender type and then with no tender type at all,
        // and either bind must not throw.
        for (card in listOf(PaymentMethod().apply { tenderType = TenderTypeObject().apply { type = "GIFT_CARD" } }, PaymentMethod())) {
            binds.forEach { it(active); it(card) }
            // After each rebind, neither large layout may still show its activate or deactivate
            // button. The small row is only checked for binding without error.
            for (view in listOf(large, custom)) for (button in listOf(R.id.wallet_activate_button, R.id.wallet_deactivate_button))
                assertEquals(View.GONE, view.findViewById<View>(button).visibility)
        }
    }

    private fun Activity.count(list: Int) = findViewById<RecyclerView>(list).adapter!!.itemCount

    @Test
    fun deletingACardRemovesItFromTheWallet() {
        signedInWallet()
        val wallet = openWalletLink("yc:/feature/WALLET")
        wallet.waitForText("**** 4242")
        // Position 1 of the active list is expected to be the card ending 4242, whose delete goes
        // to concessions/card/c1.
        wallet.row(R.id.wallet_active_payment_method_list, 1).findViewById<View>(R.id.wallet_delete_button).performClick()
        confirm()
        assertTrue(TestApplication.waitFor { "**** 4242" !in wallet.texts() })
        assertTrue(TestApplication.server.requests.contains("DELETE /wallet/concessions/card/c1"))
        // The wallet is reopened and the member's email awaited as a sign it has loaded. This
        // shows the card is gone on the server too, not only from the old list.
        assertFalse("**** 4242" in openWalletLink("yc:/feature/WALLET").also { it.waitForText("fan@example.com") }.texts())
    }

    @Test
    fun transactionsLinkListsTheTransactionsAndTheirItems() {
        signedInWallet()
        val transactions = openWalletLink("yc:/feature/WALLET_TRANSACTIONS")
        assertEquals(WalletTransactionsActivity::class.java, transactions.javaClass)
        transactions.waitForText("Concessions, section 112")
        assertTrue(transactions.texts().containsAll(listOf("Transactions", "Team store", "$45.00", "$18.50")))
        val list = transactions.findViewById<android.view.ViewGroup>(R.id.wallet_transactions_list)
        // getChildAt counts laid-out child views, so index 1 is the second row shown. Tapping it
        // must show that transaction's items.
        list.getChildAt(1).performClick()
        transactions.waitForText("Hot dog")
        assertTrue(transactions.texts().containsAll(listOf("x2", "$12.00", "Soda")))
    }

    @Test
    fun walletCardShowsTheCodeDiscountAndActiveCard() {
        signedInWallet()
        val feed = HomeFeed.home()
        // The feed holder of card type TYPE_WALLET_H19 whose texts include the card ending 4242.
        val card = feed.holder(Card.TYPE_WALLET_H19) { HomeFeed.texts(it.itemView).contains("**** 4242") }.itemView
        val code = card.findViewById<ImageView>(AppR.id.card_wallet_code_image)
        assertTrue(TestApplication.waitFor { code.drawable != null })
        assertTrue(HomeFeed.texts(card).containsAll(listOf("20%", "ID: A1234", "SHARE", "EXP. 12/29", "Show this code at any stand to pay")))

        val codes = TestApplication.server.requests.count { it == "GET /wallet/code" }
        card.findViewById<View>(AppR.id.card_wallet_refresh_button).performClick()
        // The refresh button must send exactly one more code request.
        assertTrue(TestApplication.waitFor { TestApplication.server.requests.count { it == "GET /wallet/code" } == codes + 1 })
        card.findViewById<View>(AppR.id.card_wallet_transactions_button).performClick()
        // Each button is checked by the class its started intent names, without opening that
        // screen.
        assertEquals(WalletTransactionsActivity::class.java.name, feed.nextStarted()!!.component!!.className)
        card.findViewById<View>(AppR.id.card_wallet_delink_button).performClick()
        assertEquals(ExternalPaymentManagementActivity::class.java.name, feed.nextStarted()!!.component!!.className)
    }
}
