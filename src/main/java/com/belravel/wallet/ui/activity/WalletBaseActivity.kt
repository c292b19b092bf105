/*
 * Every wallet screen inherits this frame. onCreate installs a base layout holding a content frame
 * and a spinner frame, and setContentView is overridden so that a subclass's layout lands inside
 * the content frame instead of replacing it. The spinner and dialog helpers work on that frame
 * from any thread. The coroutine exception handler logs a failed request and clears the spinner.
 */
package com.belravel.wallet.ui.activity

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import com.belravel.wallet.analytics.WalletPage
import com.belravel.wallet.ui.R
import com.belravel.wallet.ui.WalletSDKManager
import com.belravel.wallet.ui.util.ImageLoader
import com.belravel.wallet.ui.util.ImageLoadingLibrary
import com.belravel.wallet.ui.util.hideView
import com.belravel.wallet.ui.util.showView
import com.belravel.wallet.ui.util.showWalletDialog
import kotlinx.coroutines.CoroutineExceptionHandler

/**
 * The base of the wallet's screens: an action bar in the SDK's colours, the content in a frame
 * with a spinner over it, dialogs, and the handler of failed requests.
 */
open class WalletBaseActivity : AppCompatActivity() {

    private lateinit var mContentFrame: ViewGroup
    private lateinit var mSpinnerFrame: ViewGroup

    /** Runs the screens' delayed refreshes on the main thread. */
    var mHandler: Handler? = Handler(Looper.getMainLooper())

    /**
     * Hides the spinner so that an uncaught failure in a coroutine using this handler does not
     * leave the screen covered.
     */
    val mExceptionHandler = CoroutineExceptionHandler { _, throwable ->
        Log.e("WalletActivity", "Wallet request failed", throwable)
        hideSpinner()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Calls super directly because the override below inflates into mContentFrame, which is
        // not assigned yet; reading that lateinit here would throw.
        super.setContentView(R.layout.wallet_activity_base)
        mContentFrame = findViewById(R.id.wallet_base_activity_content_frame)
        mSpinnerFrame = findViewById(R.id.wallet_base_activity_spinner_frame)
        ImageLoader.getInstance(ImageLoadingLibrary.GLIDE)
            .loadImageFromDrawable(this, R.drawable.wallet_default_icon_spinner, findViewById(R.id.wallet_base_activity_spinner_logo))
        val sdk = WalletSDKManager.getInstance()
        supportActionBar?.setBackgroundDrawable(ColorDrawable(sdk.actionBarColor))
        title = SpannableString(getString(R.string.wallet_default_title)).apply {
            // Colours the whole title, from index 0 to its length, with the SDK's action bar text
            // colour.
            setSpan(ForegroundColorSpan(sdk.actionBarTextColor), 0, length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
        }
    }

    override fun setContentView(layoutResID: Int) {
        // Clears the frame first so a second call replaces the layout rather than stacking on it;
        // this works only after onCreate has set mContentFrame.
        mContentFrame.removeAllViews()
        layoutInflater.inflate(layoutResID, mContentFrame, true)
    }

    /**
     * runOnUiThread lets coroutines and callbacks on other threads toggle the spinner.
     */
    fun showSpinner() = runOnUiThread { showView(mSpinnerFrame) }

    fun hideSpinner() = runOnUiThread { hideView(mSpinnerFrame) }

    fun showGenericDialog(context: Context?, title: String?, message: String?, onOk: Runnable?) =
        showWalletDialog(context, title, message, false, null, onOk)

    /** A dialog with OK, which runs onConfirm, and Cancel, which runs onCancel. */
    fun showConfirmationDialog(context: Context?, title: String?, message: String?, onCancel: Runnable?, onConfirm: Runnable?) =
        showWalletDialog(context, title, message, true, onCancel, onConfirm)

    /**
     * Screens override this to name their page for analytics; the base returns null.
     */
    open fun getAnalyticsPageInstance(): WalletPage? = null
}
