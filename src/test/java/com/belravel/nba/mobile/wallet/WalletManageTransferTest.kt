/*
 * Exercises the wallet screens that manage, share, accept, decline and retract payment cards, and
 * the reusable card-list fragment, against the test server. Each test signs in through
 * signedInWallet, opens a screen by deep link, by the home card or through the SDK, waits for
 * texts loaded from the server and then checks the server's state through walletCards and
 * activeCards. Transfers need two accounts: the fan starts a transfer, the friend signs in and
 * acts on it, and signing back in as the fan shows where the card ended up.
 */
package com.belravel.nba.mobile.wallet

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.belravel.nba.mobile.TestApplication
import com.belravel.nba.mobile.accounts.BelravelAccountManager
import com.belravel.nba.mobile.home.HomeFeed
import com.belravel.nba.mobile.home.cards.Card
import com.belravel.wallet.core.WalletCoreManager
import com.belravel.wallet.core.data.paymentmethod.PaymentMethods
import com.belravel.wallet.core.data.transfer.TransferRequest
import com.belravel.wallet.core.network.WalletRequestUtil
import com.belravel.wallet.deeplink.DeeplinkUtil
import com.belravel.wallet.ui.WalletSDKManager
import com.belravel.wallet.ui.R
import com.belravel.wallet.ui.activity.ExternalPaymentManagementActivity
import com.belravel.wallet.ui.activityfragment.ExternalPaymentManagementActivityFragment
import com.belravel.wallet.ui.custom.BlazersPaymentMethodsFragment
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import com.belravel.nba.mobileapp.R as AppR

@RunWith(RobolectricTestRunner::class)
class WalletManageTransferTest {

    /**
     * Asserts that some visible text contains the given one within TestApplication.waitFor, using
     * that text as the failure message.
     */
    private fun Activity.waitForText(text: String) = assertTrue(text, TestApplication.waitFor { texts().any { text in it } })

    /** The fan transfers the discount d1 to a friend, who then signs in; the friend's wallet screen. */
    private fun friendWithATransfer(): Activity {
        signedInWallet()
        // Starts the transfer of d1 as the fan straight through the request layer, without going
        // through the transfer screen.
        runBlocking { WalletRequestUtil.initiateTransfer("concessions/BRAINTREE/d1",
            TransferRequest().apply { recipientEmail = "friend@example.com"; recipientName = "Friend" }) }
        BelravelAccountManager.loginSync("friend@example.com", "Abcdef12")
        // Waits until the wallet core holds the friend's new access ticket, so the wallet loads
        // under the friend's account.
        assertTrue(TestApplication.waitFor { WalletCoreManager.instance?.authTicket == BelravelAccountManager.getCachedAccessTicket() })
        return openWalletLink("yc:/feature/WALLET").also { it.waitForText("Season ticket member") }
    }

    /** Taps the accept button of the transfer waiting last among the friend's other cards. */
    private fun Activity.openTheTransfer(): Activity {
        val list = findViewById<RecyclerView>(R.id.wallet_other_payment_method_list)
        // The incoming transfer is the last row of the other-cards list; its accept button opens
        // the accept screen, picked up as the next started activity.
        row(R.id.wallet_other_payment_method_list, list.adapter!!.itemCount - 1).findViewById<View>(R.id.wallet_accept_button).performClick()
        return HomeFeed.open(shadowOf(this).nextStartedActivity).also { it.waitForText("Accept the 20% discount") }
    }

    @Test
    fun managementChangesTheCardsUsedForPayments() {
        signedInWallet()
        val screen = openWalletLink("yc:/feature/WALLET_EXTERNAL_MANAGEMENT")
        assertEquals(ExternalPaymentManagementActivity::class.java, screen.javaClass)
        screen.waitForText("**** 5454")
        assertTrue(screen.texts().containsAll(listOf("Visa", "**** 4242", "fan@example.com", "Save")))
        // Tapping row 1 changes the selection; continuing saves it and closes the screen, after
        // which d1, c1 and c2 are the active cards.
        screen.row(R.id.wallet_external_mgmt_list_view, 1).performClick()
        screen.findViewById<View>(R.id.wallet_external_mgmt_continue_button).performClick()
        assertTrue(TestApplication.waitFor { screen.isFinishing })
        assertEquals(listOf("d1", "c1", "c2"), activeCards())
    }

