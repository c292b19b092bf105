package com.belravel.nba.mobile.web

import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import com.belravel.common.android.ui.menu.YinzMenuActivity
import com.belravel.nba.mobile.accounts.YCNativeWebInterface

/**
 * A web page inside the app: the url extra, under the title extra. The page reaches the app
 * through the JavaScript object YCNativeWebInterface; a sign-in page may ask the screen to load
 * it again or to close.
 */
open class WebActivity : YinzMenuActivity() {

    companion object {
        const val EXTRA_URL = "Web activity extra url"
        const val EXTRA_TITLE = "Web activity extra title"
        const val EXTRA_ANALYTICS_MAJOR = "Web activity extra analytics major res"
        const val EXTRA_ANALYTICS_MINOR = "Web activity extra analytics minor res"
        const val JAVASCRIPT_INTERFACE = "YCNativeWebInterface"
    }

    lateinit var webView: WebView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        webView = WebView(this)
        webView.webViewClient = WebViewClient()
        webView.settings.javaScriptEnabled = true
        webView.addJavascriptInterface(YCNativeWebInterface(this, webView), JAVASCRIPT_INTERFACE)
        setContentView(webView)
        intent.getStringExtra(EXTRA_TITLE)?.let { title = it }
        intent.getStringExtra(EXTRA_URL)?.let { webView.loadUrl(it) }
    }

    override fun reloadFragment() = runOnUiThread { webView.reload() }

    override fun closeFragment() = finish()

    override fun getAnalyticsMajorString(): String? = intent.getStringExtra(EXTRA_ANALYTICS_MAJOR)

    override fun getAnalyticsMinorString(): String? = intent.getStringExtra(EXTRA_ANALYTICS_MINOR)
}
