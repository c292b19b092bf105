/*
 * Drives the loyalty screens end to end under Robolectric, and every test first signs in and waits
 * for a loyalty ticket. A screen is reached by a router link, a home-feed card tap, or a list row
 * through openRow, which climbs from a matching text to its RecyclerView item and clicks it. Each
 * result is checked against the texts on screen and against the program fetched from the backend.
 * Loads finish asynchronously, so checks that follow an action go through waitFor, which pumps the
 * main looper.
 */
package com.belravel.loyalty

import android.app.Activity
import android.app.AlertDialog
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.belravel.common.android.util.RxBus
import com.belravel.common.android.util.config.BaseConfig
import com.belravel.loyalty.achievements.AchievementDetailActivity
import com.belravel.loyalty.events.LoyaltyReportEvent
import com.belravel.loyalty.model.achievement.RequirementAction
import com.belravel.loyalty.model.program.LoyaltyHubProgram
import com.belravel.loyalty.network.LoyaltyRequestUtil
import com.belravel.nba.mobile.TestApplication
import com.belravel.nba.mobile.TestApplication.Companion.waitFor
import com.belravel.nba.mobile.accounts.BelravelAccountManager
import com.belravel.nba.mobile.home.HomeFeed
import com.belravel.nba.mobile.home.cards.Card
import com.belravel.nba.mobile.util.urlresolver.YCUrlResolver
import com.belravel.nfl.bears.R
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

/** What a test of the loyalty screens does: sign in, open a link or a row, read the answers. */
object Loyalty {
    /**
     * Loyalty calls need a separate loyalty ticket, which arrives after the account sign-in, so
     * this waits until that ticket is non-empty.
     */
    fun signIn() {
        BelravelAccountManager.loginSync("fan@example.com", "Abcdef12")
        assertTrue(waitFor { LoyaltyManager.getInstance().loyaltyTicket!!.isNotEmpty() })
    }

    /**
     * Blocks until the backend answers, so point totals show the server's state after each action;
     * the cast fails the test if another type comes back.
     */
    fun program() = runBlocking { LoyaltyRequestUtil.getLoyaltyProgram() } as LoyaltyHubProgram

    fun texts(activity: Activity) = HomeFeed.texts(activity.window.decorView)

    /** The screen that link opens, once text shows on it. */
    fun open(link: String, text: String): Activity {
        val app = RuntimeEnvironment.getApplication()
        // The application is the router's context, so the intent it starts is read back from the
        // application's shadow.
        YCUrlResolver.get().resolveUrl(link, app)
        // Waiting for the given text means the screen's load has finished before callers read it;
        // if the text never shows within waitFor's five seconds, the assertion fails.
        return HomeFeed.open(shadowOf(app).nextStartedActivity).also { screen -> assertTrue(waitFor { text in texts(screen) }) }
    }

    /** The list row that shows text. */
    fun row(activity: Activity, text: String): View {
        // Takes the first exact match in depth-first order; a text that no view shows fails the
        // test here.
        var view: View = find(activity.window.decorView, text)!!
        // Stops at the child of the RecyclerView, which is the item view that takes the row's
        // click; a text outside any list climbs past the root and fails the cast.
        while (view.parent !is RecyclerView) view = view.parent as View
        return view
    }

    /** Taps the list row that shows text and opens the screen it starts. */
    fun openRow(activity: Activity, text: String): Activity {
        row(activity, text).performClick()
        return HomeFeed.open(shadowOf(activity).nextStartedActivity)
    }

    /**
     * Compares the whole text, children in layout order, so a row reading "Team cap" matches only
     * "Team cap" and not "Team"; buttons and edit fields are TextViews too, and any other leaf
     * yields null.
     */
    fun find(view: View, text: String): View? = when (view) {
        is TextView -> view.takeIf { it.text.toString() == text }
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it), text) }
        else -> null
    }

    /**
     * The cast fails the test if no dialog has been shown yet.
     */
    fun dialog() = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog

    fun dialogText(id: Int) = dialog().findViewById<TextView>(id)?.text?.toString()
}

@RunWith(RobolectricTestRunner::class)
class LoyaltyTest {