    @Test
    fun aCardIsTransferredAndRetractedFromTheWalletCard() {
        signedInWallet()
        val feed = HomeFeed.home()
        // The wallet card in share state is the holder whose texts show SHARE; its transfer button
        // opens the share screen.
        val card = feed.holder(Card.TYPE_WALLET_H19) { "SHARE" in HomeFeed.texts(it.itemView) }.itemView
        card.findViewById<View>(AppR.id.card_wallet_transfer_button).performClick()
        val transfer = HomeFeed.open(feed.nextStarted()!!)
        transfer.waitForText("Share Discount")
        transfer.findViewById<EditText>(R.id.wallet_email_input).setText("friend@example.com")
        transfer.findViewById<EditText>(R.id.wallet_name_input).setText("Friend")
        // button2 submits the recipient and button1 closes the confirmation; the home card then
        // shows RETRACT with the recipient's name, and d1's metadata asks for the retract button.
        transfer.findViewById<View>(R.id.wallet_button2).performClick()
        transfer.waitForText("You’ve shared your 20% discount to Friend (friend@example.com)")
        transfer.findViewById<View>(R.id.wallet_button1).performClick()
        assertTrue(TestApplication.waitFor { HomeFeed.texts(card).containsAll(listOf("RETRACT", "Friend")) })
        assertTrue(walletCards().first { it.id == "d1" }.metaData!!.showRetractButton!!)

        // The same button now opens the retract screen; confirming and closing it puts the card
        // back in SHARE state.
        card.findViewById<View>(AppR.id.card_wallet_transfer_button).performClick()
        val retract = HomeFeed.open(feed.nextStarted()!!)
        retract.findViewById<View>(R.id.wallet_button2).performClick()
        retract.waitForText("You've successfully retracted your 20% discount!")
        retract.findViewById<View>(R.id.wallet_button1).performClick()
        assertTrue(TestApplication.waitFor { "SHARE" in HomeFeed.texts(card) })
    }

    @Test
    fun anAcceptedTransferMovesTheCard() {
        val accept = friendWithATransfer().openTheTransfer()
        accept.findViewById<View>(R.id.wallet_button2).performClick()
        accept.waitForText("You've successfully accepted your 20% discount!")
        // The friend now holds two transferable cards named A1234, and once the fan signs back in
        // d1 is gone from the fan's wallet.
        assertEquals(2, walletCards().count { it.tenderType?.metaData?.name == "A1234" && it.metaData?.showTransferButton == true })
        signedInWallet()
        assertTrue(walletCards().none { it.id == "d1" })
    }

    @Test
    fun aDeclinedTransferGoesBackToItsSender() {
        val decline = friendWithATransfer().openTheTransfer()
        // button1 asks to decline and button2 confirms it.
        decline.findViewById<View>(R.id.wallet_button1).performClick()
        decline.waitForText("Decline the 20% discount?")
        decline.findViewById<View>(R.id.wallet_button2).performClick()
        decline.waitForText("You've successfully declined your 20% discount!")
        // The friend's wallet then has four cards, and back on the fan's account d1 can be
        // transferred again.
        assertEquals(4, walletCards().size)
        signedInWallet()
        assertEquals(true, walletCards().first { it.id == "d1" }.metaData?.showTransferButton)
    }

    @Test
    fun theCustomCardListShowsTheCardsAndActivatesATappedOne() {
        signedInWallet()
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // commitNow attaches the fragment at once, so its views exist and its loading has started
        // before the waits.
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, BlazersPaymentMethodsFragment.newInstance(null)).commitNow()
        host.waitForText("**** 5454")
        assertTrue(host.texts().contains("**** 4242"))
        // Row 3 carries a QR image that arrives later, so the test waits for its drawable.
        val code = host.row(R.id.wallet_blazers_payment_method_list, 3).findViewById<ImageView>(R.id.wallet_payment_method_qr_blazers)
        assertTrue(TestApplication.waitFor { code.drawable != null })

