/*
 * Hosts the auction list screen. A link's query parameters become intent extras through
 * buildIntent. onCreate turns those extras into the title and the analytics names, then places an
 * AuctionsFragment in the list container. The fragment later calls setupSponsorIcon when a
 * response includes a sponsor image.
 */
package com.belravel.loyalty.auctions

import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.belravel.common.android.ui.menu.YinzMenuActivity
import com.belravel.common.android.util.YCUrl
import com.belravel.nfl.bears.R

class AuctionsActivity: YinzMenuActivity() {

    private var titleText: String? = ""
    /**
     * Stays "LOYALTY_AUCTIONS" unless the intent carries a non-blank major name.
     */
    private var mAnalyticsMajorResource = "LOYALTY_AUCTIONS"
    private var mAnalyticsMinorResource = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        titleText = intent.getStringExtra(ACTIVITY_TITLE)

        // An absent, null or blank extra keeps the default, so "  " still reports
        // LOYALTY_AUCTIONS.
        if (intent.hasExtra(ANALYTICS_MAJOR) && !intent.getStringExtra(ANALYTICS_MAJOR).isNullOrBlank()){
            mAnalyticsMajorResource = intent.getStringExtra(ANALYTICS_MAJOR).toString()
        }
        if (intent.hasExtra(ANALYTICS_MINOR) && !intent.getStringExtra(ANALYTICS_MINOR).isNullOrBlank()){
            mAnalyticsMinorResource = intent.getStringExtra(ANALYTICS_MINOR).toString()
        }
        setContentView(R.layout.activity_loyalty_auction_list)
        // Uses titleText, so the title must be read from the intent before this call.
        populateTitlebar()

        // The fragment gets the raw extras, not the defaulted names, and turns a null into "". A
        // replace swaps out any fragment already in the container.
        supportFragmentManager.beginTransaction()
                .replace(R.id.loyalty_auction_list_container, AuctionsFragment.newInstance(intent.getStringExtra(ANALYTICS_MAJOR), intent.getStringExtra(ANALYTICS_MINOR)))
                .commit()
    }

    override fun populateTitlebar() {
        super.populateTitlebar()
        setTitle(titleText)
    }

    /**
     * Re-runs the base title bar setup after the icon is set, then reapplies titleText so the
     * intent's title is not replaced by the base default.
     */
    fun setupSponsorIcon(imageUrl: String) {
        titlebar.setRightIconButtonFromServer(imageUrl) {  }
        super.populateTitlebar()
        setTitle(titleText)
    }

    override fun getAnalyticsMajorString(): String {
        return mAnalyticsMajorResource
    }

    override fun getAnalyticsMinorString(): String {
        return mAnalyticsMinorResource
    }


    companion object {
        const val ACTIVITY_TITLE = "activity title"
        const val ANALYTICS_MAJOR = "analytics major"
        const val ANALYTICS_MINOR = "analytics minor"

        /**
         * Reads the following query parameters from the url:
         * majorResource = String
         * minorResource = String
         * title = String
         * */

        @JvmStatic
        fun buildIntent(ctx: Context, ycurl: YCUrl): Intent {
            // A query parameter missing from the link puts a null extra, which onCreate treats as
            // the default.
            val intent = Intent(ctx, AuctionsActivity::class.java)
            intent.putExtra(ANALYTICS_MAJOR, ycurl.getQueryParameter("majorResource"))
            intent.putExtra(ANALYTICS_MINOR, ycurl.getQueryParameter("minorResource"))
            intent.putExtra(ACTIVITY_TITLE, ycurl.getQueryParameter("title"))
            return intent
        }

    }
}
