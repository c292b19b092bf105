/*
 * Checks how single home-feed cards bind and react: the ad card, the ticking countdown, holders
 * bound again with a second item, and the headline game card in its preview, live and final
 * states. Holders come from HomeFeed, either from the loaded feed once their texts match or
 * freshly made and bound by the test. Taps are checked through the intents they start.
 */
package com.belravel.nba.mobile.home

import android.view.View
import android.widget.TextView
import com.belravel.loyalty.model.program.LoyaltyHubProgram
import com.belravel.loyalty.model.program.LoyaltyHubTier
import com.belravel.nba.mobile.home.cards.Card
import com.belravel.nba.mobile.home.cards.ShadowCard
import com.belravel.nba.mobile.util.urlresolver.YCUrlResolver
import com.belravel.nba.mobile.waivers.model.account.Account
import com.belravel.nba.mobile.waivers.model.waivers.AccountWaiver
import com.belravel.nba.mobile.waivers.model.waivers.Waiver
import com.belravel.nba.mobile.wallet.RedesignCardWalletData
import com.belravel.nba.mobile.web.WebActivity
import com.belravel.nba.mobileapp.R
import com.belravel.wallet.core.data.code.Code
import com.belravel.wallet.core.data.config.Configuration
import com.belravel.wallet.core.data.paymentmethod.PaymentMethod
import com.belravel.wallet.core.data.paymentmethod.PaymentMethods
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class CardsTest {

    /**
     * Reads a TextView's text by id; an id the view lacks fails the test.
     */
    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun adCardShowsItsImageAndOpensItsClickthrough() {
        val feed = HomeFeed.home()
        val card = feed.holder(Card.TYPE_INLINE_AD_G1).itemView
        assertEquals(View.VISIBLE, card.findViewById<View>(R.id.ad_image).visibility)
        // The image form is expected, with the ad view container hidden.
        assertEquals(View.GONE, card.findViewById<View>(R.id.ad_view_container).visibility)
        card.performClick()
        val intent = feed.nextStarted()!!
        assertEquals(CardListActivity::class.java.name, intent.component!!.className)
        assertEquals("Team shop", intent.getStringExtra(CardListActivity.ACTIVITY_TITLE))
    }

    @Test
    fun countdownCardCountsDownToItsTime() {
        val card = HomeFeed.home().holder(Card.TYPE_COUNTDOWN_E23).itemView
        // Converts the four fields to seconds: 1 day, 2 hours, 3 minutes and 4 seconds give 86400
        // + 7200 + 180 + 4 = 93784.
        fun left() = card.text(R.id.card_countdown_day_value).toLong() * 86400 + card.text(R.id.card_countdown_hour_value).toLong() * 3600 +
            card.text(R.id.card_countdown_minute_value).toLong() * 60 + card.text(R.id.card_countdown_second_value).toLong()
        assertEquals("Season opener", card.text(R.id.card_countdown_sponsor_label))
        val before = left()
        val expected = (java.time.Instant.parse("2027-09-12T17:00:00Z").toEpochMilli() - System.currentTimeMillis()) / 1000
        // Time passes between the card computing its value and this line, and both truncate to
        // whole seconds, so the card may read a few seconds under or one over.
        assertTrue(before in expected - 5..expected + 1)
        // Moving the looper clock on by three seconds runs the card's ticks without real waiting;
        // a drop of 2 to 4 allows for where the tick boundaries fall.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS)
        assertTrue(before - left() in 2..4)
    }

    @Test
    fun aHolderBoundAgainShowsOnlyTheNewCard() {
        val feed = HomeFeed.home()
        // Makes a new holder of the type and binds each item to it in turn, so only the last item
        // should show.
        fun bound(type: String, vararg items: Any?) = feed.fresh(type).apply { items.forEach { bind(ShadowCard().also { c -> c.type = type; c.item = it }) } }.itemView

        // A past time and no label: the earlier card's countdown stops and its label goes.
        val countdown = feed.fresh(Card.TYPE_COUNTDOWN_E23)
        countdown.bind(feed.card(Card.TYPE_COUNTDOWN_E23))
        countdown.bind(ShadowCard().apply { type = Card.TYPE_COUNTDOWN_E23; additionalCardData["CountdownTime"] = "2020-01-01T00:00:00Z" })
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
        // Two seconds on, the days still read 0, so the first card's timer no longer writes to
        // these views.
        assertEquals("0", countdown.itemView.text(R.id.card_countdown_day_value))
        assertEquals(View.GONE, countdown.itemView.findViewById<View>(R.id.card_countdown_sponsor_label).visibility)

        val gold = LoyaltyHubTier().apply { id = "gold"; displayLabel = "Gold" }
        // The membership reads GOLD and the tier id gold, so the card is expected to match them
        // regardless of letter case.
        val tier = bound(Card.TYPE_LOYALTY_H25, LoyaltyHubProgram(), LoyaltyHubProgram().apply { tierMemberships = listOf("GOLD"); tiers = listOf(gold) })
        assertEquals(View.VISIBLE, tier.findViewById<View>(R.id.card_h25_linearLayout2).visibility)

        fun waiver(signed: Boolean) = AccountWaiver().apply { account = Account().apply { isSigned = signed }; waiver = Waiver() }
        // After an unsigned and then a signed waiver are bound, a tap starts nothing.
        bound(Card.TYPE_WAIVERS_H20, waiver(false), waiver(true)).findViewById<View>(R.id.waivers_item_container).performClick()
        assertNull(feed.nextStarted())

        // An active card with no tender type shows no card number.
        val wallet = RedesignCardWalletData.instance
        // The wallet data is a shared instance, so the finally block clears what was set here
        // before other tests run.
        try {
            wallet.walletConfig = Gson().fromJson("{\"rootCode\": {\"codePath\": \"wallet/code\"}}", Configuration::class.java)
            wallet.walletCode = Code()
            wallet.paymentMethods = PaymentMethods(listOf(PaymentMethod().apply { isActive = true }))
            val card = feed.fresh(Card.TYPE_WALLET_H19).apply { bind(feed.card(Card.TYPE_WALLET_H19)) }.itemView
            assertEquals(View.VISIBLE, card.findViewById<View>(R.id.card_wallet_payment_container).visibility)
        } finally {
            wallet.apply { walletConfig = null; paymentMethods = null; walletCode = null }
        }
    }

    @Test
    fun headlineCardShowsPreviewLiveAndFinalWithItsButtons() {
        val feed = HomeFeed.home()
        val preview = feed.holder(Card.TYPE_HEADLINE_BOX_SCORE) { HomeFeed.texts(it.itemView).contains("NEXT GAME") }.itemView
        assertEquals(View.VISIBLE, preview.findViewById<View>(R.id.headline_box_score_redesign_countdown_clock).visibility)
        assertEquals(View.GONE, preview.findViewById<View>(R.id.headline_box_score_redesign_live_final_state_container).visibility)
        val buttons = preview.findViewById<android.view.ViewGroup>(R.id.headline_box_score_redesign_buttons_container)
        // The preview game has two buttons: the second opens a web page, the first a card list
        // titled Tickets.
        assertEquals(2, buttons.childCount)
        buttons.getChildAt(1).performClick()
        assertEquals(WebActivity::class.java.name, feed.nextStarted()!!.component!!.className)
        buttons.getChildAt(0).performClick()
        assertEquals("Tickets", feed.nextStarted()!!.getStringExtra(CardListActivity.ACTIVITY_TITLE))

        // The schedule feed holds the live game and the final game; it is opened through the
        // router and wrapped in HomeFeed for the same lookups.
        YCUrlResolver.get().resolveUrl("yc:/feature/CARD_LIST?path=cards/schedule.json", feed.activity)
        val games = HomeFeed(HomeFeed.open(feed.nextStarted()!!))
        val live = games.holder(Card.TYPE_HEADLINE_BOX_SCORE, 0) { HomeFeed.texts(it.itemView).contains("Q3") }.itemView
        assertEquals(listOf("10", "17"), listOf(live.text(R.id.headline_box_score_redesign_live_final_state_away_team_score),
            live.text(R.id.headline_box_score_redesign_live_final_state_home_team_score)))
        assertEquals(View.VISIBLE, live.findViewById<View>(R.id.headline_box_score_redesign_home_team_possession).visibility)
        // Three timeout markers are expected for the home team.
        assertEquals(3, live.findViewById<android.view.ViewGroup>(R.id.headline_box_score_redesign_home_team_timeouts).childCount)
        assertEquals(View.GONE, live.findViewById<View>(R.id.headline_box_score_redesign_live_final_state_final_text).visibility)
        val final = games.holder(Card.TYPE_HEADLINE_BOX_SCORE, 1) { HomeFeed.texts(it.itemView).contains("FINAL") }.itemView
        assertEquals(View.GONE, final.findViewById<View>(R.id.headline_box_score_redesign_live_final_state_quarter).visibility)
        assertEquals("Highlights", final.findViewById<android.view.ViewGroup>(R.id.headline_box_score_redesign_buttons_container)
            .getChildAt(0).findViewById<TextView>(R.id.headline_box_score_redesign_button_text).text)

        // A holder that showed the live game, bound again to the preview, shows no scores or timeouts.
        val again = games.fresh(Card.TYPE_HEADLINE_BOX_SCORE).apply { bind(games.card(Card.TYPE_HEADLINE_BOX_SCORE)); bind(feed.card(Card.TYPE_HEADLINE_BOX_SCORE)) }.itemView
        assertEquals(listOf(View.GONE, View.GONE), listOf(R.id.headline_box_score_redesign_live_final_state_container,
            R.id.headline_box_score_redesign_home_team_timeouts).map { again.findViewById<View>(it).visibility })
    }
}
