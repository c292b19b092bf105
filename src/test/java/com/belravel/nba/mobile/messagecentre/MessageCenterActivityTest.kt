/*
 * Covers the message centre: a pushed message listed, opened and marked seen, swipe to delete,
 * clear all, and newest-first order. push hands a message to the stub push service and idles the
 * main looper. Each test pushes first and opens the centre afterwards, so the list is read from
 * what was stored. Opening a second centre checks that a change outlives the screen that made it.
 */
package com.belravel.nba.mobile.messagecentre

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.belravel.common.integration.util.URLResolver
import com.belravel.nba.mobile.TestApplication.Companion.waitFor
import com.belravel.nba.mobile.home.CardListActivity
import com.belravel.nba.mobile.home.HomeFeed
import com.belravel.nba.mobile.util.urlresolver.YCUrlResolver
import com.belravel.nfl.bears.R
import com.belravel.stubs.PushService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MessageCenterActivityTest {

    private val app get() = RuntimeEnvironment.getApplication()

    /** The push service hands a message to the app; the next one comes later (messages are told apart by their time). */
    private fun push(alert: String, action: String? = null) {
        PushService.push(app, alert, action)
        // Runs the work the push posted to the main thread before the next step.
        shadowOf(Looper.getMainLooper()).idle()
        // Sleeps two milliseconds so that consecutive pushes never share a millisecond.
        Thread.sleep(2)
    }

    private fun open() = HomeFeed.open(YCUrlResolver.get().intentForUrl("yc:/feature/MESSAGE_CENTER", app,
        URLResolver.LaunchType.DO_NOT_LAUNCH)!!) as MessageCenterActivity

    private fun list(centre: MessageCenterActivity) = centre.findViewById<RecyclerView>(R.id.recycler_view)

    /** The alerts of the rows on screen, top first. */
    private fun alerts(centre: MessageCenterActivity): List<String> {
        // Waits until every item has a row, so reading the children covers the whole list.
        waitFor { list(centre).childCount == list(centre).adapter!!.itemCount }
        return (0 until list(centre).childCount).map { list(centre).getChildAt(it).findViewById<TextView>(R.id.alert).text.toString() }
    }

    @Test
    fun aReceivedMessageOpensItsLinkAndIsRead() {
        push("Game day: open the news", "yc:/feature/CARD_LIST?path=cards/news.json&title=News")
        val centre = open()
        assertEquals(listOf("Game day: open the news"), alerts(centre))
        // Tapping the row opens its link as a card list and marks the cached message seen.
        list(centre).getChildAt(0).performClick()
        assertEquals(CardListActivity::class.java.name, shadowOf(centre).nextStartedActivity.component!!.className)
        assertTrue(MessageCache.retrieveMessageList(app).single().isSeen)
    }

    @Test
    fun aSwipedMessageIsDeleted() {
        push("Kickoff at noon")
        push("Gates open")
        val centre = open()
        val top = list(centre).findViewHolderForAdapterPosition(0)!!
        (centre.helperCallBack() as ItemTouchHelper.SimpleCallback).onSwiped(top, ItemTouchHelper.LEFT)
        assertEquals(listOf("Kickoff at noon"), alerts(centre))
        assertEquals(listOf("Kickoff at noon"), alerts(open()))
    }

    @Test
    fun clearAllEmptiesTheCentre() {
        push("Kickoff at noon")
        val centre = open()
        val bar = centre.findViewById<ViewGroup>(R.id.yinz_titlebar)
        (0 until bar.childCount).map { bar.getChildAt(it) }.single { (it as? TextView)?.text == "Clear all" }.performClick()
        assertTrue(centre.findViewById<View>(R.id.no_message).isShown)
        // A centre opened after clearing shows only the title bar texts and the empty notice.
        assertEquals(listOf("Messages", "Clear all", "No messages"), HomeFeed.texts(open().window.decorView))
    }

    @Test
    fun messagesShowNewestFirst() {
        push("First")
        push("Second")
        push("Third")
        assertEquals(listOf("Third", "Second", "First"), alerts(open()))
    }
}
