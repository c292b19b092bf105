/*
 * Shows a loyalty program's rewards. On each resume it fetches the program in a main-scope
 * coroutine and fills either a redeemed list, or a featured list plus a dated expandable list or
 * an undated grid; a failed fetch shows a popup with the error's title and message. The arguments
 * given to newInstance are read in onCreate into fields that pick which lists are built and what
 * title the detail screen gets. After a successful fetch, if the fragment is still resumed and the
 * program gives an interval, a delayed handler callback fetches again, a loop that onPause breaks
 * by clearing the handler queue. Tapping an item opens an auction or a reward detail activity,
 * chosen by the item's category.
 */
package com.belravel.loyalty.rewards

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.belravel.common.android.fragment.YinzSupportFragment
import com.belravel.common.android.ui.hide
import com.belravel.common.android.ui.show
import com.belravel.common.android.util.DLog
import com.belravel.common.android.util.Popup
import com.belravel.loyalty.auctions.AuctionDetailActivity
import com.belravel.loyalty.model.program.LoyaltyHubProgram
import com.belravel.loyalty.model.result.LoyaltyAPIError
import com.belravel.loyalty.model.rewards.HeaderRewardItem
import com.belravel.loyalty.model.rewards.RedeemedReward
import com.belravel.loyalty.model.rewards.Reward
import com.belravel.loyalty.network.LoyaltyRequestUtil
import com.belravel.nfl.bears.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * Rewards fragment class
 */
class RewardsFragment : YinzSupportFragment(), RewardItemListener, CoroutineScope by MainScope() {

    private lateinit var mRewardsContainer: LinearLayout
    private lateinit var mFeaturedHeaderView: TextView
    private lateinit var mNoItemsView: TextView

    private lateinit var mFeaturedAdapter: RewardsAdapter
    private lateinit var mFeaturedRecyclerView: RecyclerView

    /**
     * The span lookup set in onCreateView reads this adapter, so the grid can only lay out rows
     * once setupFilteredList has assigned and attached it.
     */
    private lateinit var mRewardsAdapter: RewardsAdapter
    private lateinit var mRewardsRecyclerView: RecyclerView

    /**
     * Read by the expandable grid's span lookup in the same way, and only assigned when at least
     * one reward has an event date.
     */
    private lateinit var mExpandableAdapter: ExpandableRewardsAdapter
    private lateinit var mExpandableRewardsRecyclerView: RecyclerView

    /**
     * Shares mFeaturedRecyclerView with mFeaturedAdapter; mShowRedeemedItems decides which of the
     * two is attached.
     */
    private lateinit var mRedeemedRewardsAdapter: RedeemedRewardsAdapter

    /**
     * Null until the first successful fetch; refreshed on every fetch, read by applyStyling and
     * passed as an extra to both detail activities.
     */
    private var mSponsorLogo: String? = null

    /**
     * Passed only to RewardDetailActivity, never to the auction screen.
     */
    private var mActivityTitle = ""

    /**
     * True shows only the redeemed list; false shows the featured list plus the dated or undated
     * reward list.
     */
    private var mShowRedeemedItems = false

    private var mAnalyticsMajor: String = ""
    private var mAnalyticsMinor: String = ""

