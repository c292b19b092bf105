/*
 * Runs Google Pay checkout through one shared instance that keeps its state in fields between
 * calls. isGooglePaySupported loads the configuration, setupGooglePay picks the GOOGLEPAY tender
 * type, and initialize fetches the gateway context, builds the PaymentsClient and checks
 * readiness, reporting through the listener. requestPayment needs that client and context already
 * set. It builds a payment request and opens the Google Pay sheet under RC_GOOGLE_PAY. The host
 * activity must pass that result to handleGoogleActivityResult, which turns the returned data into
 * an ephemeral PaymentMethod for the listener.
 */
package com.belravel.wallet.payment

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.wallet.AutoResolveHelper
import com.google.android.gms.wallet.IsReadyToPayRequest
import com.google.android.gms.wallet.PaymentData
import com.google.android.gms.wallet.PaymentDataRequest
import com.google.android.gms.wallet.PaymentsClient
import com.google.android.gms.wallet.Wallet
import com.google.android.gms.wallet.WalletConstants
import com.belravel.paymentform.data.model.PaymentInformation
import com.belravel.wallet.core.data.config.Configuration
import com.belravel.wallet.core.data.context.PaymentGatewayContext
import com.belravel.wallet.core.data.paymentmethod.PaymentMethod
import com.belravel.wallet.core.data.result.APIError
import com.belravel.wallet.core.data.tendertype.TenderType
import com.belravel.wallet.core.data.tendertype.TenderTypeObject
import com.belravel.wallet.core.network.WalletRequestUtil
import java.math.BigDecimal
import org.json.JSONObject

class GooglePayPaymentProcessor private constructor() : PaymentProcessor {

    /**
     * Assigned only inside initialize after a gateway context arrives; reading it earlier throws,
     * which requestPayment catches and reports as a payment error.
     */
    private  lateinit var mGooglePaymentsClient: PaymentsClient
    private var mContext: Context? = null
    private var mPaymentMethod: PaymentMethod? = null
    private var mGatewayContext: PaymentGatewayContext? = null
    /**
     * Receives every outcome of this class; while null, results are silently dropped.
     */
    internal var mPaymentMethodCreatedListener: PaymentMethodListener? = null

    companion object {
        /**
         * Passed to resolveTask, so the host's onActivityResult must match this code before
         * forwarding to handleGoogleActivityResult.
         */
        var RC_GOOGLE_PAY = 6789
            private set

        private var sInstance: GooglePayPaymentProcessor? = null
        /**
         * Lazy and unsynchronized; every caller shares the same fields, so a later initialize
         * overwrites the earlier context and method.
         */
        fun getInstance(): GooglePayPaymentProcessor {
            if (sInstance == null) {
                sInstance = GooglePayPaymentProcessor()
            }

            return sInstance!!
        }
    }

    override suspend fun initialize(serviceID: String?, paymentMethod: PaymentMethod, activityRef: AppCompatActivity) {
        this.mContext = activityRef
        this.mPaymentMethod = paymentMethod

        // Context key is backend and gateway joined by a slash, e.g. backendService "A" with
        // gateway "B" gives "A/B".
        val result = WalletRequestUtil.getGatewayContextData(serviceID, paymentMethod.backendService + "/" + paymentMethod.paymentGateway)

        when(result) {
            is PaymentGatewayContext -> {
                this.mGatewayContext = result
                try {
                    Log.d("GooglePay", "fetch context for Google Pay")
                    // Only the exact string "SANDBOX" selects the test environment; null or any
                    // other value selects production.
                    val environment =
                        if ("SANDBOX" == result.googlePayContext?.environment) WalletConstants.ENVIRONMENT_TEST
                        else WalletConstants.ENVIRONMENT_PRODUCTION

                    val walletOptions = Wallet.WalletOptions.Builder()
                        .setEnvironment(environment)
                        .build()
                    mGooglePaymentsClient = Wallet.getPaymentsClient(activityRef, walletOptions)

                    // When no availability request JSON is present, no readiness check runs and no
                    // initialization callback is sent on this path.
                    val isReadyRequest = result.googlePayContext?.isAvailableRequestData?.let { IsReadyToPayRequest.fromJson(it) }

                    if (isReadyRequest != null) {
                        mGooglePaymentsClient.isReadyToPay(isReadyRequest).addOnCompleteListener { task ->
                            try {
                                // The readiness Boolean from the task is passed as the
                                // availability flag together with the method being initialized.
                                task.getResult(ApiException::class.java)?.let {
                                    mPaymentMethodCreatedListener?.onInitializationComplete(
                                        paymentMethod,
                                        it
                                    )
                                }
                            } catch (exception: Exception) {
                                // Failures, including ApiException from getResult, are reported as
                                // unavailable with the exception message.
                                Log.e("GooglePay", "isReadyToPay failed", exception)
                                mPaymentMethodCreatedListener?.onInitializationComplete(
                                    paymentMethod,
                                    false,
                                    exception.message
                                )
                            }
                        }
                    }
                } catch (e: Exception) {
                    Log.e("GooglePay", "Google Pay initialization failed")
                    e.printStackTrace()
                    mPaymentMethodCreatedListener?.onInitializationComplete(
                        paymentMethod,
                        false,
                        e.message
                    )
                }
            } is APIError-> {
                // Context fetch failure is reported as unavailable using the API error's message.
                Log.e("GooglePay", "Error fetching context")
                mPaymentMethodCreatedListener?.onInitializationComplete(
                    paymentMethod,
                    false,
                    result.mMessage
                )
            }
        }
    }

