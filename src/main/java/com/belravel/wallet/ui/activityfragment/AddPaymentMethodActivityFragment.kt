package com.belravel.wallet.ui.activityfragment

import android.content.Context
import android.content.Intent
import com.belravel.wallet.core.data.config.Configuration
import com.belravel.wallet.ui.util.OnActionCompleteListener

/**
 * The add-a-card screen as an activity fragment. So far it only builds the intents that the walk-up
 * screen and DeeplinkUtil start; its screen comes with the add-a-card flow.
 */
class AddPaymentMethodActivityFragment : WalletBaseActivityFragment() {
    companion object {
        fun buildIntent(context: Context?, serviceID: String?, listener: OnActionCompleteListener<Boolean>?) =
            Intent(context, AddPaymentMethodActivityFragment::class.java).putExtra("SERVICE ID", serviceID)

        fun buildIntentWithData(context: Context?, serviceID: String?, config: Configuration?, listener: OnActionCompleteListener<Boolean>?) =
            buildIntent(context, serviceID, listener).putExtra("CONFIG", config)
    }
}