    @Test
    fun signingInGetsATicketAndEarnEventsAreReported() {
        Loyalty.signIn()
        assertTrue(waitFor { LoyaltyManager.getInstance().getEarnOpportunities().isNotEmpty() })
        RxBus.getNamedInstance("LOYALTY_BUS").post(LoyaltyReportEvent(RequirementAction.ACTION_VIEW_GALLERY))
        RxBus.getNamedInstance("LOYALTY_BUS").post(LoyaltyReportEvent(RequirementAction.ACTION_UPDATE_PROFILE_AVATAR))
        // The two events together are expected to add 50 to the all-time total of 5400 that the
        // cards show, through a single report request.
        assertTrue(waitFor { Loyalty.program().lifetimePoints == 5450L })
        assertEquals(1, TestApplication.server.requests.count { it == "POST /loyalty/events" })

        // Started again, it reports each event once: the replaced instance no longer listens.
        LoyaltyManager.initialize(RuntimeEnvironment.getApplication(), BaseConfig.getBaseUrl(null))
        assertTrue(waitFor { LoyaltyManager.getInstance().getEarnOpportunities().isNotEmpty() })
        RxBus.getNamedInstance("LOYALTY_BUS").post(LoyaltyReportEvent(RequirementAction.ACTION_UPDATE_PROFILE_AVATAR))
        // Waiting for exactly two reports in all shows that the new instance sent one; a report
        // from the replaced instance as well would make three.
        assertTrue(waitFor { TestApplication.server.requests.count { it == "POST /loyalty/events" } == 2 })
        // Gives a late report from a stale listener time to reach the backend; a second avatar
        // report would lift the total past 5500 (5450 + 50).
        Thread.sleep(300)
        assertEquals(5500L, Loyalty.program().lifetimePoints)
    }

    @Test
    fun redeemsARewardWithPointsAndIsRefusedWithTooFew() {
        Loyalty.signIn()
        val feed = HomeFeed.home()
        // The predicate waits until the card is bound with loaded data, 1200 points to spend,
        // before the tap.
        feed.holder(Card.TYPE_LOYALTY_H27) { "1200" in HomeFeed.texts(it.itemView) }.itemView
            .findViewById<View>(com.belravel.nba.mobileapp.R.id.card_h27_container).performClick()
        val rewards = HomeFeed.open(feed.nextStarted()!!)
        assertTrue(waitFor { "Sideline pass" in Loyalty.texts(rewards) })

        val detail = Loyalty.openRow(rewards, "Sideline pass")
        // The detail's second button, then the dialog's second button, carry out the redemption,
        // and CLAIM showing on the detail marks it done.
        detail.findViewById<View>(R.id.loyalty_reward_item_button2).performClick()
        Loyalty.dialog().findViewById<View>(R.id.dialog_button2_label).performClick()
        assertTrue(waitFor { "CLAIM" in Loyalty.texts(detail) })
        val program = Loyalty.program()
        // The reward cost 1000: redeemable points fall from the 1200 the card showed to 200.
        assertEquals(200L, program.redeemablePoints)
        assertTrue(program.redeemedRewards.any { it.reward?.extraData?.title == "Sideline pass" })

        val football = Loyalty.openRow(rewards, "Signed football")
        football.findViewById<View>(R.id.loyalty_reward_item_button2).performClick()
        Loyalty.dialog().findViewById<View>(R.id.dialog_button2_label).performClick()
        // With 200 points against 5000, the same two taps end in a refusal dialog, and the balance
        // on the backend stays at 200.
        assertTrue(waitFor { Loyalty.dialogText(R.id.generic_dialog_description) == "You need 5000 points for this reward and have 200." })
        assertEquals(200L, Loyalty.program().redeemablePoints)
    }

    @Test
    fun opensARedeemedRewardAndClaimsIt() {
        Loyalty.signIn()
        // Opened with showOnlyRedeemed=true, the list is expected to hold the redeemed cap with
        // its ACCEPTED status.
        val redeemed = Loyalty.open("yc:/feature/LOYALTY_REWARDS?showOnlyRedeemed=true", "Team cap")
        assertTrue("ACCEPTED" in Loyalty.texts(redeemed))
        val detail = Loyalty.openRow(redeemed, "Team cap")
        assertTrue(Loyalty.texts(detail).containsAll(listOf("Team cap", "Pro Shop", "Show this screen at the Pro Shop.", "CLAIM", "TRANSFER")))

        detail.findViewById<View>(R.id.loyalty_reward_item_button1).performClick()
        val started = shadowOf(detail).nextStartedActivityForResult
        val claim = HomeFeed.open(started.intent)
        claim.findViewById<View>(R.id.loyalty_operation_confirm).performClick()
        assertTrue(waitFor { claim.isFinishing })
        // Robolectric does not pass a result between activities built separately, so the claim
        // screen's result code and data are handed to the detail by hand, matched through the
        // starting intent.
        shadowOf(detail).receiveResult(started.intent, shadowOf(claim).resultCode, shadowOf(claim).resultIntent)
        assertEquals(View.VISIBLE, detail.findViewById<View>(R.id.loyalty_reward_image_label).visibility)
        assertEquals(View.GONE, detail.findViewById<View>(R.id.loyalty_reward_item_button1).visibility)
    }