    override fun setPaymentInformation(paymentInfo: PaymentInformation?, paymentType: String) {

    }

    override fun addPaymentMethod(paymentType: String) {

    }


    override fun setPaymentMethodListener(listener: PaymentMethodListener?) {
        mPaymentMethodCreatedListener = listener
    }

    /**
     * Does nothing when the amount or the context's paymentData is null; the caller gets no
     * callback in that case.
     */
    fun requestPayment(activityRef: AppCompatActivity, transactionAmount: BigDecimal?) {
        try {
            if (mGatewayContext?.googlePayContext?.paymentData != null && transactionAmount != null) {
                val requestJson = JSONObject(mGatewayContext?.googlePayContext?.paymentData)
                // Default status, country and currency are added only when transactionInfo is
                // absent, so server values win when present.
                if (!requestJson.has("transactionInfo")) {
                    requestJson.put("transactionInfo", JSONObject())
                    requestJson.getJSONObject("transactionInfo").put("totalPriceStatus", "FINAL")
                    requestJson.getJSONObject("transactionInfo").put("countryCode", "US")
                    requestJson.getJSONObject("transactionInfo").put("currencyCode", "USD")
                }
                // The price is always overwritten with the amount's string form, e.g. 12.50
                // becomes "12.50".
                requestJson.getJSONObject("transactionInfo").put("totalPrice", transactionAmount.toString())
                val request = PaymentDataRequest.fromJson(requestJson.toString())

                request?.let {
                    // Opens the Google Pay UI; its outcome comes back through the activity result
                    // under RC_GOOGLE_PAY, not through this method.
                    AutoResolveHelper.resolveTask(
                        mGooglePaymentsClient.loadPaymentData(it),
                        activityRef,
                        RC_GOOGLE_PAY
                    )
                }
            }
        }
        catch (e: Exception) {
            // Also covers JSON parse failures and an uninitialized payments client.
            mPaymentMethodCreatedListener?.onPaymentError(e.localizedMessage)
        }
    }

    fun handleGoogleActivityResult(resultCode: Int, data: Intent?) {
        // Cancel is reported as an error with a null message; result codes other than these three
        // are ignored.
        when (resultCode) {
            // Result code 0
            Activity.RESULT_CANCELED -> mPaymentMethodCreatedListener?.onPaymentError(null)
            // Result code: -1
            Activity.RESULT_OK -> data?.let {
                // A success intent without payment data produces no callback.
                PaymentData.getFromIntent(it)?.let(this::handlePaymentSuccess)
            }
            // Result code: 1
            AutoResolveHelper.RESULT_ERROR -> {
                AutoResolveHelper.getStatusFromIntent(data)?.let {
                    mPaymentMethodCreatedListener?.onPaymentError(it.statusMessage)
                }
            }
        }
    }

    /**
     * Builds a new one-off method from the initialized one's gateway, backend and tender type. Its
     * nonce is the whole paymentMethodData JSON as text. Parse errors are only logged, so the
     * listener then hears nothing.
     */
    private fun handlePaymentSuccess(paymentData: PaymentData) {
        try {
            val paymentJson = paymentData.toJson()
            val payment = JSONObject(paymentJson).getJSONObject("paymentMethodData")

            val paymentMethod = PaymentMethod()
            paymentMethod.paymentGateway = mPaymentMethod?.paymentGateway ?: ""
            paymentMethod.backendService = mPaymentMethod?.backendService?: ""
            paymentMethod.tenderType = TenderTypeObject()
            paymentMethod.tenderType?.type = mPaymentMethod?.tenderType?.type ?: ""
            paymentMethod.tenderType?.nonce = payment.toString()
            paymentMethod.isActive = true
            paymentMethod.ephemeral = true

            mPaymentMethodCreatedListener?.onPaymentMethodCreated(paymentMethod)
        } catch (e: Exception) {
            Log.e("GooglePay", "handlePaymentSuccess Error: $e")
        }
    }

    /**
     * The listener is stored in both branches so that initialize and later payment calls can
     * report to it.
     */
    suspend fun isGooglePaySupported(activityRef: AppCompatActivity, serviceID: String?, listener: PaymentMethodListener?){
        val config = WalletRequestUtil.getConfigurationData(serviceID)
        when(config) {
            is Configuration -> {
                setPaymentMethodListener(listener)
                setupGooglePay(config, serviceID, activityRef)
            } is APIError -> {
                setPaymentMethodListener(listener)
                listener?.onInitializationComplete(null, false, config.mMessage)
            }
        }
    }

    suspend fun setupGooglePay(configuration: Configuration?, serviceID: String?, activityRef: AppCompatActivity) {
        var paymentMethod: PaymentMethod? = null
        // Walks every option, gateway and tender type; when several are GOOGLEPAY, the last match
        // wins.
        configuration?.paymentOptions?.forEach { paymentOption ->
            paymentOption?.paymentGateways?.forEach { gateway ->
                gateway?.tenderTypes?.forEach {
                    if (it.type == TenderType.GOOGLEPAY.name) {
                        paymentMethod = PaymentMethod()
                        paymentMethod?.backendService = paymentOption.backendService?.type ?: ""
                        paymentMethod?.paymentGateway = gateway.type
                        // Keeps the configuration's own tender type object rather than a copy
                        // built here.
                        paymentMethod?.tenderType = it
                    }
                }
            }
        }


        // Without any GOOGLEPAY tender type, initialization is reported as unavailable with an
        // empty message.
        paymentMethod?.let {
            initialize(serviceID, it, activityRef)
        } ?: mPaymentMethodCreatedListener?.onInitializationComplete(null, false,"")
    }

}
