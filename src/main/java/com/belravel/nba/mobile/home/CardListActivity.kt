/*
 * Shows a card list screen for one link. buildIntent puts the link object, its path and title, and
 * its analytics query values into intent extras. onCreate reads them back to set the title and to
 * place a CardListFragment in the root view, and the analytics getters return the same extras.
 * Title bar requests that arrive through CardListFragmentHost are passed to the base menu
 * activity, and inline audio playback is stopped when the screen pauses and again when it is
 * destroyed.
 */
package com.belravel.nba.mobile.home

import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.belravel.common.android.model.DynamicTitleBarData
import com.belravel.common.android.ui.menu.YinzMenuActivity
import com.belravel.common.android.util.YCUrl
import com.belravel.nba.mobile.home.cards.CardListFragmentHost
import com.belravel.nba.mobile.home.fragment.CardListFragment
import com.belravel.nba.mobile.home.recycler.inlineaudioplayer.BackgroundAudioStateHandler
import com.belravel.nba.mobile.home.recycler.inlineaudioplayer.InlineAudioPlayer

open class CardListActivity : YinzMenuActivity(), CardListFragmentHost {

    companion object {
        const val LOADING_PATH = "loading path"
        const val ACTIVITY_TITLE = "activity title"
        const val ANALYTICS_MAJOR = "analytics major"
        const val ANALYTICS_MINOR = "analytics minor"
        private const val EXTRA_ORIGINAL_YCURL = "e_original"

        @JvmStatic
        fun buildIntent(ctx: Context, ycurl: YCUrl): Intent {
            val intent = Intent(ctx, CardListActivity::class.java)
            // onCreate reads it back with getSerializableExtra.
            intent.putExtra(EXTRA_ORIGINAL_YCURL, ycurl)
            // The path alone goes through getQueryParameterIgnoreCase; the other three values use
            // getQueryParameter.
            intent.putExtra(LOADING_PATH, ycurl.getQueryParameterIgnoreCase("path"))
            intent.putExtra(ANALYTICS_MAJOR, ycurl.getQueryParameter("majorResource"))
            intent.putExtra(ANALYTICS_MINOR, ycurl.getQueryParameter("minorResource"))
            intent.putExtra(ACTIVITY_TITLE, ycurl.getQueryParameter("title"))
            return intent
        }
    }

    /**
     * The InlineAudioPlayer object is used directly, not constructed, and onPause and onDestroy
     * both stop playback through it.
     */
    private val backgroundAudioStateHandler: BackgroundAudioStateHandler =
        InlineAudioPlayer

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(com.belravel.nfl.bears.R.layout.card_list_activity)
        title = intent.getStringExtra(ACTIVITY_TITLE)
        // The fragment is built from the extras that buildIntent wrote; the as? cast gives a null
        // link when the extra is missing or is not a YCUrl.
        supportFragmentManager
            .beginTransaction()
            .replace(
                com.belravel.nfl.bears.R.id.rootView,
                CardListFragment.newInstance(
                    intent.getStringExtra(LOADING_PATH),
                    intent.getSerializableExtra(EXTRA_ORIGINAL_YCURL) as? YCUrl,
                    intent.getStringExtra(ANALYTICS_MAJOR),
                    intent.getStringExtra(ANALYTICS_MINOR)
                )
            )
            .commit()
    }

    override fun applyTitlebarStyling(
        backgroundColor: Int,
        tintColor: Int,
        showTitlebar: Boolean,
        data: DynamicTitleBarData?,
    ) {
        // The base call receives the colors and data but not showTitlebar, so visibility is set
        // separately below.
        super.applyTitlebarStyling(backgroundColor, tintColor, data)
        if (showTitlebar) {
            super.showTitlebar()
        } else {
            super.hideTitlebar()
        }
    }

    override fun getAnalyticsMajorString(): String? {
        return intent.getStringExtra(ANALYTICS_MAJOR)
    }

    override fun getAnalyticsMinorString(): String? {
        return intent.getStringExtra(ANALYTICS_MINOR)
    }

    override fun onPause() {
        super.onPause()
        backgroundAudioStateHandler.stopAudioPlayBack()
    }

    override fun onDestroy() {
        super.onDestroy()
        backgroundAudioStateHandler.stopAudioPlayBack()
    }
}
