/*
 * Shows a backend card feed in a RecyclerView and acts as the adapter's loader, pop-up host,
 * misc-data provider and per-position cache. loadCards fetches the feed text on the IO dispatcher,
 * parses it with the shared gson into ShadowCards, attaches any inline item and hands the list to
 * the adapter, which drops unknown types. Cards bound without an item call loadDataFor, which
 * fetches their dataPath, one request per card at a time, and rebinds that row. RxBus events
 * either reload the whole feed or rebind one position; the subscriptions and the coroutine scope
 * live until onDestroy.
 */
package com.belravel.nba.mobile.home.fragment

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.belravel.common.android.bus.events.CardRefreshEvent
import com.belravel.common.android.bus.events.UserCaptureImageEvent
import com.belravel.common.android.bus.events.UserSelectedImageEvent
import com.belravel.nba.mobile.accounts.events.ForceRefreshCardsListEvent
import com.belravel.common.android.model.DynamicTitleBarData
import com.belravel.common.android.util.DLog
import com.belravel.common.android.util.DateFormatter
import com.belravel.common.android.util.RxBus
import com.belravel.common.android.util.YCUrl
import com.belravel.nba.mobile.accounts.BelravelAccountManager
import com.belravel.nba.mobile.home.cards.Card
import com.belravel.nba.mobile.home.cards.CardListFragmentHost
import com.belravel.nba.mobile.home.cards.RecyclerViewDataLoader
import com.belravel.nba.mobile.home.cards.RedesignCardsListPopup
import com.belravel.nba.mobile.home.cards.ShadowCard
import com.belravel.nba.mobile.home.cards.pager.CustomViewPagerAdapter
import com.belravel.nba.mobile.home.data.TopCategoriesCardItem
import com.belravel.nba.mobile.home.recycler.MiscDataProvider
import com.belravel.nba.mobile.home.recycler.RedesignCardsListAdapter
import com.belravel.nba.mobile.home.recycler.ViewHolderCacheProvider
import com.belravel.nba.mobile.home.recycler.fragment.F6BTopCategoriesDialogFragment
import com.belravel.nba.mobile.home.recycler.fragment.TopCategoriesDialogFragment
import com.belravel.nba.mobile.home.recycler.utils.UserProfileImageUpdateHelper
import com.belravel.nfl.bears.R
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializer
import com.google.gson.JsonObject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import rx.subscriptions.CompositeSubscription
import java.util.Date

/**
 * A feed of cards, loaded from the backend at the fragment's path (the home feed when it has
 * none). It loads the items of cards that come without one, opens the cards' pop-ups and keeps
 * the cards' per-position state.
 */
class CardListFragment : Fragment(), RecyclerViewDataLoader, RedesignCardsListPopup, MiscDataProvider, ViewHolderCacheProvider {

    companion object {
        /**
         * Bundle keys for newInstance's arguments; onCreateView and loadCards read them back under
         * the same names.
         */
        private const val ARG_LOADING_PATH = "loading path"
        private const val ARG_ORIGINAL_YCURL = "original ycurl"
        private const val ARG_ANALYTICS_MAJOR = "analytics major"
        private const val ARG_ANALYTICS_MINOR = "analytics minor"
        /**
         * Tag under which the edit-categories dialog is shown in childFragmentManager.
         */
        private const val EDIT_CATEGORIES_TAG = "edit categories"

        /** Reads the feeds: ISO-8601 times into Dates, link strings into YCUrls. */
        val gson: Gson = GsonBuilder()
            .registerTypeAdapter(Date::class.java, JsonDeserializer { json, _, _ -> DateFormatter.parseIso8601(json.asString) })
            .registerTypeAdapter(YCUrl::class.java, JsonDeserializer { json, _, _ -> YCUrl(json.asString) })
            .create()

        @JvmStatic
        fun newInstance(loadingPath: String?, originalYcUrl: YCUrl?, analyticsMajor: String?, analyticsMinor: String?): Fragment {
            val fragment = CardListFragment()
            // Settings go into arguments rather than constructor parameters because arguments
            // survive the system recreating the fragment; a null or blank loadingPath makes
            // loadCards use the home feed path.
            fragment.arguments = Bundle().apply {
                putString(ARG_LOADING_PATH, loadingPath)
                putSerializable(ARG_ORIGINAL_YCURL, originalYcUrl)
                putString(ARG_ANALYTICS_MAJOR, analyticsMajor)
                putString(ARG_ANALYTICS_MINOR, analyticsMinor)
            }
            return fragment
        }

        /** The text at [path] of the backend (for the signed-in user), or null when it cannot be had. */
        fun fetch(path: String): String? = BelravelAccountManager.callSync(path.trimStart('/'), null)

        /** The item of a card of [type], or null for types without items. */
        fun parseItem(type: String?, json: String): Any? = Card.ITEM_CLASSES[type]?.let { gson.fromJson(json, it) }
    }

