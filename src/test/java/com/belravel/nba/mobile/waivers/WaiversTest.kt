/*
 * Walks the waiver flows on a signed-in account: opening a waiver from its home card, drawing a
 * signature and opting in, adding a child sub-account, and the rules that gate submitting. Each
 * test checks both the screens and the test server's request log. Result dialogs are found as the
 * latest alert dialog and read through their extra-text view, which carries the waiver status.
 */
package com.belravel.nba.mobile.waivers

import android.app.Activity
import android.app.AlertDialog
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import com.belravel.nba.mobile.TestApplication.Companion.server
import com.belravel.nba.mobile.TestApplication.Companion.waitFor
import com.belravel.nba.mobile.accounts.BelravelAccountManager
import com.belravel.nba.mobile.home.HomeFeed
import com.belravel.nba.mobile.home.cards.Card
import com.belravel.nba.mobile.waivers.model.waivers.AccountWaiver
import com.belravel.nba.mobile.waivers.ui.AddSubAccountActivity
import com.belravel.nba.mobile.waivers.ui.WaiversActivity
import com.belravel.nfl.bears.R
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class WaiversTest {

    @Before
    fun signIn() {
        // Every test runs signed in, so the home feed lists this account's waiver cards.
        BelravelAccountManager.loginSync("fan@example.com", "Abcdef12")
    }

    /**
     * Picks the waivers card holder at the given index whose texts contain the given text and
     * returns its view.
     */
    private fun HomeFeed.waiverCard(index: Int, text: String) =
        holder(Card.TYPE_WAIVERS_H20, index) { text in HomeFeed.texts(it.itemView) }.itemView

    private fun Activity.click(id: Int) = findViewById<View>(id).performClick()

    /**
     * Draws one stroke of four touch events 30 ms apart (down, two moves, up) through the points
     * (20,40), (80,60), (140,80) and (200,100), which the pad counts as a signature.
     */
    private fun sign(pad: View) {
        val start = SystemClock.uptimeMillis()
        listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP).forEachIndexed { i, action ->
            pad.dispatchTouchEvent(MotionEvent.obtain(start, start + 30L * i, action, 20f + 60 * i, 40f + 20 * i, 0))
        }
    }

    /** The texts of the result dialog, once it shows [status]. */
    private fun result(status: String): List<String> {
        // A lambda, so each poll re-reads the latest dialog, which may not exist yet when the wait
        // starts.
        val dialog = { ShadowAlertDialog.getLatestAlertDialog() }
        assertTrue(waitFor { dialog()?.findViewById<TextView>(R.id.waiver_dialog_extra_text)?.text == status })
        return HomeFeed.texts(dialog()!!.window!!.decorView)
    }

    private fun closeResult() = ShadowAlertDialog.getLatestAlertDialog().findViewById<View>(R.id.waiver_dialog_button_label).performClick()

    /**
     * Opens WaiversActivity on an AccountWaiver parsed from JSON, so a test sets exactly the
     * waiver flags it needs.
     */
    private fun waiverScreen(item: String) = HomeFeed.open(WaiversActivity.buildIntent(RuntimeEnvironment.getApplication(),
        Gson().fromJson(item, AccountWaiver::class.java), "WAIVERS", "", ""))

    @Test
    fun signsAWaiverFromTheCard() {
        val feed = HomeFeed.home()
        val card = feed.waiverCard(0, "INCOMPLETE")
        assertEquals(listOf("Season Opener Waiver", "Ann Lee", "INCOMPLETE"), HomeFeed.texts(card))
        card.findViewById<View>(R.id.waivers_item_container).performClick()
        val screen = HomeFeed.open(feed.nextStarted()!!)
        assertEquals("Season Opener Waiver", HomeFeed.texts(screen.findViewById(R.id.yinz_titlebar)).single())
        sign(screen.findViewById(R.id.waiver_signature_pad))
        screen.click(R.id.waiver_optin_checkbox)
        assertTrue(screen.findViewById<View>(R.id.signature_submit_button).isEnabled)
        screen.click(R.id.signature_submit_button)

        // The dialog lists the status, the waiver title, the signer and the button; closing it
        // finishes the waiver screen.
        assertEquals(listOf("COMPLETED", "Season Opener Waiver", "Ann Lee", "OK"), result("COMPLETED"))
        closeResult()
        assertTrue(screen.isFinishing)
        val texts = HomeFeed.texts(feed.waiverCard(0, "COMPLETED"))
        // The card's status becomes a signed stamp: hour and minute, AM or PM, then a year-first
        // date with slashes; the texts serve as the failure message.
        assertTrue(texts.toString(), texts[2].matches(Regex("Signed: \\d\\d:\\d\\d [AP]M \\d{4}/\\d\\d/\\d\\d")))
    }

    @Test
    fun addsASubAccount() {
        val feed = HomeFeed.home()
        feed.waiverCard(1, "ADD A CHILD TO SIGN THIS WAIVER").findViewById<View>(R.id.waivers_subaccount_container).performClick()
        val screen = HomeFeed.open(feed.nextStarted()!!)
        screen.findViewById<TextView>(R.id.first_name_input).text = "Kid"
        screen.findViewById<TextView>(R.id.last_name_input).text = "Lee"
        screen.click(R.id.dob_input)
        (ShadowDialog.getLatestDialog() as DatePickerDialog).apply { updateDate(2016, 3, 1) }.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Runs what the dialog's button posted to the main looper, so the field is filled before
        // the next tap.
        ShadowLooper.idleMainLooper()
        screen.click(R.id.gender_input)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
        screen.click(R.id.waiver_optin_checkbox)
        screen.click(R.id.submit_button)
        assertEquals("Kid Lee", result("COMPLETED")[1])
        closeResult()
        // Once the result closes, the form starts a WaiversActivity whose AccountWaiver holds the
        // new sub-account's id.
        val next = shadowOf(screen).nextStartedActivity
        assertEquals(WaiversActivity::class.java.name, next.component!!.className)
        val child = (next.getSerializableExtra(WaiversActivity.WAIVER_ITEM) as AccountWaiver).account!!.subAccountId
        assertTrue(server.requests.contains("POST /waivers/subaccounts"))
        // The reloaded home feed shows a card for the new child at index 1, and tapping it opens
        // the waiver for that same sub-account id.
        val card = HomeFeed.home().waiverCard(1, "Kid Lee")
        assertEquals(listOf("Kids Club Waiver", "Kid Lee", "INCOMPLETE"), HomeFeed.texts(card))
        card.findViewById<View>(R.id.waivers_item_container).performClick()
        assertEquals(child, (shadowOf(card.context as Activity).nextStartedActivity.getSerializableExtra(WaiversActivity.WAIVER_ITEM) as AccountWaiver).account!!.subAccountId)
    }

    @Test
    fun submitWaitsForTheSignatureAndEachRequiredOptIn() {
        var screen = waiverScreen("""{"account":{},"waiver":{"id":"opener-2027","isSignatureRequired":true,"optIn":{"value":"Terms","isRequired":true}}}""")
        val submit = screen.findViewById<View>(R.id.signature_submit_button)
        // the box and its row toggle the one opt-in
        val box = { screen.click(R.id.waiver_optin_checkbox) }
        val row = { (screen.findViewById<View>(R.id.waiver_optin_checkbox).parent as View).performClick() }
        val steps = listOf(box, { sign(screen.findViewById(R.id.waiver_signature_pad)) }, row, box, { screen.click(R.id.signature_clear_button) })
        // Reads the submit state before any step and after each one: start (off), box ticks the
        // opt-in without a signature (off), sign (on), row unticks the opt-in (off), box ticks it
        // again (on), clearing the pad (off).
        val enabled = listOf(submit.isEnabled) + steps.map { it(); submit.isEnabled }
        assertEquals(listOf(false, false, true, false, true, false), enabled)

        // With an optional opt-in and no signature required, submit starts enabled and the pad is
        // hidden.
        screen = waiverScreen("""{"account":{},"waiver":{"id":"news","optIn":{"value":"News","isRequired":false}}}""")
        assertTrue(screen.findViewById<View>(R.id.signature_submit_button).isEnabled)
        assertEquals(View.GONE, screen.findViewById<View>(R.id.waiver_signature_pad).visibility)
    }

    @Test
    fun refusedRequestsKeepTheScreenOpen() {
        // The server refuses this waiver id; the screen shows the server's title and message and
        // stays open after the dialog closes.
        val screen = waiverScreen("""{"account":{},"waiver":{"id":"gone"}}""")
        screen.click(R.id.signature_submit_button)
        assertEquals(listOf("INCOMPLETE", "Unknown waiver", "There is no waiver gone.", "OK"), result("INCOMPLETE"))
        closeResult()
        assertFalse(screen.isFinishing)

        val form = HomeFeed.open(AddSubAccountActivity.buildIntent(screen, Gson().fromJson(
            """{"waiver":{"id":"kids-club","metaData":{"optIn":"Guardian"}}}""", AccountWaiver::class.java), "", "", ""))
        // Each step fills one more field, then submits and reads the newest alert's message, so
        // each message names the first field still missing or invalid: a year far ahead is refused
        // like an empty date, and once all fields are set the unticked opt-in is what remains.
        val messages = listOf<(Activity) -> Unit>({}, { it.findViewById<TextView>(R.id.first_name_input).text = "Kid" },
            { it.findViewById<TextView>(R.id.last_name_input).text = "Lee" }, { it.findViewById<TextView>(R.id.dob_input).text = "01/01/2999" },
            { it.findViewById<TextView>(R.id.dob_input).text = "04/01/2016" }, { it.findViewById<TextView>(R.id.gender_input).text = "Other" }).map { step ->
            step(form)
            form.click(R.id.submit_button)
            ShadowLooper.idleMainLooper()
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString()
        }
        assertEquals(listOf("Please enter a valid first name", "Please enter a valid last name", "Please select a valid date",
            "Please select a valid date", "Please select the gender to proceed", "Please accept the terms to proceed"), messages)
        // None of the refused submissions reached the server.
        assertFalse(server.requests.any { it.startsWith("POST /waivers/subaccounts") })
    }
}
