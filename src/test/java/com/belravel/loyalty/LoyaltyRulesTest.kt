/*
 * Robolectric tests of loyalty rules as seen through the UI: price formatting, how the rewards
 * list is featured and grouped, whether a rebound row keeps anything of its last reward, and what
 * the scarf reward needs before redeeming spends points. The Loyalty and HomeFeed helpers sign in,
 * open feature URLs and read the texts of a view.
 */
package com.belravel.loyalty

import android.app.Activity
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.belravel.loyalty.auctions.AuctionDetailActivity
import com.belravel.loyalty.auctions.AuctionItemViewHolder
import com.belravel.loyalty.model.rewards.RedeemedReward
import com.belravel.loyalty.model.rewards.Reward
import com.belravel.loyalty.rewards.RedeemedRewardViewHolder
import com.belravel.loyalty.rewards.RewardChildViewHolder
import com.belravel.loyalty.rewards.RewardItemViewHolder
import com.belravel.nba.mobile.TestApplication.Companion.waitFor
import com.belravel.nba.mobile.home.HomeFeed
import com.belravel.nfl.bears.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class LoyaltyRulesTest {

    @Test
    fun pricesAreInPointsOrInTheRewardsCurrency() {
        // A valid code gives a symbol and two decimals; zero is shown as a bare "0.00", and an
        // unknown code gives an empty string.
        assertEquals("$12.50", getAmountByLocale(12.5, "USD"))
        assertEquals("0.00", getAmountByLocale(0.0, "USD"))
        assertEquals("", getAmountByLocale(5.0, "NOT A CODE"))
    }

    @Test
    fun rewardsAreFeaturedThenGroupedByEventDateAndCategory() {
        Loyalty.signIn()
        val rewards = Loyalty.open("yc:/feature/LOYALTY_REWARDS", "Game ball")
        fun list(id: Int) = HomeFeed.texts(rewards.findViewById(id))
        assertEquals(listOf("Sideline pass", "1000 points", "Signed football", "5000 points"), list(R.id.loyalty_featured_item_list))
        // Each event date heads its categories, and each category its rewards. A reward shows its
        // name and its price in points or currency, plus lines such as "Limited stock" or an
        // auction's time left.
        assertEquals(listOf("Sep 12 · Packers at Bears", "Experiences", "Sideline pass", "1000 points", "Parking pass", "$25.00",
            "Merchandise", "Team scarf", "300 points", "Limited stock",
            "Sep 19 · Vikings at Bears", "Merchandise", "Signed football", "5000 points", "AUCTION", "Game ball", "1500 points", "2 Days",
            "Game program", "100 points"),
            list(R.id.loyalty_reward_collapsible_item_list))
        // A tap on an auction reward opens AuctionDetailActivity.
        assertEquals(AuctionDetailActivity::class.java, Loyalty.openRow(rewards, "Game ball").javaClass)

        Loyalty.row(rewards, "Sep 12 · Packers at Bears").performClick()
        // Tapping the first date collapses it, so the second date moves up to just below it.
        assertTrue(waitFor { list(R.id.loyalty_reward_collapsible_item_list).indexOf("Sep 19 · Vikings at Bears") == 1 })
    }

    @Test
    fun aRecycledRowShowsNothingOfItsLastReward() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val list = LinearLayout(activity).also { activity.setContentView(it) }
        val bid = Reward().apply { category = "AUCTION"; currentBid = 1500; timeLeft = 172800000 }
        val none = Reward().apply { category = "AUCTION" }
        // For one holder type, a row bound twice must read the same as a fresh row bound once to
        // the empty auction, and must have lost its image. The first bind is to an auction with a
        // bid, with an image then set; the second is to an empty auction.
        fun <H : RecyclerView.ViewHolder> check(layout: Int, image: Int, make: (View) -> H, bind: H.(Reward, Boolean) -> Unit) {
            // Two holders from the same layout, both added to the activity's list.
            val (old, fresh) = List(2) { make(LayoutInflater.from(activity).inflate(layout, list, false).also(list::addView)) }
            old.bind(bid, true)
            // A drawable is set by hand, so the check below shows that binding clears it.
            old.itemView.findViewById<ImageView>(image).setImageDrawable(ColorDrawable(0))
            old.bind(none, false)
            fresh.bind(none, false)
            assertEquals(HomeFeed.texts(fresh.itemView), HomeFeed.texts(old.itemView))
            assertNull(old.itemView.findViewById<ImageView>(image).drawable)
        }
        val image = com.belravel.nba.mobileapp.R.id.loyalty_reward_image
        check(R.layout.loyalty_reward_item, image, { RewardItemViewHolder(it, null) }) { r, _ -> bind(r) }
        check(R.layout.loyalty_reward_item, image, { RewardChildViewHolder(it, null) }) { r, _ -> bind(r) }
        // The Boolean becomes isRetractable: true on the first bind, false on the rebind.
        check(R.layout.loyalty_reward_item, image, { RedeemedRewardViewHolder(it, null) }) { r, transferred ->
            bind(RedeemedReward().apply { reward = r; isRetractable = transferred; isClaimable = true })
        }
        check(R.layout.loyalty_auction_item, com.belravel.nba.mobileapp.R.id.loyalty_auction_image, { AuctionItemViewHolder(it, null) }) { r, _ -> bind(r) }
    }

    @Test
    fun quantityTermsAndPickupLocationGateTheRedeemAndSetItsPrice() {
        Loyalty.signIn()
        val scarf = Loyalty.openRow(Loyalty.open("yc:/feature/LOYALTY_REWARDS", "Team scarf"), "Team scarf")
        val quantities = scarf.findViewById<ViewGroup>(R.id.loyalty_reward_item_selector_category)
        // Four fixed quantities and a "+" chip for a custom quantity.
        assertEquals(listOf("1", "2", "3", "4", "+"), HomeFeed.texts(quantities))
        val redeem = scarf.findViewById<View>(R.id.loyalty_reward_item_button2)
        redeem.performClick()
        // With the terms box unchecked, redeem shows no dialog.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() == null)

        scarf.findViewById<View>(R.id.terms_checkbox).performClick()
        redeem.performClick()
        // Terms alone aren't enough: no location has been chosen yet.
        assertEquals("Please select location and/or quantity", Loyalty.dialogText(R.id.generic_dialog_description))

        val more = quantities.getChildAt(4) as TextView
        more.performClick()
        val input = Loyalty.dialog().findViewById<EditText>(R.id.custom_dialog_add_input)
        // Custom quantities must be from 1 to 10: 11 gets the range message, while 3 is accepted
        // and then shown on the "+" chip.
        input.setText("11")
        Loyalty.dialog().findViewById<View>(R.id.dialog_button2_label).performClick()
        assertEquals("Enter a number between 1 - 10.", Loyalty.dialogText(R.id.dialog_validate_add))
        input.setText("3")
        Loyalty.dialog().findViewById<View>(R.id.dialog_button2_label).performClick()
        assertEquals("3", more.text.toString())

        val locations = scarf.findViewById<RadioGroup>(R.id.loyalty_reward_item_filter_category)
        locations.getChildAt(1).performClick()
        redeem.performClick()
        assertTrue(Loyalty.dialogText(R.id.generic_dialog_description)!!
            .startsWith("You are about to spend 900 points for a Team scarf to be picked up at Gate 4."))
        Loyalty.dialog().findViewById<View>(R.id.dialog_button2_label).performClick()
        // Confirming the redeem leaves 300 redeemable points.
        assertTrue(waitFor { Loyalty.program().redeemablePoints == 300L })
    }
}
