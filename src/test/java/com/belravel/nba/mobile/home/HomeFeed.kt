package com.belravel.nba.mobile.home

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.belravel.nba.mobile.TestApplication
import com.belravel.nba.mobile.home.cards.ShadowCard
import com.belravel.nba.mobile.home.recycler.BaseViewHolder
import com.belravel.nba.mobile.home.recycler.RedesignCardsListAdapter
import com.belravel.nfl.bears.R
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** A card feed screen as a test sees it. */
class HomeFeed(val activity: Activity) {

    val list: RecyclerView get() = activity.findViewById(R.id.card_list_recycler_view)

    private val adapter get() = list.adapter as RedesignCardsListAdapter

    /** The holder of the [index]th card of [type], once it is loaded and bound by [ready]. */
    fun holder(type: String, index: Int = 0, ready: (BaseViewHolder) -> Boolean = { true }): BaseViewHolder {
        var found: BaseViewHolder? = null
        TestApplication.waitFor {
            val position = adapter.cards.withIndex().filter { it.value.type == type }.getOrNull(index)?.index ?: return@waitFor false
            found = (list.findViewHolderForAdapterPosition(position) as? BaseViewHolder)?.takeIf(ready)
            // A card below the screen is scrolled to, so that the list lays it out.
            if (found == null) list.scrollToPosition(position)
            found != null
        }
        return found ?: error("No $type card")
    }

    fun nextStarted(): Intent? = shadowOf(activity).nextStartedActivity

    /** The first card of [type], once the feed has it. */
    fun card(type: String): ShadowCard {
        TestApplication.waitFor { adapter.cards.any { it.type == type } }
        return adapter.cards.first { it.type == type }
    }

    /** A new holder for cards of [type], outside the list, so that only the test binds it. */
    fun fresh(type: String): BaseViewHolder = card(type).let { adapter.onCreateViewHolder(list, adapter.getItemViewType(adapter.cards.indexOf(it))) }

    companion object {
        fun home() = HomeFeed(Robolectric.buildActivity(CardListActivity::class.java).setup().get())

        /** Starts the screen that [intent] names, as the app would. */
        fun open(intent: Intent): Activity {
            @Suppress("UNCHECKED_CAST")
            val type = Class.forName(intent.component!!.className) as Class<Activity>
            return Robolectric.buildActivity(type, intent).setup().get()
        }

        /** The visible texts under [view], in order. */
        fun texts(view: View): List<String> = when {
            !view.isShown -> emptyList()
            view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
            view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
            else -> emptyList()
        }
    }
}
