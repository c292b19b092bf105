/*
 * Shows a sponsor logo for a WalletSponsorAd and turns taps on it into an analytics action
 * followed by an ad click-through. The view starts hidden and inflates its layout once at
 * construction. Calling render attaches an ad and a page. From then on, the stored ad and page
 * drive both the tap listener and the logo image load.
 */
package com.belravel.wallet.ads.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import com.belravel.wallet.ads.model.WalletSponsorAd
import com.belravel.wallet.ads.util.WalletAdsUtils
import com.belravel.wallet.analytics.SponsorBarAdClickAction
import com.belravel.wallet.analytics.WalletAnalyticsManager
import com.belravel.wallet.analytics.WalletPage
import com.belravel.wallet.ui.R
import com.belravel.wallet.ui.util.ImageLoader
import com.belravel.wallet.ui.util.showView

class WalletSponsorBarView : WalletAdView {

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * Inflated layout root, created once in init; render looks up the logo and placeholder views
     * inside it on every call.
     */
    private val mView: View

    /**
     * The listener reads this at tap time, not at render time, so a later render call changes
     * which ad a tap tracks and opens.
     */
    private var mSponsorAd: WalletSponsorAd? = null

    private var mPage: WalletPage? = null

    init {
        // Stays hidden after render too, since render only shows the placeholder and never changes
        // this view's own visibility.
        visibility = View.GONE
        mView = FrameLayout.inflate(context, R.layout.wallet_sponsor_ad, null)
        addView(mView)
    }

    fun render(sponsorAd: WalletSponsorAd, page: WalletPage?) {
        mSponsorAd = sponsorAd
        mPage = page
        val sponsorLogoImageView = mView.findViewById<ImageView>(R.id.wallet_sponsor_bar_ad_image_view)
        val sponsorPlaceholderView = mView.findViewById<View>(R.id.wallet_sponsor_place_holder)
        showView(sponsorPlaceholderView)

        sponsorLogoImageView.setOnClickListener {
            // An ad with a null or empty clickthroughUrl ignores taps entirely, so nothing is
            // tracked and nothing is opened.
            this@WalletSponsorBarView.mSponsorAd?.let { sponsorAd ->
                if (!sponsorAd.clickthroughUrl.isNullOrEmpty()) {
                    WalletAnalyticsManager.trackAction(
                        SponsorBarAdClickAction(this@WalletSponsorBarView.mSponsorAd),
                        mPage
                    )
                    WalletAdsUtils.performAdClick(context, this@WalletSponsorBarView, sponsorAd.clickthroughUrl)
                }
            }

        }

        mSponsorAd?.let {
            // The image load is skipped for a null or empty imageUrl; otherwise the URL is trimmed
            // before loading, so surrounding spaces never reach the loader.
            if(!it.imageUrl.isNullOrEmpty()){
                showView(sponsorPlaceholderView)
                ImageLoader.getInstance().loadImageFromUrl(context, it.imageUrl!!.trim(), sponsorLogoImageView)
            }
        }

    }
}