    /** The feed: its cards and, optionally, the colours of the host's title bar. */
    private class Feed(val cards: List<JsonObject>?, val titlebar: Titlebar?)

    /**
     * The colours are strings that applyTitlebar passes to Color.parseColor, for example
     * "#1A2B3C".
     */
    private class Titlebar(val backgroundColor: String?, val tintColor: String?, val show: Boolean = true)

    /**
     * MainScope runs on the main thread, so code after each withContext(Dispatchers.IO) block can
     * touch the adapter directly; cancelling it in onDestroy drops pending loads.
     */
    private val scope = MainScope()
    /**
     * Holds the RxBus registrations made in onViewCreated until onDestroy clears them.
     */
    private val subscriptions = CompositeSubscription()
    /**
     * Cards whose item fetch is in flight; it is only read and changed on the main thread, in
     * loadDataFor and its coroutine.
     */
    private val loading = HashSet<ShadowCard>()
    /**
     * Set in onCreateView; loadCards and the bus handlers use it, so they must not run before the
     * view exists.
     */
    private lateinit var adapter: RedesignCardsListAdapter

    /**
     * Created by applyTitlebar and given both to the host and, through getDynamicTitleBarData, to
     * the cards; it stays null until a feed brings a usable background colour.
     */
    private var titlebarData: DynamicTitleBarData? = null
    /**
     * These maps are keyed by adapter position and let holders get back per-card state (web views,
     * selections, pager pages, form input, photos) after their views are recycled; they live as
     * long as the fragment.
     */
    override val webViewMap = HashMap<Int, WebView>()
    override val f13StatsSelectionCache = HashMap<Int, Int>()
    override val f22teamSelectionCache = HashMap<Int, Int>()
    override val g50teamSelectionCache = HashMap<Int, Int>()
    override val viewPagerAdapterMap = HashMap<Int, CustomViewPagerAdapter>()
    override val bioCardsSeeMoreVisibilityCache = HashMap<Int, Boolean>()
    override val injuryReportCardSeeMoreVisibilityCache = HashMap<Int, Boolean>()
    override val h22LoyaltyVoucherCache = HashMap<Int, String>()
    override val h15ProfileImageCache = HashMap<Int, Bitmap>()
    override val h16SSOFormCache = HashMap<Int, Map<String, String>>()
    override val viewPagerScrollPositionMap = HashMap<Int, Int>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        val view = inflater.inflate(R.layout.card_list_fragment, container, false)
        val recyclerView: RecyclerView = view.findViewById(R.id.card_list_recycler_view)
        recyclerView.layoutManager = LinearLayoutManager(requireContext())
        // The fragment fills all four adapter roles itself, and the analytics pair is set on every
        // card view that the adapter inflates.
        adapter = RedesignCardsListAdapter(this, this, this, this,
            arguments?.getString(ARG_ANALYTICS_MAJOR), arguments?.getString(ARG_ANALYTICS_MINOR))
        recyclerView.adapter = adapter
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // CardRefreshEvent rebinds a single row by its position, while ForceRefreshCardsListEvent
        // (posted, for example, after a voucher is redeemed) reloads the whole feed.
        subscriptions.add(RxBus.getInstance().register(CardRefreshEvent::class.java) { adapter.notifyItemChanged(it.cardPosition) })
        subscriptions.add(RxBus.getInstance().register(ForceRefreshCardsListEvent::class.java) { loadCards() })
        // This is the first load; the adapter already exists because onCreateView ran before this
        // method.
        loadCards()
    }

    /**
     * Each call starts its own coroutine, so when reloads overlap, the one that finishes last sets
     * the list.
     */
    fun loadCards() {
        // A missing, empty or blank path such as "  " falls back to the home_feed_path string
        // resource.
        val path = arguments?.getString(ARG_LOADING_PATH).takeUnless { it.isNullOrBlank() }
            ?: getString(R.string.home_feed_path)
        scope.launch {
            val feed = withContext(Dispatchers.IO) {
                // A failed fetch (null text) and malformed JSON both end as a null feed, because
                // runCatching swallows Gson's exception.
                fetch(path)?.let { text -> runCatching { gson.fromJson(text, Feed::class.java) }.getOrNull() }
            }
            // A failed load leaves the current cards and title bar unchanged.
            if (feed == null) {
                DLog.v("CardList", "The feed $path could not be loaded")
                return@launch
            }
            feed.titlebar?.let { applyTitlebar(it) }
            // Each raw card object is parsed twice: first whole into a ShadowCard, then its "item"
            // object again by type through parseItem, which gives null for types missing from
            // Card.ITEM_CLASSES. A null cards array gives an empty list.
            adapter.cards = feed.cards.orEmpty().map { json ->
                gson.fromJson(json, ShadowCard::class.java).also { card ->
                    json.get("item")?.takeIf { it.isJsonObject }?.let { card.item = parseItem(card.type, it.toString()) }
                }
            }
        }
    }

    private fun applyTitlebar(titlebar: Titlebar) {
        // Nothing happens when the activity is not a CardListFragmentHost or the background colour
        // is missing or cannot be parsed; a bad tint alone falls back to white, so tintColor
        // "blue-ish" gives Color.WHITE.
        val host = activity as? CardListFragmentHost ?: return
        val background = runCatching { Color.parseColor(titlebar.backgroundColor) }.getOrNull() ?: return
        val tint = runCatching { Color.parseColor(titlebar.tintColor) }.getOrDefault(Color.WHITE)
        // A fresh object is made on each call; the host gets it, and the cards read the same
        // instance through getDynamicTitleBarData.
        titlebarData = DynamicTitleBarData()
        host.applyTitlebarStyling(background, tint, titlebar.show, titlebarData)
    }

    /**
     * Null while the fragment is not attached to an activity.
     */
    override fun getActivityRef(): Activity? = activity

    /**
     * Activities and permission requests started on this fragment report back to onActivityResult
     * and onRequestPermissionsResult below.
     */
    override fun getParentFragmentRef(): Fragment = this

    override fun getDynamicTitleBarData(): DynamicTitleBarData? = titlebarData

    override fun loadDataFor(card: ShadowCard, position: Int) {
        // A card without a dataPath has nothing to fetch and stays as it is.
        val path = card.parameters?.dataPath ?: return
        // add returns false while the card is already being fetched, so rebinding it during the
        // request starts no second request.
        if (!loading.add(card)) return
        scope.launch {
            // A failed fetch, a parse exception and a type without an item class all give null.
            val item = withContext(Dispatchers.IO) { fetch(path)?.let { runCatching { parseItem(card.type, it) }.getOrNull() } }
            // The card is removed before the null check, so a card whose fetch failed is tried
            // again at its next bind.
            loading.remove(card)
            if (item != null) {
                card.item = item
                // The card's current index is looked up because the list may have been reloaded
                // since the request began; when indexOf gives -1, the position from the original
                // bind is notified instead.
                adapter.notifyItemChanged(adapter.cards.indexOf(card).takeIf { it >= 0 } ?: position)
            }
        }
    }

    /**
     * Picks the dialog class by card flavour and shows it in the child fragment manager, so the
     * dialog belongs to this fragment.
     */
    override fun showEditCategoriesPopup(
        allCategories: ArrayList<TopCategoriesCardItem>, selectedCategories: ArrayList<TopCategoriesCardItem>,
        borderColor: Int, backgroundColor: Int, primaryTintColor: Int, primaryTextColor: Int, secondaryTextColor: Int,
        secondaryTintColor: Int, tertiaryTintColor: Int, tertiaryTextColor: Int, cardPosition: Int, isF6B: Boolean,
        additionalCardData: Map<String, String>,
    ) {
        // The card's additional data may override the dialog title under the key "EditTitle".
        val title = additionalCardData["EditTitle"] ?: getString(R.string.top_categories_edit_title)
        val dialog = if (isF6B) {
            F6BTopCategoriesDialogFragment.newInstance(allCategories, selectedCategories, borderColor, backgroundColor,
                primaryTintColor, primaryTextColor, secondaryTextColor, secondaryTintColor, tertiaryTintColor,
                tertiaryTextColor, cardPosition, title)
        } else {
            TopCategoriesDialogFragment.newInstance(allCategories, selectedCategories, borderColor, backgroundColor,
                primaryTintColor, primaryTextColor, secondaryTextColor, secondaryTintColor, tertiaryTintColor,
                tertiaryTextColor, cardPosition, title)
        }
        dialog.show(childFragmentManager, EDIT_CATEGORIES_TAG)
    }

    override fun showMessagePopup(title: String, message: String) {
        // A plain dialog whose single OK button only dismisses it.
        AlertDialog.Builder(requireContext()).setTitle(title).setMessage(message).setPositiveButton(android.R.string.ok, null).show()
    }

    /** A photo that a card asked for (the profile card's new picture) goes back to the cards. */
    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only successful pick or capture results are forwarded; subscribers get the raw intent
        // together with this fragment, and consumeUpdatedImage reads either its data URI or its
        // "data" thumbnail extra.
        if (resultCode == Activity.RESULT_OK && (requestCode == UserProfileImageUpdateHelper.REQUEST_PICK_IMAGE ||
                requestCode == UserProfileImageUpdateHelper.REQUEST_CAPTURE_IMAGE)) {
            RxBus.getInstance().post(UserSelectedImageEvent(this, data))
        }
    }

    /** With the camera allowed, the photo that the user chose to take is taken. */
    @Deprecated("Deprecated in Java")
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // A denial, or an empty results array from a cancelled request, posts nothing.
        if (requestCode == UserProfileImageUpdateHelper.REQUEST_CAPTURE_IMAGE && grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED) {
            RxBus.getInstance().post(UserCaptureImageEvent())
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregisters the bus handlers and cancels running loads, so no callback reaches the
        // adapter after the fragment is destroyed.
        subscriptions.clear()
        scope.cancel()
    }
}
