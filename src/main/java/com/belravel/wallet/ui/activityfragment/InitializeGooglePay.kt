package com.belravel.wallet.ui.activityfragment

import androidx.appcompat.app.AppCompatActivity
import com.belravel.wallet.core.data.paymentmethod.PaymentMethod
import com.belravel.wallet.payment.GooglePayPaymentProcessor

/**
 * Sets Google Pay up for the pay fragment: the fragment hears the outcome, and gets the processor
 * back; null when the fragment has no activity.
 */
internal suspend fun initializeGooglePay(method: PaymentMethod, processor: GooglePayPaymentProcessor,
                                        fragment: ExternalPaymentFlowActivityFragment): GooglePayPaymentProcessor? {
    val activity = fragment.activity as? AppCompatActivity ?: return null
    processor.setPaymentMethodListener(fragment)
    processor.initialize(fragment.mServiceID, method, activity)
    return processor
}
