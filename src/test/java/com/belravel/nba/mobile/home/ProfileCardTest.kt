/*
 * Drives the profile card of the home feed through Robolectric: its welcome and buttons before and
 * after sign-in, rebinding one holder with different card data, and replacing the avatar with a
 * picked image. Each test reaches the card through the profile extension, which waits until the
 * bound card shows a given welcome text, so the assertions run against the bind for the current
 * account and not an earlier one. Sign-in goes through the account manager synchronously, either
 * before the feed is built or between two lookups of the card.
 */
package com.belravel.nba.mobile.home

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import android.widget.TextView
import com.belravel.nba.mobile.TestApplication
import com.belravel.nba.mobile.accounts.BelravelAccountManager
import com.belravel.nba.mobile.home.cards.Card
import com.belravel.nba.mobile.home.cards.ShadowCard
import com.belravel.nba.mobile.web.WebActivity
import com.belravel.nba.mobileapp.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ProfileCardTest {

    /**
     * Waits for the first profile card holder whose visible texts include the given text, then
     * returns its view. Matching on text lets the same call wait for a rebind after sign-in, while
     * the holder found earlier may still show the old welcome.
     */
    private fun HomeFeed.profile(text: String) = holder(Card.TYPE_SSO_PROFILE_H15) { text in HomeFeed.texts(it.itemView) }.itemView

    @Test
    fun showsTheWelcomeAndButtonsBeforeAndAfterSignIn() {
        val feed = HomeFeed.home()
        var card = feed.profile("Welcome, Fan")
        // Signed out, the card shows only these three texts, because texts skips hidden and blank
        // views. The avatar edit badge is gone.
        assertEquals(listOf("Welcome, Fan", "SIGN IN", "JOIN"), HomeFeed.texts(card))
        assertEquals(View.GONE, card.findViewById<View>(R.id.card_sso_profile_user_profile_image_edit).visibility)
        card.findViewById<View>(R.id.card_sso_profile_button1).performClick()
        // The first button opens the web screen on the account page.
        assertTrue(feed.nextStarted()!!.getStringExtra(WebActivity.EXTRA_URL)!!.endsWith("sso/account.html"))

        // Signs in while the feed is on screen. The next profile call waits until the card is
        // rebound with the signed-in welcome.
        BelravelAccountManager.loginSync("fan@example.com", "Abcdef12")
        card = feed.profile("Welcome, Ann")
        assertEquals(listOf("Welcome, Ann", "MY ACCOUNT"), HomeFeed.texts(card))
        assertEquals(View.VISIBLE, card.findViewById<View>(R.id.card_sso_profile_user_profile_image_edit).visibility)
    }

    @Test
    fun aHolderBoundAgainShowsOnlyTheNewCardsData() {
        BelravelAccountManager.loginSync("fan@example.com", "Abcdef12")
        val feed = HomeFeed.home()
        feed.profile("Welcome, Ann")
        val full = feed.card(Card.TYPE_SSO_PROFILE_H15)
        // A card with only the type and item of the full one, so it lacks whatever fills the
        // welcome and the button.
        val bare = ShadowCard().apply { type = full.type; item = full.item }
        // This holder is built outside the list, so no layout or scroll of the feed binds it
        // between the test's own binds.
        val holder = feed.fresh(Card.TYPE_SSO_PROFILE_H15)
        val welcome = holder.itemView.findViewById<TextView>(R.id.card_sso_profile_welcome_message)
        val button = holder.itemView.findViewById<View>(R.id.card_sso_profile_button1)
        // Binding bare, then full, then bare again shows that each bind hides the views the
        // previous card had shown, so a recycled holder keeps no earlier data.
        holder.bind(bare)
        assertEquals(listOf(View.GONE, View.GONE), listOf(welcome.visibility, button.visibility))
        holder.bind(full)
        assertEquals(listOf(View.VISIBLE, View.VISIBLE), listOf(welcome.visibility, button.visibility))
        assertEquals("Welcome, Ann", welcome.text.toString())
        holder.bind(bare)
        assertEquals(listOf(View.GONE, View.GONE), listOf(welcome.visibility, button.visibility))
    }

    @Test
    fun changesTheAvatar() {
        BelravelAccountManager.loginSync("fan@example.com", "Abcdef12")
        val feed = HomeFeed.home()
        val card = feed.profile("Welcome, Ann")
        card.findViewById<View>(R.id.card_sso_profile_user_profile_image).performClick()
        // Item 1 of the avatar dialog is the choice that starts a content pick for result.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog() as AlertDialog).clickOnItem(1)
        val pick = shadowOf(feed.activity).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_GET_CONTENT, pick.action)

        // A small 40 by 30 PNG in a temp file is the photo handed back to the pick.
        val photo = File.createTempFile("photo", ".png")
        photo.outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        shadowOf(feed.activity).receiveResult(pick, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        val save = card.findViewById<TextView>(R.id.card_sso_profile_button1)
        // Once the picked image is taken, the first button changes to a save button. The test
        // polls for this because the change is not immediate.
        assertTrue(TestApplication.waitFor { save.text == "SAVE" })
        save.performClick()
        (ShadowAlertDialog.getLatestAlertDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()

        // After the confirm, the stored profile gains an image_url. The test then waits until the
        // test server has been asked for that URL's path, so the new avatar has been fetched
        // before the popup is checked.
        assertTrue(TestApplication.waitFor { BelravelAccountManager.getStoredUserProfile()["image_url"] != null })
        val url = BelravelAccountManager.getStoredUserProfile()["image_url"]!!.value
        assertTrue(TestApplication.waitFor { TestApplication.server.requests.contains("GET " + Uri.parse(url).path) })
        // The success text comes from the bears R, not the mobileapp R imported above.
        assertEquals(feed.activity.getString(com.belravel.nfl.bears.R.string.h15_success_popup_message),
            shadowOf(ShadowAlertDialog.getLatestAlertDialog() as AlertDialog).message)
    }
}
