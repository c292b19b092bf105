/*
 * Supplies a shared shell for screens that extend it: it inflates a base layout holding a spinner
 * and a content frame, and populateViews binds those views, sets a default title and configures
 * the ad page. Subclasses call setContentView after the base onActivityCreated and drive the
 * spinner with showSpinner and hideSpinner. Lifecycle callbacks switch the ad page on in onStart
 * and off in onStop, restyle the action bar, time each resume-to-pause span for page view
 * tracking, and cancel the coroutine scope on destroy.
 */
package com.belravel.wallet.ui.activityfragment

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Html
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import com.belravel.wallet.ads.WalletAdPage
import com.belravel.wallet.analytics.WalletAnalyticsManager
import com.belravel.wallet.analytics.WalletPage
import com.belravel.wallet.ui.R
import com.belravel.wallet.ui.WalletSDKManager
import com.belravel.wallet.ui.fragment.WalletBaseFragment
import com.belravel.wallet.ui.util.ImageLoader
import com.belravel.wallet.ui.util.ImageLoadingLibrary
import com.belravel.wallet.ui.util.getFormFactor
import com.belravel.wallet.ui.util.hideView
import com.belravel.wallet.ui.util.showView
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * Root functionality to support all Activity Fragments in the library
 */
open class WalletBaseActivityFragment : WalletBaseFragment(), CoroutineScope by MainScope() {

    //ui elements
    private lateinit var mContentFrame: ViewGroup
    /**
     * Null until populateViews binds it; showSpinner and hideSpinner do nothing while it or the
     * logo is null.
     */
    private var mSpinnerFrame: ViewGroup? = null
    private var mSpinnerLogo: ImageView? = null
    private var mChildFrame: View? = null


    //fields
    internal var mAdsPage: WalletAdPage? = null

    /**
     * Long.MAX_VALUE until the first onResume, so an interval read before then is negative.
     */
    protected var mResumeTime = Long.MAX_VALUE

    //Activity Lifecycle
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Created before populateViews, which passes page data to it; null when the SDK has no ads
        // manager.
        mAdsPage = WalletSDKManager.getInstance().adsManager?.newAdPage()

        populateViews()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Without this the host never calls a subclass's onCreateOptionsMenu.
        setHasOptionsMenu(true)
        return inflater.inflate(R.layout.wallet_activity_base, container, false)
    }

    //views
    open fun populateViews() {
        setTitle(getString(R.string.wallet_default_title))

        mSpinnerFrame = requireView().findViewById<LinearLayout>(R.id.wallet_base_activity_spinner_frame)
        mSpinnerLogo = requireView().findViewById(R.id.wallet_base_activity_spinner_logo)
        // lateinit: setContentView throws if called before populateViews assigns this.
        mContentFrame = requireView().findViewById<FrameLayout>(R.id.wallet_base_activity_content_frame)

        if (mSpinnerLogo != null && context != null) {
            ImageLoader.getInstance(ImageLoadingLibrary.GLIDE).loadImageFromDrawable(context!!, R.drawable.wallet_default_icon_spinner, mSpinnerLogo!!)
        }

        mAdsPage?.setData(getAnalyticsPageInstance()?.pageType.toString(), getAnalyticsPageInstance()?.pageMinor,
            getFormFactor(context))

        launch(mExceptionHandler) {
        }
    }

    fun setContentView(resourceId: Int) {
        // The frame supplies layout params but attachToRoot is false; the view is added below
        // after the old children are removed. If the inflater is null the frame is just emptied.
        mChildFrame = mInflater?.inflate(resourceId, mContentFrame, false)
        mContentFrame.removeAllViews()
        mChildFrame?.let {
            mContentFrame.addView(it)
        }
    }

    fun setContentView(view: View?) {
        mContentFrame.removeAllViews()
        view?.let {
            mContentFrame.addView(it)
        }
    }

    override fun showSpinner() {
        // Posted to the UI thread so coroutines or other threads can call it; nothing happens if
        // the fragment is detached from its activity.
        activity?.runOnUiThread {
            if (mSpinnerFrame == null || mSpinnerLogo == null) {
                return@runOnUiThread
            }
            mSpinnerFrame?.let { showView(it) }
        }
    }

    override fun hideSpinner() {
        activity?.runOnUiThread {
            if (mSpinnerFrame == null || mSpinnerLogo == null) {
                return@runOnUiThread
            }
            mSpinnerFrame?.let { hideView(it) }
        }
    }

    fun setTitle(title: String?) {
        val textColor = WalletSDKManager.getInstance().actionBarTextColor
        // Keeps only the RGB bits for the HTML font tag: a text color of 0xFF336699 gives #336699.
        val hexColor = String.format(Locale.US, "#%06X", 0xFFFFFF and Color.argb(0, Color.red(textColor), Color.green(textColor), Color.blue(textColor)))
        activity?.title = Html.fromHtml("<font color=\"" + hexColor + "\">" + title + "</font>")
    }

    //Fragment lifecycle
    override fun onStart() {
        super.onStart()
        mAdsPage?.isActive(true)

        // set the text color for the title
        val actionBar = activity?.actionBar
        actionBar?.let {
            // Recolors whatever title is currently set, including one from setTitle, with
            // primaryTextColor over its full length.
            val str: Spannable = SpannableString(it.title)
            val textColor: Int = WalletSDKManager.getInstance().primaryTextColor

            str.setSpan(ForegroundColorSpan(textColor), 0, str.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
            actionBar.title = str

            val primaryColor = WalletSDKManager.getInstance().primaryColor
            actionBar.setBackgroundDrawable(ColorDrawable(primaryColor))
        }
    }


    override fun onPause() {
        super.onPause()

        val page = getAnalyticsPageInstance()
        // Only pages returned by getAnalyticsPageInstance are tracked; this base class returns
        // null, so it tracks nothing unless a subclass overrides it.
        page?.let { WalletAnalyticsManager.trackPageView(page, getTimeIntervalFromOnResume()) }
    }

    override fun onResume() {
        super.onResume()
        mResumeTime = System.currentTimeMillis()
    }


    override fun onStop() {
        super.onStop()
        mAdsPage?.isActive(false)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels the scope that launch uses here, a subclass's own scope when it overrides
        // coroutineContext.
        cancel()
    }

    fun getTimeIntervalFromOnResume(): Long {
        // Milliseconds since the last onResume; for example, resumed at 1000 and read at 4500
        // gives 3500.
        return System.currentTimeMillis() - mResumeTime
    }

    override fun getAnalyticsPageInstance(): WalletPage? = null

}
