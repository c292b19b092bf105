/*
 * Shows a walk-up screen: it installs a payment methods child fragment at once, then loads a
 * Configuration for the service ID from the host intent in a coroutine. A loaded Configuration may
 * add a root code fragment and triggers a menu rebuild, so the add-payment-method action appears
 * only when some tender type allows adding or has additional actions. Selecting that action opens
 * an add payment method screen with the same service ID and Configuration.
 */
package com.belravel.wallet.ui.activityfragment

import android.content.Context
import android.content.Intent
import android.graphics.PorterDuff
import android.os.Bundle
import android.text.TextUtils
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.belravel.wallet.analytics.WalkUpPage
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
import kotlinx.coroutines.launch

/**
 * Activity Fragment to display a Walk up flow, based on configurations pulled from the API
 */
class WalkUpFlowActivityFragment : WalletBaseActivityFragment(), CoroutineScope by MainScope() {

    /**
     * Read from the intent in onActivityCreated and passed unchanged to each child fragment and to
     * the add payment method screen.
     */
    private var mServiceID: String? = null
    private var mConfiguration: Configuration? = null

    //activity lifecycle
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        // The base call runs populateViews, which binds the content frame; setContentView below
        // depends on that, so this order must hold.
        super.onActivityCreated(savedInstanceState)

        mServiceID = activity?.intent?.getStringExtra(KEY_SERVICE_ID)

        setContentView(R.layout.wallet_activity_walk_up_flow)

        view?.let { rootView ->
            val swipeRefreshLayout = rootView.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout)
            // Refresh installs a new payment methods fragment and clears the indicator at once,
            // without waiting for that fragment to load.
            swipeRefreshLayout.setOnRefreshListener {
                setupPaymentMethods()
                swipeRefreshLayout.isRefreshing = false
            }
        }

        setupPaymentMethods()

        launch(mExceptionHandler) {
            showSpinner()

            // A null result only hides the spinner; an APIError also shows its title and message
            // in a dialog; only a Configuration is kept.
            val result = WalletRequestUtil.getConfigurationData(mServiceID)
            result?.let {
                if (it is Configuration) {
                    mConfiguration = it
                    // setupRootCode hides the spinner on this path.
                    setupRootCode(mConfiguration?.rootCode)
                    // Reruns onCreateOptionsMenu, which found no configuration on its first pass.
                    activity?.invalidateOptionsMenu()
                } else {
                    hideSpinner()
                    it as APIError
                    showGenericDialog(context, it.mTitle, it.mMessage, null)
                }
            } ?: hideSpinner()
        }

    }

    override fun populateViews() {
        super.populateViews()
        // Overrides the base default title only when the intent carries a non-empty title.
        if (!TextUtils.isEmpty(activity?.intent?.getStringExtra(KEY_TITLE))) {
            setTitle(activity?.intent?.getStringExtra(KEY_TITLE))
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        // With no configuration loaded yet, the menu is left without the add item.
        val configuration = mConfiguration ?: return
        // Skips null or empty lists; the first matching tender type inflates the menu and returns,
        // so two options each with an addable tender type still yield one icon.
        configuration.paymentOptions?.takeIf { it.isNotEmpty() }?.forEach {
            it.paymentGateways?.takeIf { gateway -> gateway.isNotEmpty() }?.forEach {
                it.tenderTypes?.takeIf { tender -> tender.isNotEmpty() }?.forEach {
                    if (it.canAdd || it.metaData?.additionalActions?.isNotEmpty() == true) {
                        inflater.inflate(R.menu.wallet_add_payment_method, menu)
                        val menuItem = menu.findItem(R.id.wallet_add_payment_method_icon)
                        val buttonDrawable = menuItem.icon
                        val textColor: Int = WalletSDKManager.getInstance().actionBarTextColor
                        // Tints the icon with the action bar text color that setTitle also uses.
                        buttonDrawable?.setColorFilter(textColor, PorterDuff.Mode.SRC_ATOP)
                        return
                    }
                }
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.wallet_add_payment_method_icon) {
            // This item is inflated only once mConfiguration is set, so the loaded Configuration
            // is passed on.
            startActivity(WalletSDKManager.getInstance().modalFragmentActivityProvider.getFragmentActivityIntent(context,
                    AddPaymentMethodActivityFragment.buildIntentWithData(context, mServiceID, mConfiguration, null),
                    AddPaymentMethodActivityFragment::class.java))
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    //views
    /**
     * Adds the root code to its child fragment
     *
     * @param rootCode The root code to display
     */
    private fun setupRootCode(rootCode: CodeConfig?) {
        // Otherwise the code container is left unchanged.
        if (rootCode != null && rootCode.showCode && !rootCode.codePath.isNullOrEmpty()) {
            parentFragmentManager.beginTransaction()
                    .replace(R.id.wallet_fragment_walk_up_code, RootCodeFragment.newInstance(rootCode.codePath, mServiceID))
                    .commit()
        }
        // The spinner is hidden whether or not a code is shown.
        hideSpinner()
    }

    private fun setupPaymentMethods() {
        // commit only schedules the transaction, so the spinner is hidden before the new fragment
        // has loaded.
        showSpinner()
        parentFragmentManager.beginTransaction()
                .replace(R.id.wallet_fragment_walk_up_payment_methods, PaymentMethodsFragment.newInstance(mServiceID, getAnalyticsPageInstance()))
                .commit()

        hideSpinner()
    }

    //analytics
    override fun getAnalyticsPageInstance(): WalletPage? {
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
    }
    companion object {
        /**
         * A null title leaves populateViews on the base default title.
         */
        fun buildIntent(context: Context?, serviceID: String?, title: String? = null): Intent {
            val intent = Intent(context, WalkUpFlowActivityFragment::class.java)
            // Read back by onActivityCreated under the same key.
            intent.putExtra(KEY_SERVICE_ID, serviceID)
            intent.putExtra(KEY_TITLE, title)
            return intent
        }
        val KEY_TITLE = "TITLE"
    }
}
