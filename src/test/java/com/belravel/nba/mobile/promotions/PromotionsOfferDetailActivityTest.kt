/*
 * Checks the promotion offer detail screen with an offer read from the test server's JSON. It
 * checks the screen's texts, copying the code to the clipboard with a toast, the filled button's
 * colour and the link it opens, and that a null offer extra leaves the analytics string null. Gson
 * parses the JSON into the Promotion model, which is passed as the intent extra.
 */
package com.belravel.nba.mobile.promotions

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.drawable.GradientDrawable
import android.view.View
import com.belravel.nba.mobile.TestApplication.Companion.server
import com.belravel.nba.mobile.home.HomeFeed
import com.belravel.nba.mobile.promotions.model.promotion.Promotion
import com.belravel.nba.mobile.web.WebActivity
import com.belravel.nfl.bears.R
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class PromotionsOfferDetailActivityTest {

    @Test
    fun anOfferShowsItsCodeToCopyAndItsButtonsFollowTheirLinks() {
        val app = RuntimeEnvironment.getApplication()
        // Reading the offer from the test server gives it the same base URL that the shop link
        // below is checked against.
        val offer = Gson().fromJson(URL(server.url + "promotions/season_ticket.json").readText(), Promotion::class.java)
        val intent = Intent(app, PromotionsOfferDetailActivity::class.java).putExtra(PromotionsOfferDetailActivity.PARAM_OFFER, offer)
        val activity = Robolectric.buildActivity(PromotionsOfferDetailActivity::class.java, intent).setup().get()
        // texts covers the whole window, so the title bar's texts follow the offer's.
        assertEquals(listOf("20% off at the team shop", "BEARS20", "Expires Dec 31, 2030 | In store and online", "Shop now", "Messages", "Share"),
            HomeFeed.texts(activity.window.decorView))
        assertTrue(activity.findViewById<View>(R.id.promotion_offer_code).isShown)

        // Tapping the code container copies the code and shows a toast naming it.
        activity.findViewById<View>(R.id.promotions_offer_text_code_container).performClick()
        val clipboard = app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("BEARS20", clipboard.primaryClip!!.getItemAt(0).text)
        assertEquals("BEARS20 copied to clipboard", ShadowToast.getTextOfLatestToast())

        val buttons = activity.findViewById<android.view.ViewGroup>(R.id.promotion_offer_button_container)
        // the filled button keeps its fill when the outlined one clears its own
        assertEquals(activity.getColor(R.color.cards_tint_primary_color), (buttons.getChildAt(0).background as GradientDrawable).color!!.defaultColor)
        buttons.getChildAt(0).performClick()
        val shop = shadowOf(activity).nextStartedActivity
        assertEquals(WebActivity::class.java.name, shop.component!!.className)
        // The shop link resolves against the test server's base URL and opens in the web screen.
        assertEquals(server.url + "promotions/shop.html", shop.getStringExtra(WebActivity.EXTRA_URL))
    }

    @Test
    fun anOfferExtraThatIsNullShowsAnEmptyPage() {
        val intent = Intent(RuntimeEnvironment.getApplication(), PromotionsOfferDetailActivity::class.java)
            .putExtra(PromotionsOfferDetailActivity.PARAM_OFFER, null as Promotion?)
        // With a null extra, the activity still goes through setup and leaves its analytics string
        // null.
        assertNull(Robolectric.buildActivity(PromotionsOfferDetailActivity::class.java, intent).setup().get().analyticsMinorString)
    }
}
