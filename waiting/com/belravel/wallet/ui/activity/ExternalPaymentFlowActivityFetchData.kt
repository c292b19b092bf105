package com.belravel.wallet.ui.activity

import com.belravel.wallet.core.data.config.Configuration
import com.belravel.wallet.core.data.paymentmethod.PaymentMethods
import com.belravel.wallet.core.data.result.APIError
import com.belravel.wallet.core.network.WalletRequestUtil
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

private suspend fun ExternalPaymentFlowActivity.fetchData() {
    coroutineScope {
        showSpinner()
        
        // Both requests start together; coroutineScope waits for both, and an exception thrown by
        // either cancels the other.
        val configDataDeferred = async { WalletRequestUtil.getConfigurationData(mServiceID) }
        val cardsDataDeferred = async { WalletRequestUtil.getPaymentMethods(mServiceID) }
        
        val configData = configDataDeferred.await()
        val cardsData = cardsDataDeferred.await()
        
        var e: APIError? = null
        
        // A null result is skipped without an error and leaves mConfiguration unchanged.
        if (configData != null) {
            if (configData is Configuration) {
                mConfiguration = configData
                setupGooglePay()
            } else {
                e = configData as APIError
            }
        }
        
        if (cardsData != null) {
            if (cardsData is PaymentMethods) {
                mPaymentMethodData = cardsData
                mPaymentMethods = cardsData.paymentMethods?.toMutableList()
                
                if (cardsData.requiresRefresh == true) {
                    refreshPaymentMethodList(cardsData.refreshFrequency)
                }
            } else {
                // If both requests fail, this overwrites the configuration error, so only the
                // payment-method error reaches the dialog.
                e = cardsData as APIError
            }

        }
        
        if (e != null) {
            hideSpinner()
            showGenericDialog(this@fetchData, e.mTitle, e.mMessage, null)
        }
        
        // Runs even after an error, once the dialog has been shown.
        setupViews()
    }
    
}
