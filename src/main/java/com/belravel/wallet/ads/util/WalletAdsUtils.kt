/*
 * Opens an ad's click-through address through an ACTION_VIEW intent, and does nothing when the
 * address is null or empty.
 */
package com.belravel.wallet.ads.util

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View

object WalletAdsUtils {
    /** Opens the ad's click-through address. */
    fun performAdClick(context: Context, adView: View, url: String?) {
        if (url.isNullOrEmpty()) return
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }
}
