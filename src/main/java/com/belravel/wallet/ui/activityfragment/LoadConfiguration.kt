/*
 * Extension that loads the configuration for the screen's mServiceID.
 */
package com.belravel.wallet.ui.activityfragment

import com.belravel.wallet.core.network.WalletRequestUtil

internal suspend fun ExternalPaymentManagementActivityFragment.loadConfiguration() =
    WalletRequestUtil.getConfigurationData(mServiceID)
