package com.belravel.nba.mobile.wallet.resolvers

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.belravel.common.android.util.AbstractYcUrlResolver
import com.belravel.common.android.util.YCUrl
import com.belravel.nba.mobile.wallet.YCWalletIntegration
import com.belravel.wallet.deeplink.DeeplinkUtil

/**
 * The wallet's own links (DeeplinkUtil.getBaseUris: WALLET_HOME, WALLET_WEBSITE, …): each opens
 * its wallet page in the wallet's fragment container. Features that a resolver of their own
 * registers after this one go to that resolver instead.
 */
class WalletDeeplinkResolver : AbstractYcUrlResolver() {

    override fun getFeatures() = DeeplinkUtil.getBaseUris().mapNotNull { it.lastPathSegment }.distinct().toTypedArray()

    override fun resolve(ycurl: YCUrl, context: Context): Intent? =
        if (YCWalletIntegration.initialized) DeeplinkUtil.resolveIntent(context, Uri.parse(ycurl.toStringUrl())) else null
}
