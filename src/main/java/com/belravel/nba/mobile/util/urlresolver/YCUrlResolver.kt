package com.belravel.nba.mobile.util.urlresolver

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.belravel.common.android.thirdparty.YinzThirdPartyIntegrationManager
import com.belravel.common.android.util.AbstractYcUrlResolver
import com.belravel.common.android.util.YCUrl
import com.belravel.common.integration.util.URLResolver
import com.belravel.loyalty.auctions.AuctionsActivity
import com.belravel.loyalty.rewards.RewardsActivity
import com.belravel.nba.mobile.home.CardListActivity
import com.belravel.nba.mobile.analytics.AdobeAnalyticsUtil
import com.belravel.nba.mobile.keepsake.KeepsakeActivity
import com.belravel.nba.mobile.media.photos.RedesignPhotoThumbsActivity
import com.belravel.nba.mobile.messagecentre.MessageCenterActivity
import com.belravel.nba.mobile.web.WebActivity

/**
 * The app's router. A link "yc:/feature/NAME?…" goes to the resolver registered for NAME, or to
 * the screen that calls itself NAME; an http(s) link opens a partner's screen when a partner
 * integration takes it, else WebActivity.
 */
class YCUrlResolver private constructor() : URLResolver {

    companion object {
        private val instance = YCUrlResolver()

        @JvmStatic
        fun get(): YCUrlResolver = instance

        /** The feature name of a link: its last path segment. */
        @JvmStatic
        fun featureOf(url: YCUrl): String? =
            Uri.parse(url.toStringUrl()).lastPathSegment?.uppercase()
                ?: Uri.parse(url.toStringUrl()).host?.uppercase()
    }

    private val resolvers = HashMap<String, AbstractYcUrlResolver>()

    /** Screens with no resolver of their own, under the name each uses for itself. */
    private val screens: Map<String, (Context, YCUrl) -> Intent> = mapOf(
        "CARD_LIST" to { context, url -> CardListActivity.buildIntent(context, url) },
        "KEEPSAKE" to { context, url ->
            Intent(context, KeepsakeActivity::class.java)
                .putExtra(KeepsakeActivity.EXTRA_SKIP_INTRO, url.getQueryParameter("skip_intro").toBoolean())
                .apply { url.getQueryParameter("title")?.let { putExtra(KeepsakeActivity.EXTRA_TITLE, it) } }
        },
        "LOYALTY_REWARDS" to { context, url -> RewardsActivity.buildIntent(context, url) },
        "LOYALTY_AUCTIONS" to { context, url -> AuctionsActivity.buildIntent(context, url) },
        "PHOTO_THUMBS" to { context, url ->
            Intent(context, RedesignPhotoThumbsActivity::class.java).apply {
                listOf("gallery id", "date", "player id", "name", "gallery type", "path").forEach { key ->
                    url.getQueryParameter(key.replace(' ', '_'))?.let { putExtra("Photo thumbs activity extra $key", it) }
                }
                url.getQueryParameter("analytics_id")?.let { putExtra(AdobeAnalyticsUtil.EXTRA_ANALYTICS_ID, it) }
            }
        },
        "MESSAGE_CENTER" to { context, _ -> MessageCenterActivity.buildIntent(context) },
    )

    fun register(resolver: AbstractYcUrlResolver) {
        resolver.features.forEach { resolvers[it.uppercase()] = resolver }
    }

    /**
     * The Intent that opens [url]; it is started too unless [launchType] is DO_NOT_LAUNCH. Null
     * when nothing opens the link, or when its resolver started the feature itself.
     */
    fun intentForUrl(url: YCUrl, context: Context, launchType: URLResolver.LaunchType): Intent? {
        val intent = if (url.isYCLink) {
            val feature = featureOf(url) ?: return null
            val resolver = resolvers[feature]
            if (resolver != null) resolver.resolve(url, context) else screens[feature]?.invoke(context, url)
        } else if (url.toStringUrl().startsWith("http", ignoreCase = true)) {
            // A partner's link goes to its integration; other pages open in the web screen.
            YinzThirdPartyIntegrationManager.getInstance()
                .handleThirdPartyIntent(context, Intent(Intent.ACTION_VIEW, Uri.parse(url.toStringUrl())))
                ?: Intent(context, WebActivity::class.java).putExtra(WebActivity.EXTRA_URL, url.toStringUrl())
        } else {
            null
        }
        if (intent != null && launchType != URLResolver.LaunchType.DO_NOT_LAUNCH) {
            if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
        return intent
    }

    fun intentForUrl(url: String, context: Context, launchType: URLResolver.LaunchType): Intent? =
        intentForUrl(YCUrl(url), context, launchType)

    @JvmOverloads
    fun resolveUrl(url: YCUrl, context: Context?, launchType: URLResolver.LaunchType = URLResolver.LaunchType.PUSH_TOP) {
        if (context != null) intentForUrl(url, context, launchType)
    }

    @JvmOverloads
    fun resolveUrl(url: String?, context: Context?, launchType: URLResolver.LaunchType = URLResolver.LaunchType.PUSH_TOP) {
        if (!url.isNullOrBlank()) resolveUrl(YCUrl(url), context, launchType)
    }
}
