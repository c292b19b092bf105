/*
 * Holds the wallet configuration, payment methods, a code and an acceptance flag in one
 * process-wide object that callers read and write through instance.
 */
package com.belravel.nba.mobile.wallet

import com.belravel.wallet.core.data.code.Code
import com.belravel.wallet.core.data.config.Configuration
import com.belravel.wallet.core.data.paymentmethod.PaymentMethods

/**
 * The private constructor leaves instance as the only way to get an object.
 */
class RedesignCardWalletData private constructor() {
    var walletConfig: Configuration? = null
    var paymentMethods: PaymentMethods? = null
    var walletCode: Code? = null
    var isAccepted = false
    companion object {
        private var sInstance: RedesignCardWalletData? = null

        // Lazily creates the shared instance and keeps it for later calls
        val instance: RedesignCardWalletData
            get() {
                sInstance = sInstance ?: RedesignCardWalletData()
                return sInstance as RedesignCardWalletData
            }
    }
}
