/*
 * Click handler for the add-payment row of ExternalPaymentFlowActivity. It opens
 * AddPaymentMethodActivity with the activity's service ID and configuration, and reloads the list
 * through getPaymentMethodList when the add reports back, whatever Boolean it carries.
 */
package com.belravel.wallet.ui.activity

import android.util.Log
import android.view.View
import com.belravel.wallet.ui.util.OnActionCompleteListener

class AddPaymentMethodClickListener(private val activity: ExternalPaymentFlowActivity) :
    View.OnClickListener{
    override fun onClick(view: View) {
        activity.startActivity(AddPaymentMethodActivity.buildIntentWithData(activity, activity.mServiceID, activity.mConfiguration, object : OnActionCompleteListener<Boolean>{
            override fun onActionComplete(t: Boolean) {
                Log.d("ExternalPaymentFlow", "New payment method added")
                activity.getPaymentMethodList()
            }

        }))
    }
}
