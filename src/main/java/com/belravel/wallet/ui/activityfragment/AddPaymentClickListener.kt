package com.belravel.wallet.ui.activityfragment

import android.view.View
import com.belravel.wallet.ui.WalletSDKManager
import com.belravel.wallet.ui.util.OnActionCompleteListener

/** The pay fragment's "add a payment method" row: opens adding a card, then loads the list again. */
class AddPaymentClickListener(private val fragment: ExternalPaymentFlowActivityFragment) : View.OnClickListener {
    override fun onClick(view: View) {
        val intent = AddPaymentMethodActivityFragment.buildIntentWithData(view.context, fragment.mServiceID, fragment.mConfiguration,
            object : OnActionCompleteListener<Boolean> {
                override fun onActionComplete(t: Boolean) {
                    fragment.getPaymentMethodList()
                }
            })
        fragment.startActivity(WalletSDKManager.getInstance().modalFragmentActivityProvider
            .getFragmentActivityIntent(view.context, intent, AddPaymentMethodActivityFragment::class.java))
    }
}
