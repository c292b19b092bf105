/*
 * Loads one page into the layout's WebView and takes the address from the launching intent. It is
 * either a full URL from buildIntentFromUrl or a path from buildIntentFromPath joined to the SDK
 * config's baseURL.
 */
package com.belravel.wallet.ui.activityfragment

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import com.belravel.wallet.ui.R
import com.belravel.wallet.ui.WalletSDKManager
import com.belravel.wallet.ui.util.KEY_SERVICE_ID

/** A web page of the wallet: an address, or a path on the wallet's server (the SDK config's baseURL). */
class WebActivityFragment : WalletBaseActivityFragment() {

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setContentView(R.layout.wallet_fragment_web)
        // Without an intent the layout is set but no page is loaded.
        val intent = activity?.intent ?: return
        // Exactly one slash joins the two parts: a base of "base/" and a path of "/terms" give
        // "base/terms". With no config and no path the result is "/".
        val url = intent.getStringExtra(KEY_URL)
            ?: WalletSDKManager.getInstance().sdkConfig?.baseURL.orEmpty().trimEnd('/') + "/" + intent.getStringExtra(KEY_PATH).orEmpty().trimStart('/')
        requireView().findViewById<WebView>(R.id.wallet_web_view).apply {
            // Setting a WebViewClient keeps link navigation inside this WebView.
            webViewClient = WebViewClient()
            settings.javaScriptEnabled = true
            loadUrl(url)
        }
    }

    companion object {
        /**
         * The keys are private, so the two builders are the way to set them.
         */
        private const val KEY_URL = "URL"
        private const val KEY_PATH = "PATH"

        fun buildIntentFromUrl(context: Context, url: String, serviceID: String?): Intent =
            Intent(context, WebActivityFragment::class.java).putExtra(KEY_URL, url).putExtra(KEY_SERVICE_ID, serviceID)

        fun buildIntentFromPath(context: Context, path: String, serviceID: String?): Intent =
            Intent(context, WebActivityFragment::class.java).putExtra(KEY_PATH, path).putExtra(KEY_SERVICE_ID, serviceID)
    }
}
