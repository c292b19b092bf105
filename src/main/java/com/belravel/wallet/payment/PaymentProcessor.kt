package com.belravel.wallet.payment

import androidx.appcompat.app.AppCompatActivity
import com.belravel.paymentform.data.model.PaymentInformation
import com.belravel.wallet.core.data.paymentmethod.PaymentMethod

/**
 * A payment gateway's client: initialize gets the gateway ready for a tender type, then a card is
 * set with setPaymentInformation, or another tender added with addPaymentMethod. The outcomes go
 * to the PaymentMethodListener.
 */
interface PaymentProcessor {
    suspend fun initialize(serviceID: String?, paymentMethod: PaymentMethod, activityRef: AppCompatActivity)

    fun setPaymentInformation(paymentInfo: PaymentInformation?, paymentType: String)

    fun addPaymentMethod(paymentType: String)

    fun setPaymentMethodListener(listener: PaymentMethodListener?)
}
