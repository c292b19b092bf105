package com.belravel.wallet.ui.activityfragment

import android.view.View

/** The pay fragment's "add a payment method" row: opens adding a card, then loads the list again. */
class AddPaymentClickListener(private val fragment: ExternalPaymentFlowActivityFragment) : View.OnClickListener {
    override fun onClick(view: View) =
        AddPaymentMethodActivityFragment.startModal(fragment, fragment.mServiceID, fragment.mConfiguration) { fragment.getPaymentMethodList() }
}