    companion object {

        // Constants
        private const val KEY_ANALYTICS_MAJOR = "rewards_analytics_major"
        private const val KEY_ANALYTICS_MINOR = "rewards_analytics_minor"
        private const val KEY_ACTIVITY_TITLE = "rewards_activity_title"
        private const val KEY_SHOW_REDEEMED_ITEMS = "rewards_show_redeemed_items"

        @JvmStatic
        @JvmOverloads
        fun newInstance(showOnlyRedeemed: Boolean, analyticsMajor: String = "", analyticsMinor: String = "",
                        title: String = ""): Fragment {
            val fragment = RewardsFragment()
            val args = Bundle()
            args.putString(KEY_ANALYTICS_MAJOR, analyticsMajor)
            args.putString(KEY_ANALYTICS_MINOR, analyticsMinor)
            args.putString(KEY_ACTIVITY_TITLE, title)
            args.putBoolean(KEY_SHOW_REDEEMED_ITEMS, showOnlyRedeemed)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Fields are filled before super.onCreate; a missing bundle or key falls back to empty
        // strings and false.
        mAnalyticsMajor = arguments?.getString(KEY_ANALYTICS_MAJOR) ?: ""
        mAnalyticsMinor = arguments?.getString(KEY_ANALYTICS_MINOR) ?: ""
        mActivityTitle = arguments?.getString(KEY_ACTIVITY_TITLE) ?: ""
        mShowRedeemedItems = arguments?.getBoolean(KEY_SHOW_REDEEMED_ITEMS, false) ?: false
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_loyalty_rewards, container, false)
        mRewardsContainer = view.findViewById(R.id.loyalty_rewards_container)
        mFeaturedHeaderView = view.findViewById(R.id.loyalty_featured_item_header)
        mNoItemsView = view.findViewById(R.id.loyalty_no_items_view)
        mFeaturedRecyclerView = view.findViewById(R.id.loyalty_featured_item_list)
        mExpandableRewardsRecyclerView = view.findViewById(R.id.loyalty_reward_collapsible_item_list)
        mRewardsRecyclerView = view.findViewById(R.id.loyalty_reward_item_list)

        // With a span count of 2, a row the lookup sizes at 2 fills the whole width, and rows
        // sized at 1 sit two per line.
        val spanCount = resources.getInteger(R.integer.loyalty_span_count)
        val rewardsLayoutManager = GridLayoutManager(context, spanCount)
        // No span lookup is set here, so every featured or redeemed item takes one span.
        val featuredLayoutManager = GridLayoutManager(context, spanCount)
        val expandableLayoutManager = GridLayoutManager(context, spanCount)
        rewardsLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                return if (mRewardsAdapter.getItemViewType(position) == 1) {
                    2
                } else {
                    1
                }
            }
        }
        // View type 1 and any unknown type take two spans, type 2 takes one.
        expandableLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                return when (mExpandableAdapter.getItemViewType(position)) {
                    1 -> 2
                    2 -> 1
                    else -> 2
                }
            }
        }

        mRewardsRecyclerView.layoutManager = rewardsLayoutManager
        mFeaturedRecyclerView.layoutManager = featuredLayoutManager
        mExpandableRewardsRecyclerView.layoutManager = expandableLayoutManager

        return view
    }

    /**
     * Runs the suspend request on the main scope, so views can be touched directly in both result
     * branches.
     */
    private fun getRewardList() {
        launch {
            when (val result = LoyaltyRequestUtil.getLoyaltyProgram()) {
                is LoyaltyHubProgram -> {
                    // mSponsorLogo is assigned before applyStyling because applyStyling reads it.
                    setupViews(result)
                    mSponsorLogo = result.sponsorLogoUrl
                    applyStyling()

                    refreshRewardList(result.refreshInterval)
                }
                else -> {
                    // The else branch treats every result that is not a LoyaltyHubProgram as a
                    // LoyaltyAPIError.
                    val error = result as LoyaltyAPIError
                    // No popup is shown when the fragment has no activity.
                    getLifecycleActivity()?.let {
                        Popup.popup(it, DialogInterface.OnClickListener { dialog, _ ->
                            dialog.cancel()
                        }, error.mTitle, error.mMessage)
                    }
                }
            }
        }
    }

    /**
     * The interval is in milliseconds, as postDelayed takes; for example 60000 reloads after one
     * minute, and a null interval schedules nothing, so the list loads only on resume.
     */
    private fun refreshRewardList(refreshFrequency: Long?) {
        // A result that lands while paused schedules nothing, since onResume reloads.
        if (!isResumed) return
        refreshFrequency?.let {
            handler?.postDelayed(Runnable {
                DLog.v("Rewards", "refresh frequency: $it")
                // Each successful load schedules the next one, forming a chain that lasts while
                // the fragment stays resumed.
                getRewardList()
            }, it)
        }
    }

    private fun applyStyling() {
        getLifecycleActivity()?.let {
            mSponsorLogo?.let {sponsorLogoUrl ->
                if (sponsorLogoUrl.isNotEmpty()) {
                    (getLifecycleActivity() as RewardsActivity).setupSponsorIcon(sponsorLogoUrl)
                }
            }
        }
    }

    /**
     * Called on every fetch, so each call builds new adapters in place of the old ones.
     */
    private fun setupViews(result: LoyaltyHubProgram) {
        if (mShowRedeemedItems) {
            setupRedeemedList(result)
        } else {
            setupFeaturedList(result)
            setupFilteredList(result)
        }
    }

    /**
     * Reuses the featured header and list for redeemed rewards; an empty list only shows the
     * no-items view and leaves the other views as they were.
     */
    private fun setupRedeemedList(result: LoyaltyHubProgram) {
        if (result.redeemedRewards.isNotEmpty()) {
            mNoItemsView.hide()
            mFeaturedHeaderView.setText(R.string.loyalty_redeemed_header_label)
            val items = ArrayList<RedeemedReward>()
            items.addAll(result.redeemedRewards)
            mFeaturedHeaderView.show()
            mFeaturedRecyclerView.show()
            mRedeemedRewardsAdapter = RedeemedRewardsAdapter(this)
            mRedeemedRewardsAdapter.setData(items)
            mFeaturedRecyclerView.adapter = mRedeemedRewardsAdapter
        } else {
            mNoItemsView.show()
        }
    }

    /**
     * Keeps only rewards flagged featured, in their original order; when none are featured the
     * header and list are hidden, while the no-items view stays hidden because there are available
     * rewards.
     */
    private fun setupFeaturedList(result: LoyaltyHubProgram) {
        if (result.availableRewards.isNotEmpty()) {
            mNoItemsView.hide()
            val items = ArrayList<Reward>()
            result.availableRewards.forEach {
                if (it.isFeatured) {
                    items.add(it)
                }
            }

            if (items.isNotEmpty()) {
                mFeaturedHeaderView.setText(R.string.loyalty_featured_header_label)
                mFeaturedHeaderView.show()
                mFeaturedRecyclerView.show()
                mFeaturedAdapter = RewardsAdapter(this)
                mFeaturedAdapter.setData(items)
                mFeaturedRecyclerView.adapter = mFeaturedAdapter
            } else {
                mFeaturedHeaderView.hide()
                mFeaturedRecyclerView.hide()
            }
        } else {
            mNoItemsView.show()
        }
    }

    /** A placeholder row of type "SUB_HEADER" that shows [label] above the rewards after it. */
    private fun subHeader(label: String) = Reward().apply {
        rewardSubHeader = label
        rewardType = "SUB_HEADER"
    }

    /**
     * Splits rewards by whether they have an event date; when any reward has one, only the dated
     * rewards are displayed, grouped by date in the expandable list, and undated ones are not
     * shown.
     */
    private fun setupFilteredList(result: LoyaltyHubProgram) {
        if (result.availableRewards.isNotEmpty()) {
            val datedItems = ArrayList<Reward>()
            val listItems = ArrayList<Reward>()

            result.availableRewards.forEach {
                if (it.eventDate != null) {
                    datedItems.add(it)
                } else {
                    listItems.add(it)
                }
            }

            if (datedItems.isNotEmpty()) {
                // groupBy keeps keys in first-seen order, so rewards dated A, B, A give group A
                // with the first and third rewards, then group B.
                val productMap = datedItems.groupBy { it.eventDate }
                val headerList = ArrayList<HeaderRewardItem>()

                for ((key, value) in productMap) {
                    val productList = ArrayList<Reward>()
                    val dateItems = productMap[key] ?: error("Date Key is empty")
                    val noCategories = ArrayList<Reward>()
                    val categories = ArrayList<Reward>()
                    dateItems.forEach { item ->
                        if (item.category.isNullOrEmpty()) {
                            noCategories.add(item)
                        } else {
                            categories.add(item)
                        }
                    }

                    // Categorised rewards come first, grouped under their sub-headers.
                    if (categories.isNotEmpty()) {
                        // Categories are non-empty here, so every category group gets its own
                        // sub-header row.
                        val categoryMap = categories.groupBy { it.category }
                        for ((category, categoryItems) in categoryMap) {
                            if (category != null) {
                                productList.add(subHeader(category))
                            }
                            productList.addAll(categoryItems)
                        }
                    }
                    // Uncategorised rewards go last; after categorised ones, under a sub-header with
                    // an empty label, as in the undated list.
                    if (noCategories.isNotEmpty()) {
                        if (categories.isNotEmpty()) {
                            // For example, a date with one "Food" reward and one uncategorised
                            // reward yields [sub-header Food, Food reward, sub-header "",
                            // uncategorised reward].
                            productList.add(subHeader(""))
                        }
                        productList.addAll(noCategories)
                    }

                    DLog.v("Reward", "Reward list size ${productList.size}")
                    // The header takes its title from the first reward in the date group; groupBy
                    // never yields an empty group, so value[0] exists.
                    val headerItem = HeaderRewardItem(key, value[0].eventTitle, productList)
                    headerList.add(headerItem)
                    DLog.v("Reward", "Header item size ${headerItem.childList.size}")
                }

                mExpandableRewardsRecyclerView.show()
                mExpandableAdapter = ExpandableRewardsAdapter(headerList, this)
                mExpandableRewardsRecyclerView.adapter = mExpandableAdapter
                DLog.v("Reward", "Expandable list size ${mExpandableAdapter.parentList.size}")
                mExpandableAdapter.notifyParentDataSetChanged(true)
            } else {
                // Undated path: reached only when no reward has an event date, so listItems then
                // holds every available reward.
                val rewardItems = ArrayList<Reward>()
                val noCategories = ArrayList<Reward>()
                val categories = ArrayList<Reward>()

                if (listItems.isNotEmpty()) {
                    mRewardsRecyclerView.show()

                    listItems.forEach { item ->
                        if (item.category.isNullOrEmpty()) {
                            noCategories.add(item)
                        } else {
                            categories.add(item)
                        }
                    }

                    if (categories.isNotEmpty()) {
                        val categoryMap = categories.groupBy { it.category }
                        for ((category, categoryItems) in categoryMap) {
                            if (category != null) {
                                rewardItems.add(subHeader(category))
                            }
                            rewardItems.addAll(categoryItems)
                        }

                        DLog.v("Reward", "Reward list size ${rewardItems.size}")
                    }

                    if (noCategories.isNotEmpty()) {
                        // Unlike the dated path, the empty sub-header is added even when there are
                        // no categorised rewards, so an all-uncategorised list starts with that
                        // row.
                        rewardItems.add(subHeader(""))
                        rewardItems.addAll(noCategories)
                    }

                    DLog.v("Reward", "Reward list size ${rewardItems.size}")

                    mRewardsRecyclerView.show()
                    mRewardsAdapter = RewardsAdapter(this)
                    mRewardsAdapter.setData(rewardItems)
                    mRewardsRecyclerView.adapter = mRewardsAdapter
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Reloads on every resume, which also restarts the refresh chain that onPause stopped.
        getRewardList()
    }

    override fun onPause() {
        super.onPause()
        // A null token removes every pending callback and message on the handler, including the
        // scheduled refresh.
        handler?.removeCallbacksAndMessages(null)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels the main scope, stopping any fetch still in flight so it cannot touch views
        // after destruction.
        cancel()
    }

    override fun onAvailableRewardClick(reward: Reward) {
        val category = reward.category
        // The match ignores case, so "auction" or "Auction" opens the auction screen; any other or
        // missing category opens the reward detail screen with the title.
        val rewardIntent = if (!category.isNullOrEmpty() && category.equals("AUCTION", ignoreCase = true)) {
            val intent = Intent(getLifecycleActivity(), AuctionDetailActivity::class.java)
            intent.putExtra(AuctionDetailActivity.AUCTION_ITEM, reward)
            intent.putExtra(AuctionDetailActivity.SPONSOR_LOGO, mSponsorLogo)
            intent
        } else {
            val intent = Intent(getLifecycleActivity(), RewardDetailActivity::class.java)
            intent.putExtra(RewardDetailActivity.ACTIVITY_TITLE, mActivityTitle)
            intent.putExtra(RewardDetailActivity.REWARD_ITEM, reward)
            intent.putExtra(RewardDetailActivity.SPONSOR_LOGO, mSponsorLogo)
            intent
        }
        startActivity(rewardIntent)
    }

    override fun onRedeemedRewardClick(redeemedReward: RedeemedReward) {
        // A null reward gives a null category, which falls through to the reward detail screen,
        // where the whole redeemed record is passed rather than its reward.
        val category = redeemedReward.reward?.category
        val rewardIntent = if (!category.isNullOrEmpty() && category.equals("AUCTION", ignoreCase = true)) {
            val intent = Intent(getLifecycleActivity(), AuctionDetailActivity::class.java)
            intent.putExtra(AuctionDetailActivity.AUCTION_ITEM, redeemedReward.reward)
            intent.putExtra(AuctionDetailActivity.SPONSOR_LOGO, mSponsorLogo)
            intent
        } else {
            val intent = Intent(getLifecycleActivity(), RewardDetailActivity::class.java)
            intent.putExtra(RewardDetailActivity.ACTIVITY_TITLE, mActivityTitle)
            intent.putExtra(RewardDetailActivity.REDEEMED_REWARD, redeemedReward)
            intent.putExtra(RewardDetailActivity.SPONSOR_LOGO, mSponsorLogo)
            intent
        }
        startActivity(rewardIntent)
    }
}
