/*
 * Shows the partner SDK's web page full screen, with a button that closes the screen.
 */
package com.belravel.calnofen

import android.os.Bundle
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity
import com.calnofen.sdk.databinding.CalnofenSdkWebviewBinding

/**
 * The partner's screen: the SDK's web view, showing the link that was handed to the SDK.
 */
class CalnoFenActivity : AppCompatActivity() {

    lateinit var binding: CalnofenSdkWebviewBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = CalnofenSdkWebviewBinding.inflate(layoutInflater)
        setContentView(binding.root)
        CalnoFenIntegration.setLifecycleObserver(this)
        // A plain WebViewClient keeps followed links loading inside this web view.
        binding.calnofenSdkWebview.webViewClient = WebViewClient()
        // When the SDK object or its url is null, nothing is loaded and the web view stays blank.
        CalnoFenIntegration.calnoFenSDK?.url?.let { binding.calnofenSdkWebview.loadUrl(it) }
        binding.closeCameraButton.setOnClickListener { finish() }
    }
}
