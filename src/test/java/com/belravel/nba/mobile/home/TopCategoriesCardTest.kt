/*
 * Covers the top categories card. It checks the five default categories with their two extra
 * tiles, the link a category opens, and editing the selection in a dialog, including the limit of
 * five and the reset to defaults. It also checks the sign-in redirect when a signed-out user edits
 * the F6B card, and the helper's selection and cache rules. UI tests find the card through
 * categories, which waits until the bound holder shows seven texts, and the expected set when one
 * is given. Checks therefore run only after the feed has rebound with the new selection.
 */
package com.belravel.nba.mobile.home

import android.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.belravel.nba.mobile.TestApplication
import com.belravel.nba.mobile.accounts.AuthInfoGateLandingActivity
import com.belravel.nba.mobile.home.data.TopCategoriesCardItem
import com.belravel.nba.mobile.home.fragment.CardListFragment
import com.belravel.nba.mobile.home.recycler.utils.TopCategoriesCardOperationsHelper
import com.belravel.nfl.bears.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class TopCategoriesCardTest {

    /**
     * The default card's visible texts in order: five categories, then the add and edit tiles.
     */
    private val defaults = listOf("News", "Schedule", "Roster", "Tickets", "Shop", "+", "EDIT")

    /**
     * Seven texts are the five categories plus the two tiles. Comparing as a set ignores the order
     * in which the edited picks are laid out, and a null expected set accepts any seven texts.
     */
    private fun categories(feed: HomeFeed, type: String = "F6", expected: Set<String>? = null) =
        feed.holder(type) { h -> HomeFeed.texts(h.itemView).let { it.size == 7 && (expected == null || it.toSet() == expected) } }

    @Test
    fun showsFiveCategoriesAndOpensACategoryLink() {
        val feed = HomeFeed.home()
        val card = categories(feed)
        assertEquals(defaults, HomeFeed.texts(card.itemView))
        (card.itemView.findViewById<android.view.ViewGroup>(R.id.card_parent_container)).getChildAt(1).performClick()
        val intent = feed.nextStarted()!!
        assertEquals(CardListActivity::class.java.name, intent.component!!.className)
        assertEquals("cards/schedule.json", intent.getStringExtra(CardListActivity.LOADING_PATH))
    }

    @Test
    fun editsTheSelectionInItsDialog() {
        val feed = HomeFeed.home()
        val row = categories(feed).itemView.findViewById<android.view.ViewGroup>(R.id.card_parent_container)
        // Child 5 comes after the five categories. Its edit container opens the selection dialog.
        row.getChildAt(5).findViewById<android.view.View>(R.id.card_top_5_edit_item_container).performClick()
        // The dialog is a child of the card list fragment, which is the activity's first fragment.
        val fragment = feed.activity.let { (it as CardListActivity).supportFragmentManager.fragments.first() as CardListFragment }
        TestApplication.waitFor { fragment.childFragmentManager.fragments.isNotEmpty() }
        val dialog = fragment.childFragmentManager.fragments.first() as DialogFragment
        val items = dialog.requireView().findViewById<android.view.ViewGroup>(R.id.top_categories_dialog_fragment_categories_container)
        // The dialog lays items out in rows of five, so index i sits in row i / 5 at column i % 5.
        // Item 5 is the first item of the second row, and item 2 is the third item of the first
        // row.
        fun item(i: Int) = (items.getChildAt(i / 5) as android.view.ViewGroup).getChildAt(i % 5)

        // Five items are selected by default, so a sixth pick raises an alert and is not added.
        item(5).performClick()  // a sixth pick
        assertEquals("You have already selected five items. Please remove one first.",
            shadowOfAlert().getMessage().toString())
        item(2).performClick()  // drop Roster
        item(5).performClick()  // take Photos
        dialog.requireView().findViewById<android.view.View>(R.id.top_categories_dialog_fragment_accept_button).performClick()
        // After accepting, the test waits until the feed shows the new set, with Roster out and
        // Photos in.
        val edited = categories(feed, expected = setOf("News", "Schedule", "Tickets", "Shop", "Photos", "+", "EDIT"))

        edited.itemView.findViewById<android.view.ViewGroup>(R.id.card_parent_container).getChildAt(5)
            .findViewById<android.view.View>(R.id.card_top_5_edit_item_container).performClick()
        // The second dialog is a new fragment. The wait excludes the first one, which may still be
        // listed.
        TestApplication.waitFor { fragment.childFragmentManager.fragments.any { it.isAdded && it !== dialog } }
        val again = fragment.childFragmentManager.fragments.last() as DialogFragment
        // Default restores the default picks, so the card returns to the default texts in the
        // default order.
        again.requireView().findViewById<android.view.View>(R.id.top_categories_dialog_fragment_default_button).performClick()
        assertEquals(defaults, HomeFeed.texts(categories(feed, expected = defaults.toSet()).itemView))
    }

    @Test
    fun signedOutEditOfAnSsoFeatureOpensTheSignInScreen() {
        val feed = HomeFeed.home()
        // For a signed-out user, the F6B card's edit tile starts the sign-in gate instead of
        // opening the dialog.
        val row = categories(feed, "F6B").itemView.findViewById<android.view.ViewGroup>(R.id.card_parent_container)
        row.getChildAt(5).findViewById<android.view.View>(R.id.card_top_5_edit_item_container).performClick()
        val intent = feed.nextStarted()!!
        assertEquals(AuthInfoGateLandingActivity::class.java.name, intent.component!!.className)
    }

    @Test
    fun selectionRules() {
        // The helper is tested directly on seven items with ids 1 to 7.
        val helper = TopCategoriesCardOperationsHelper(RuntimeEnvironment.getApplication())
        val all = ArrayList((1..7).map { TopCategoriesCardItem("$it", "T$it", "", null) })
        // A fresh application has nothing cached.
        assertTrue(helper.getCachedUserSelectedCategories().isEmpty())
        // The defaults are the first N items in list order.
        assertEquals(listOf("1", "2", "3", "4", "5"), helper.getDefaultNCategories(all, 5).map { it.id })
        val same = { a: TopCategoriesCardItem, b: TopCategoriesCardItem -> a.id == b.id }
        // areEqual ignores order but not size or members. Ids 1,2,3 match 3,2,1, but they do not
        // match 1,2, and they do not match the shifted window 2,3,4.
        assertTrue(helper.areEqual(all.take(3), all.take(3).reversed(), same))
        assertFalse(helper.areEqual(all.take(3), all.take(2), same))
        assertFalse(helper.areEqual(all.take(3), all.drop(1).take(3), same))
        // The cache gives back what was saved, in order: ids 6 and 7.
        helper.cacheUserSelectedCategories(ArrayList(all.takeLast(2)))
        assertEquals(listOf("6", "7"), helper.getCachedUserSelectedCategories().map { it.id })
    }

    /**
     * The shadow of the latest alert dialog, used to read its message.
     */
    private fun shadowOfAlert() = org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog() as AlertDialog)
}
