/*
 * Builds the intent that opens the transactions list. The fragment container provider wraps the
 * fragment's own intent, and then, when a context is given, setClass points the intent at this
 * activity so the fragment is hosted here.
 */
package com.belravel.wallet.ui.activity

import android.content.Context
import android.content.Intent
import com.belravel.wallet.ui.activityfragment.WalletTransactionsActivityFragment
import com.belravel.wallet.ui.util.DefaultFragmentContainerActivity

/** The transactions screen: the wallet's fragment container showing WalletTransactionsActivityFragment. */
class WalletTransactionsActivity : DefaultFragmentContainerActivity() {
    companion object {
        fun buildIntent(context: Context?, serviceID: String?): Intent =
            FRAGMENT_ACTIVITY_PROVIDER.getFragmentActivityIntent(context,
                WalletTransactionsActivityFragment.buildIntent(context, serviceID), WalletTransactionsActivityFragment::class.java)
                .apply { context?.let { setClass(it, WalletTransactionsActivity::class.java) } }
    }
}