        // Tapping row 1 makes c2 the only active card; the Mastercard text appears once the change
        // is done.
        host.row(R.id.wallet_blazers_payment_method_list, 1).performClick()
        host.waitForText("Mastercard")
        assertEquals(listOf("c2"), activeCards())
    }

    @Test
    fun transferFormAndServerRefusals() {
        signedInWallet()
        val feed = HomeFeed.home()
        WalletSDKManager.getInstance().launchTransferFlow(feed.activity, null, walletCards().first { it.id == "d1" }, null)
        val transfer = HomeFeed.open(feed.nextStarted()!!)
        // An invalid email and an empty name each get their own field message, and no transfer
        // request is sent.
        transfer.findViewById<EditText>(R.id.wallet_email_input).setText("not an email")
        transfer.findViewById<View>(R.id.wallet_button2).performClick()
        assertTrue(transfer.texts().containsAll(listOf("Enter a valid email address", "Enter the recipient's name")))
        assertTrue(TestApplication.server.requests.none { it.endsWith("/transfer") })

        // A card is not transferred to its own member: the server refuses, and the screen says why.
        transfer.findViewById<EditText>(R.id.wallet_email_input).setText("fan@example.com")
        transfer.findViewById<EditText>(R.id.wallet_name_input).setText("Me")
        transfer.findViewById<View>(R.id.wallet_button2).performClick()
        transfer.waitForText("You cannot transfer a card to yourself.")
    }

    @Test
    fun managementLinkOfTheWalletSavesAnEmptyChoiceOnlyOnceConfirmed() {
        signedInWallet()
        val feed = HomeFeed.home()
        val screen = HomeFeed.open(DeeplinkUtil.resolveIntent(feed.activity, Uri.parse("yc:/feature/WALLET_EXTERNAL_MANAGEMENT"))!!)
        screen.waitForText("**** 4242")
        // Tapping row 0 and continuing raises a confirmation dialog first; no PUT of the cards
        // goes out until its positive button is pressed, after which d1 alone is active.
        screen.row(R.id.wallet_external_mgmt_list_view, 0).performClick()
        screen.findViewById<View>(R.id.wallet_external_mgmt_continue_button).performClick()
        assertTrue(TestApplication.waitFor { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true })
        assertTrue(TestApplication.server.requests.none { it == "PUT /wallet/cards" })
        (ShadowAlertDialog.getLatestAlertDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertTrue(TestApplication.waitFor { screen.isFinishing })
        assertEquals(listOf("d1"), activeCards())
    }

    @Test
    fun managementSaysWhyTheCardsCouldNotBeListedAgain() {
        signedInWallet()
        val screen = HomeFeed.open(DeeplinkUtil.resolveIntent(HomeFeed.home().activity, Uri.parse("yc:/feature/WALLET_EXTERNAL_MANAGEMENT"))!!)
        screen.waitForText("**** 4242")
        // Signing out after the list loaded leaves the wallet core without a ticket, so asking the
        // fragment to list the cards again fails.
        BelravelAccountManager.logoutSync(null)
        assertTrue(TestApplication.waitFor { WalletCoreManager.instance?.authTicket == null })
        val management = (screen as FragmentActivity).supportFragmentManager.fragments.filterIsInstance<ExternalPaymentManagementActivityFragment>().single()
        management.getPaymentMethodList()
        assertTrue(TestApplication.waitFor { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true })
        assertEquals("Sign in to use your wallet.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString())
        // The failure shows the sign-in message in a dialog and hides the loading spinner rather
        // than leaving it up.
        assertFalse(management.requireView().findViewById<View>(R.id.wallet_base_activity_spinner_frame).isShown)
    }
}
