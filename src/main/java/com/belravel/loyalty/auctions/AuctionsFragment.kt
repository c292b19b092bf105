/*
 * Shows the auction grid and fetches its contents each time the fragment resumes. While it stays
 * resumed, it fetches again after the interval the server returns. Requests run as coroutines on
 * MainScope, which onDestroy cancels. Pending refreshes are posted to the handler, which onPause
 * clears. A successful response fills the adapter, sets the sponsor icon and schedules the next
 * fetch. An error response shows a popup. Tapping an item opens AuctionDetailActivity.
 */
package com.belravel.loyalty.auctions

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.belravel.common.android.fragment.YinzSupportFragment
import com.belravel.common.android.util.DLog
import com.belravel.common.android.util.Popup
import com.belravel.loyalty.model.auctions.AuctionsResponse
import com.belravel.loyalty.model.result.LoyaltyAPIError
import com.belravel.loyalty.model.rewards.Reward
import com.belravel.loyalty.network.LoyaltyRequestUtil
import com.belravel.nfl.bears.R

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * Delegating to MainScope makes launch blocks run on the main thread, so they can update views
 * directly.
 */
class AuctionsFragment : YinzSupportFragment(), AuctionItemListener, CoroutineScope by MainScope() {

    private lateinit var mRecyclerView: RecyclerView
    private lateinit var mAdapter: AuctionsAdapter
    private var mAnalyticsMajor: String? = null
    private var mAnalyticsMinor: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // Missing arguments or a null value both become "".
        mAnalyticsMajor = arguments?.getString(KEY_ANALYTICS_MAJOR) ?: ""
        mAnalyticsMinor = arguments?.getString(KEY_ANALYTICS_MINOR) ?: ""
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_loyalty_auctions, container, false)
        mRecyclerView = view.findViewById(R.id.loyalty_auctions_list)
        // The number of grid columns comes from an integer resource.
        var spanCount = resources.getInteger(R.integer.loyalty_span_count)

        mAdapter = AuctionsAdapter(this)
        mRecyclerView.adapter = mAdapter
        mRecyclerView.layoutManager = GridLayoutManager(context, spanCount)
        return view
    }

    /**
     *
     *  API call to get the list of auctions
     *
     */

    private fun getAuctionList() {
        launch {
            // Any result that is not an AuctionsResponse is cast to LoyaltyAPIError.
            when(val auctionsResponse = LoyaltyRequestUtil.getLoyaltyAuctions()) {
                is AuctionsResponse -> {
                    // The list is filled first, then the icon is set, and only then is the next
                    // fetch scheduled.
                    setupViews(auctionsResponse)
                    applyStyling(auctionsResponse.sponsorImageUrl)
                    refreshAuctionList(auctionsResponse.refreshInterval)
                }
                else -> {
                    val error = auctionsResponse as LoyaltyAPIError
                    // The popup is shown only while an activity is attached, and its button just
                    // dismisses the dialog.
                    getLifecycleActivity()?.let { activity ->
                        Popup.popup(activity, { dialogInterface, _ -> dialogInterface.cancel() },
                                error.mTitle, error.mMessage)
                    }
                }
            }
        }
    }

    private fun refreshAuctionList(interval: Long?) {
        // A response that lands while paused schedules nothing, since onResume fetches again.
        if (!isResumed) return
        // A null interval stops refreshing. Otherwise it is a delay in milliseconds; for example,
        // 30000 fetches again after 30 seconds, and that fetch schedules the next one.
        interval?.let { delay->
            handler?.postDelayed({
                DLog.v("Auctions", "refresh frequency: $delay")
                getAuctionList()
            }, delay)
        }
    }

    private fun applyStyling(imageUrl: String?) {
        if (getLifecycleActivity() != null) {
            if (imageUrl != null && imageUrl.isNotEmpty()) {
                (getLifecycleActivity() as AuctionsActivity).setupSponsorIcon(imageUrl)
            }
        }
    }

    private fun setupViews(auctionsResponse: AuctionsResponse) {
        // An empty rewards list leaves the rows already shown in place.
        if (auctionsResponse.rewards.isNotEmpty()) {
            mAdapter.setData(auctionsResponse.rewards)
        }
    }

    override fun onResume() {
        super.onResume()
        // Fetches at once on every resume, which also restarts the refresh chain that onPause
        // stopped.
        getAuctionList()
    }

    override fun onPause() {
        super.onPause()
        // A null token removes every pending callback and message on this handler, including the
        // scheduled refresh.
        handler?.removeCallbacksAndMessages(null)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling the scope stops an in-flight fetch from updating views after the fragment is
        // destroyed.
        cancel()
    }

    override fun onAuctionItemClick(auction: Reward) {
        val intent = Intent(getLifecycleActivity(), AuctionDetailActivity::class.java)
        // This putExtra overload needs Reward to be Parcelable or Serializable, and the detail
        // screen reads it back under AUCTION_ITEM.
        intent.putExtra(AuctionDetailActivity.AUCTION_ITEM, auction)
        startActivity(intent)
    }

    companion object {
        private const val KEY_ANALYTICS_MAJOR = "auctions_analytics_major"
        private const val KEY_ANALYTICS_MINOR = "auctions_analytics_minor"

        @JvmStatic
        @JvmOverloads
        fun newInstance(analyticsMajor: String? = "", analyticsMinor: String? = ""): Fragment {
            val fragment = AuctionsFragment()
            // The names travel in the arguments bundle, which Android keeps when it recreates the
            // fragment, and onCreate reads them back from there.
            val bundle = Bundle().apply {
                putString(KEY_ANALYTICS_MAJOR, analyticsMajor)
                putString(KEY_ANALYTICS_MINOR, analyticsMinor)
            }
            fragment.arguments = bundle
            return fragment
        }
    }
}
