/*
 * Binds a home-feed inline ad card, showing either a publisher ad banner or a static image with a
 * click-through in the same slot. The card's inline ad item drives the choice. bind first sets an
 * impression callback, then branches on the ad type, and last applies the card style and its
 * optional background image. Each branch shows one of the two ad views and hides the other.
 * Holders are reused across binds, so the banner container is cleared before a new banner is
 * added.
 */
package com.belravel.nba.mobile.home.recycler.adsviewholders

import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import com.bumptech.glide.Glide
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.doubleclick.PublisherAdRequest
import com.google.android.gms.ads.doubleclick.PublisherAdView
import com.squareup.picasso.Picasso
import com.belravel.common.android.ads.AdData
import com.belravel.common.android.analytics.AnalyticsManager
import com.belravel.common.android.ui.hide
import com.belravel.common.android.ui.show
import com.belravel.common.integration.util.URLResolver
import com.belravel.nba.mobile.home.cards.Card
import com.belravel.nba.mobile.home.cards.ShadowCard
import com.belravel.nba.mobile.home.recycler.BaseViewHolder
import com.belravel.nba.mobile.util.urlresolver.YCUrlResolver
import com.belravel.nba.mobile.web.WebActivity
import com.belravel.nba.mobileapp.R

class CardAdG1ViewHolder(itemView: View) : BaseViewHolder(itemView) {

    private val adImage: ImageView = itemView.findViewById(R.id.ad_image)
    private val adViewContainer: ViewGroup = itemView.findViewById(R.id.ad_view_container)
    private val adBackgroundImage: ImageView = itemView.findViewById(R.id.card_ad_background_image)

    /**
     * Runs on every bind of a reused holder. When the card has no inline ad, only styling and the
     * background image are applied, and the ad views keep the state an earlier bind left them in.
     */
    public override fun bind(card: ShadowCard) {

        val style = card.style
        val inlineAd = Card.getInlineAdItem(card)

        if (inlineAd != null) {

            // The impression callback is replaced on each bind so it reports the current ad and
            // adapter position. Its last flag is true only when the ad has a publisher ad unit id.
            cardView.cardImpCustomAction = {
                cardView.redesignAnalyticsReporter.reportInlineAdCardImpressionEvent(
                    cardView.major,
                    cardView.minor,
                    inlineAd.id,
                    null,
                    adapterPosition.toString(),
                    inlineAd.doubleclick_id != null
                )
            }

            // Only the DOUBLECLICK type loads a banner; every other type from fromString goes to
            // the image branch.
            when (AdData.Type.fromString(inlineAd.type)) {
                AdData.Type.DOUBLECLICK    -> {
                    if (inlineAd.doubleclick_id != null) {
                        adImage.hide()
                        // Clearing first stops a reused holder from stacking a second banner over
                        // the one from an earlier bind.
                        adViewContainer.removeAllViews()

                        val publisherAdView = PublisherAdView(context)
                        publisherAdView.setAdSizes(AdSize.BANNER)
                        publisherAdView.adUnitId = inlineAd.doubleclick_id

                        val params = LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT
                        )

                        adViewContainer.addView(publisherAdView, params)

                        val adRequest: PublisherAdRequest.Builder = PublisherAdRequest.Builder()
                        adRequest.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")

                        // Custom targeting is optional. Both the mapping and its parameter map
                        // must be present before any key is added.
                        if (inlineAd.dfpCustomParametersMapping != null
                            && inlineAd.dfpCustomParametersMapping.custom_parameters != null
                        ) {
                            for ((key, value) in inlineAd.dfpCustomParametersMapping.custom_parameters) {
                                // Substitute the ad slot placeholder with this card's slot
                                for (i in value.indices) {
                                    val entry = value[i]
                                    // Example: a key mapped to ["%YCADSLOT%", "x"] is sent as
                                    // ["inline", "x"]. The write goes into the ad's own list, so
                                    // the placeholder is already replaced on later binds of the
                                    // same ad.
                                    if (entry == "%YCADSLOT%") {
                                        value[i] = "inline"
                                    }
                                }
                                adRequest.addCustomTargeting(key, value)
                            }
                        }
                        // The request is built once, after every targeting key has been added, and
                        // then loaded into the banner.
                        publisherAdView.loadAd(adRequest.build())
                        adViewContainer.show()
                    }
                }
                else          -> {
                    if (inlineAd.image_url.isNotEmpty()) {
                        adImage.show()
                        adViewContainer.hide()

                        // The image view is shown and the banner container hidden before Glide
                        // loads the image into it.
                        Glide.with(context).load(inlineAd.image_url).into(adImage)
                        // On a click, the handler first records the click and then opens the
                        // click-through only when a URL is present.
                        setCardOnClickAction {
                            AnalyticsManager.registerInlineClickEvent(
                                context.resources.getString(com.belravel.nfl.bears.R.string.analytics_res_major_home),
                                null,
                                inlineAd.id,
                                context.resources.getString(com.belravel.nfl.bears.R.string.app_id)
                            )

                            val url = inlineAd.clickthrough_url
                            if (!TextUtils.isEmpty(url)) {
                                // A URL starting with "http" also matches "https" and opens the
                                // in-app web screen with the ad title and analytics names. Any
                                // other URL is turned into an intent by the URL resolver without
                                // launching it, and that intent is started below.
                                val intent =  if (url.startsWith("http")) {
                                    Intent(context, WebActivity::class.java).apply {
                                        putExtra(
                                            WebActivity.EXTRA_URL,
                                            inlineAd.clickthrough_url
                                        )
                                        putExtra(
                                            WebActivity.EXTRA_TITLE,
                                            inlineAd.title
                                        )
                                        putExtra(
                                            WebActivity.EXTRA_ANALYTICS_MAJOR,
                                            "AD_WEB"
                                        )
                                        putExtra(
                                            WebActivity.EXTRA_ANALYTICS_MINOR,
                                            inlineAd.id
                                        )
                                    }
                                }
                                else {
                                    YCUrlResolver.get().intentForUrl(
                                        inlineAd.clickthrough_url, context, URLResolver.LaunchType.DO_NOT_LAUNCH
                                    )
                                }
                                context.startActivity(intent)
                            }
                        }
                    }
                }
            }

        }

        // Styling runs for every card, whether or not it has an ad, before the background is
        // handled.
        updateStyling(style)

        // TextUtils.isEmpty treats null and "" alike. Either one hides the image, so a reused
        // holder never shows an earlier card's background.
        if (TextUtils.isEmpty(card.style.cardBackgroundImageUrl)) {
            adBackgroundImage.hide()
        }
        else {
            Picasso.get().load(card.style.cardBackgroundImageUrl).into(adBackgroundImage)
            adBackgroundImage.show()
        }
    }
}
