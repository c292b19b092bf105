/*
 * Extension that fetches payment methods for the screen's mServiceID.
 */
package com.belravel.wallet.ui.activityfragment

import com.belravel.wallet.core.network.WalletRequestUtil

internal suspend fun ExternalPaymentManagementActivityFragment.loadPaymentMethods() =
    WalletRequestUtil.getPaymentMethods(mServiceID)
