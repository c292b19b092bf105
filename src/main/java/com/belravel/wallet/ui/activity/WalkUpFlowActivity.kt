/*
 * Shows the walk-up screen: a payment methods fragment placed right away, then a root code
 * fragment once the configuration for the service ID has loaded. The configuration fetch runs on
 * MainScope and is cancelled in onDestroy. The loaded Configuration is kept for the add-payment
 * menu action, which passes whatever is stored, null if the fetch has not succeeded. A page view
 * is tracked once per onCreate.
 */
package com.belravel.wallet.ui.activity

import android.content.Context
import android.content.Intent
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem

import com.belravel.wallet.analytics.WalkUpPage
import com.belravel.wallet.analytics.WalletAnalyticsManager
import com.belravel.wallet.analytics.WalletPage
import com.belravel.wallet.core.data.code.CodeConfig
import com.belravel.wallet.core.data.config.Configuration
import com.belravel.wallet.core.data.result.APIError
import com.belravel.wallet.core.network.WalletRequestUtil
import com.belravel.wallet.ui.R
import com.belravel.wallet.ui.WalletSDKManager
import com.belravel.wallet.ui.fragment.PaymentMethodsFragment
import com.belravel.wallet.ui.fragment.RootCodeFragment
import com.belravel.wallet.ui.util.KEY_SERVICE_ID

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

internal class WalkUpFlowActivity : WalletBaseActivity(), CoroutineScope by MainScope() {

    companion object {

        fun buildIntent(context: Context?, serviceID: String?): Intent {
            return Intent(context, WalkUpFlowActivity::class.java).apply {
                putExtra(KEY_SERVICE_ID, serviceID)
            }
        }
    }

    /**
     * Null until getConfigurationData returns a Configuration.
     */
    private var mConfiguration: Configuration? = null
    private var mServiceID: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mServiceID = intent.getStringExtra(KEY_SERVICE_ID)

        setContentView(R.layout.wallet_activity_walk_up_flow)
        WalletAnalyticsManager.trackPageView(getAnalyticsPageInstance())

        // The payment methods fragment does not wait for the configuration fetch.
        setupPaymentMethods()

        launch(mExceptionHandler) {
            showSpinner()
            // The response is a Configuration on success or an APIError on failure; null only
            // hides the spinner.
            when (val response = WalletRequestUtil.getConfigurationData(mServiceID)) {
                null -> hideSpinner()
                is Configuration -> {
                    mConfiguration = response
                    // setupRootCode hides the spinner whether or not it shows a code.
                    setupRootCode(mConfiguration?.rootCode)
                }
                else -> {
                    hideSpinner()
                    // Any non-null response that is not a Configuration is treated as an APIError.
                    val error = response as APIError
                    showGenericDialog(this@WalkUpFlowActivity, error.mTitle, error.mMessage, null)
                }
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.wallet_add_payment_method, menu)
        val item: MenuItem = menu.findItem(R.id.wallet_add_payment_method_icon)
        val icon: Drawable? = item.icon
        // The icon is tinted only when the manager and its primary text color are non-null;
        // otherwise it keeps the menu resource's color.
        WalletSDKManager.getInstance()?.primaryTextColor?.let { icon?.setColorFilter(it, PorterDuff.Mode.SRC_ATOP) }
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return if (item.itemId == R.id.wallet_add_payment_method_icon) {
            startActivity(AddPaymentMethodActivity.buildIntentWithData(this, mServiceID, mConfiguration, null))
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    private fun setupRootCode(rootCode: CodeConfig?) {
        // A code is shown only if all three conditions hold; e.g. showCode true with an empty
        // codePath places no fragment, but the spinner is still hidden below.
        if (rootCode != null && rootCode.showCode && !rootCode.codePath.isNullOrEmpty()) {
            supportFragmentManager
                .beginTransaction()
                .replace(R.id.wallet_fragment_walk_up_code, RootCodeFragment.newInstance(rootCode.codePath, mServiceID))
                .commit()
        }
        hideSpinner()
    }

    private fun setupPaymentMethods() {
        showSpinner()
        val paymentMethodsFragment = PaymentMethodsFragment.newInstance(mServiceID)
        supportFragmentManager
            .beginTransaction()
            .replace(R.id.wallet_fragment_walk_up_payment_methods, paymentMethodsFragment)
            .commit()
        // commit only schedules the transaction, so the spinner is hidden before the fragment is
        // attached and covers just this method.
        hideSpinner()
    }

    override fun getAnalyticsPageInstance(): WalletPage {
        // A new WalkUpPage is returned on each call.
        return WalkUpPage()
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onStop() {
        super.onStop()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels the configuration fetch so a late response cannot touch fragments or dialogs of
        // the destroyed activity.
        cancel()
    }
}
