/*
 * Hosts the add-payment-method navigation graph and relays its outcome to the caller. buildIntent
 * keeps the listener in a companion field rather than in the intent. init navigates straight to
 * the add/edit fragment with the client ID and takes the shared view model. Completion and failure
 * notify that static listener, clear it and close the activity. Back presses go to the visible
 * fragment's close callback.
 */
package com.belravel.wallet.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.navigation.fragment.NavHostFragment
import com.belravel.wallet.analytics.WalletEventName
import com.belravel.wallet.ui.R
import com.belravel.wallet.ui.WalletSDKManager
import com.belravel.wallet.ui.util.OnActionCompleteListener

private const val TAG = "AddPaymentMethod"

class AddPaymentMethodActivity : BaseActivity(), AddPaymentMethodFragment.OnResultListener {

    private lateinit var nav_host_fragment: NavHostFragment
    private var mClientId: String? = null
    private lateinit var viewModel: AddPaymentMethodViewModel
    private var listener: OnActionCompleteListener<Boolean>? = null


    companion object {
        fun buildIntent(context: Context?, clientId: String?, listener: OnActionCompleteListener<Boolean>?): Intent {
            val intent = Intent(context, AddPaymentMethodActivity::class.java)
            intent.putExtra("ClientID", clientId)
            staticListener = listener
            return intent
        }
        /**
         * Shared by every instance, so the latest buildIntent call wins. onCompletedWithResponse
         * and onFailure null it, so each launch delivers at most one result.
         */
        private var staticListener:  OnActionCompleteListener<Boolean>? = null
    }

    override fun init() {
        setContentView(R.layout.activity_add_payment_method)
        intent.extras?.let {
            mClientId = it.getString("ClientID")
        }
        listener = staticListener
        nav_host_fragment = navHostFragment
        // The client ID goes to the destination under the same "ClientID" key that buildIntent
        // used for the extra.
        val actionID: Int = AddPaymentMethodFragmentDirections.navigateToAddOrEditPaymentFragment().actionId
        val args = Bundle()
        args.putString("ClientID", mClientId)

        nav_host_fragment.navController.navigate(actionID, args)

        viewModel = AddPaymentMethodViewModel.getSharedInstance()
    }

    /**
     * Back is routed to the visible fragment's close callback instead of finishing the activity
     * directly.
     */
    override fun onBackPressed() {
        onCancelTapped()
    }

    override fun getNavHostFragmentID(): Int {
        return R.id.add_payment_host_fragment
    }

    override fun onCompletedWithResponse(status: Boolean) {
        staticListener?.onCompletedWithResponse(status)
        staticListener = null
        finishAfterTransition()
    }

    /**
     * Cancellation leaves staticListener set and calls none of its methods.
     */
    override fun onCancelled() {
        finishAfterTransition()
    }

    override fun onFailure(error: Throwable) {
        // The failure is reported to analytics with the config's app ID and the view model's
        // device ID before the listener hears it; either ID may be null.
        WalletSDKManager.getInstance()?.getAnalyticsCallback()?.onFailure(
            WalletEventName.ADD_PAYMENT_METHOD,
            WalletSDKManager.getInstance()?.getSDKConfig()?.appID,
            viewModel.deviceID,
            error
        )
        staticListener?.onError(error)
        staticListener = null
        finishAfterTransition()
    }

    private fun onCancelTapped() {
        // The container holds the nav host; the add/edit fragment is its current child. The cast
        // throws if that child is no AddOrEditPaymentFragment.
        val fragment: AddOrEditPaymentFragment =
            nav_host_fragment.childFragmentManager.primaryNavigationFragment as AddOrEditPaymentFragment
        fragment.onCloseCallback()
    }
}
