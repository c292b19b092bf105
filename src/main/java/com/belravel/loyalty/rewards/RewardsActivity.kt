/*
 * Opens the loyalty rewards list screen. buildIntent turns a link's query parameters into intent
 * extras, and onCreate reads them back to set the title and analytics names, then places a
 * RewardsFragment in the layout container. titleText must be read before populateTitlebar runs,
 * because that override copies it into the screen title.
 */
package com.belravel.loyalty.rewards

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.belravel.common.android.ui.menu.YinzMenuActivity
import com.belravel.common.android.util.YCUrl
import com.belravel.nfl.bears.R

class RewardsActivity : YinzMenuActivity() {


    /**
     * Fallback analytics name, kept when the majorResource extra is missing or blank.
     */
    private var mAnalyticsMajorResource = "LOYALTY_REWARDS"
    private var mAnalyticsMinorResource = ""
    private var titleText: String? = ""

    companion object {
        const val ACTIVITY_TITLE = "activity title"
        const val REDEEMED_FLAG = "show redeemed items flag"
        const val ANALYTICS_MAJOR = "analytics major"
        const val ANALYTICS_MINOR = "analytics minor"

        /**
         * A showOnlyRedeemed value other than "true" in any letter case, or no value at all,
         * stores false. The other parameters are copied as given, so a missing one becomes a null
         * extra.
         */
        @JvmStatic
        fun buildIntent(ctx: Context, ycurl: YCUrl): Intent {
            val intent = Intent(ctx, RewardsActivity::class.java)
            intent.putExtra(REDEEMED_FLAG, ycurl.getQueryParameterIgnoreCase("showOnlyRedeemed").toBoolean())
            intent.putExtra(ANALYTICS_MAJOR, ycurl.getQueryParameter("majorResource"))
            intent.putExtra(ANALYTICS_MINOR, ycurl.getQueryParameter("minorResource"))
            intent.putExtra(ACTIVITY_TITLE, ycurl.getQueryParameter("title"))
            return intent
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        titleText = intent.getStringExtra(ACTIVITY_TITLE)

        // Blank or null values keep the defaults. For example, majorResource="  " still reports
        // LOYALTY_REWARDS.
        if(intent.hasExtra(ANALYTICS_MAJOR) &&
            !intent.getStringExtra(ANALYTICS_MAJOR).isNullOrBlank()) {
            mAnalyticsMajorResource = intent.getStringExtra(ANALYTICS_MAJOR).toString()
        }
        if(intent.hasExtra(ANALYTICS_MINOR) &&
            !intent.getStringExtra(ANALYTICS_MINOR).isNullOrBlank()) {
            mAnalyticsMinorResource = intent.getStringExtra(ANALYTICS_MINOR).toString()
        }

        setContentView(R.layout.activity_loyalty_reward_list)

        populateTitlebar()

        // The fragment gets the raw extras with null turned into "", not the defaulted fields. So
        // it can see "" while the activity reports LOYALTY_REWARDS.
        supportFragmentManager
            .beginTransaction()
            .replace(
                R.id.loyalty_reward_list_container, RewardsFragment.newInstance(intent.getBooleanExtra(REDEEMED_FLAG, false), intent.getStringExtra(ANALYTICS_MAJOR).orEmpty(), intent.getStringExtra(ANALYTICS_MINOR).orEmpty(), titleText.orEmpty())
            )
            .commit()
    }

    // populate the title bar
    override fun populateTitlebar() {
        super.populateTitlebar()
        // Assigned after super.populateTitlebar(), so titleText, which may be null, is the title
        // left in place.
        title = titleText
    }

    /**
     * Loads the right icon from imageUrl with a click handler that does nothing. It then repeats
     * the title bar setup and title so the bar shows titleText again.
     */
    fun setupSponsorIcon(imageUrl: String) {
        titlebar.setRightIconButtonFromServer(imageUrl) {}
        super.populateTitlebar()
        title = titleText

    }

    /**
     * Returns the value chosen in onCreate, either the extra or the LOYALTY_REWARDS default.
     */
    override fun getAnalyticsMajorString(): String {
        return mAnalyticsMajorResource
    }

    override fun getAnalyticsMinorString(): String {
        return mAnalyticsMinorResource
    }
}