    @Test
    fun showsTheAuctionsAndOneAuction() {
        Loyalty.signIn()
        val auctions = Loyalty.open("yc:/feature/LOYALTY_AUCTIONS?title=Auctions", "Game-worn jersey")
        // The exact list fixes the order: the screen title, then each auction's name, price and
        // time left.
        assertEquals(listOf("Auctions", "Game-worn jersey", "2500 points", "3 Days", "Locker room tour", "4000 points", "5 Days"), Loyalty.texts(auctions))
        val auction = Loyalty.openRow(auctions, "Locker room tour")
        assertEquals(listOf("Locker room tour", "Locker room tour", "4000 points", "5 Days", "For two, after the game."), Loyalty.texts(auction))
    }

    @Test
    fun showsTheTransactions() {
        Loyalty.signIn()
        val transactions = Loyalty.open("yc:/feature/LOYALTY_TRANSACTIONS?title=Activity", "Team cap")
        assertEquals(listOf("Activity", "08/21/2027", "|", "Team cap", "400", "08/20/2027", "|", "Checked in at the stadium", "100"),
            Loyalty.texts(transactions))
    }

    @Test
    fun takesAVoucherCodeOnce() {
        Loyalty.signIn()
        val feed = HomeFeed.home()
        fun submit(code: String) = feed.holder(Card.TYPE_LOYALTY_VOUCHER_H22).itemView.run {
            findViewById<EditText>(com.belravel.nba.mobileapp.R.id.card_loyalty_voucher_input).setText(code)
            findViewById<View>(com.belravel.nba.mobileapp.R.id.card_loyalty_voucher_submit).performClick()
        }
        fun popup(title: String) = waitFor { shadowOf(Loyalty.dialog()).title == title }
        submit("")
        assertTrue(popup("Voucher code"))
        submit("bears100")
        assertTrue(popup("Voucher redeemed"))
        // Waiting for the points-to-spend card to reach 1300 (1200 + 100) shows that the voucher
        // reached the program before the second try.
        feed.holder(Card.TYPE_LOYALTY_H23) { "1300" in HomeFeed.texts(it.itemView) }
        submit("BEARS100")
        // The same code in capitals is refused as already used, so codes are expected to match
        // regardless of letter case.
        assertTrue(waitFor { shadowOf(Loyalty.dialog()).message == "This code has already been used." })
    }

    @Test
    fun eachLoyaltyCardShowsItsValues() {
        Loyalty.signIn()
        val feed = HomeFeed.home()
        val expected = mapOf(
            Card.TYPE_LOYALTY_H14 to listOf("Member since", "2019", "Gold", "2600"),
            Card.TYPE_LOYALTY_H23 to listOf("1200", "Points to spend"),
            Card.TYPE_LOYALTY_H24 to listOf("5400", "Points all time"),
            Card.TYPE_LOYALTY_H25 to listOf("Gold", "Member since", "2019", "To Platinum", "2600"),
            Card.TYPE_LOYALTY_H27 to listOf("1200", "To spend", "5400", "All time"),
            Card.TYPE_LOYALTY_ACTIVITY_H26 to listOf("08/20/2027", "|", "Checked in at the stadium", "100"),
            Card.TYPE_LOYALTY_POINT_HISTORY_H26N to listOf("08/01/2027", "|", "Season ticket bonus", "500"),
            Card.TYPE_LOYALTY_VOUCHER_ACTIVITY_H26P to listOf("07/15/2027", "|", "Voucher WELCOME", "200"),
            Card.TYPE_LOYALTY_REWARD_TRANSACTION_H26R to listOf("08/21/2027", "|", "Team cap", "400"),
            Card.TYPE_PICKS_ACTIVITY_G57 to listOf("Week 1 picks", "09/10/27"),
            Card.TYPE_LOYALTY_ACHIEVEMENT_H21 to listOf("Update your avatar", "50 points"),
        )
        // The card type is passed as the assertion message, so a failure names the card whose
        // texts differ; each lookup waits for that card's first expected text.
        expected.forEach { (type, texts) -> assertEquals(type, texts, HomeFeed.texts(feed.holder(type) { texts[0] in HomeFeed.texts(it.itemView) }.itemView)) }
        feed.holder(Card.TYPE_LOYALTY_ACHIEVEMENT_H21).itemView.findViewById<View>(com.belravel.nba.mobileapp.R.id.card_root_container).performClick()
        assertEquals(AchievementDetailActivity::class.java.name, feed.nextStarted()!!.component!!.className)
    }
}
