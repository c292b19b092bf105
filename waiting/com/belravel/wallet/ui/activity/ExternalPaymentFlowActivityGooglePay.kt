package com.belravel.wallet.ui.activity

import com.belravel.wallet.core.data.paymentmethod.PaymentMethod

private suspend fun ExternalPaymentFlowActivity.setupGooglePayProcessor(method: PaymentMethod) {
        // Does nothing if no processor is set.
        mPaymentProcessor?.let { processor ->
            processor.setPaymentMethodListener(this)
            processor.initialize(mServiceID, method, this)
        }
}
