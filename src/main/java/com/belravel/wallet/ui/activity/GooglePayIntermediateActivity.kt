/*
 * Bridges a caller to Google Pay and returns a transaction token to it. It reads the service ID
 * and payment summary from the intent, registers itself with the GooglePayPaymentProcessor
 * instance and asks whether Google Pay is supported. On successful initialization it requests
 * payment for the total amount, and forwards RC_GOOGLE_PAY activity results back to the processor.
 * Each payment method the processor reports is stored and triggers a token request with the active
 * methods. A String response goes to the listener that buildIntent stored in the companion, so
 * buildIntent must run before the activity starts.
 */
package com.belravel.wallet.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log

import com.belravel.wallet.core.data.googlepay.PaymentSummaryObject
import com.belravel.wallet.core.data.paymentmethod.PaymentMethod
import com.belravel.wallet.core.data.result.APIError
import com.belravel.wallet.core.network.WalletRequestUtil
import com.belravel.wallet.payment.GooglePayPaymentProcessor
import com.belravel.wallet.payment.PaymentMethodListener
import com.belravel.wallet.ui.util.KEY_SERVICE_ID
import com.belravel.wallet.ui.util.OnActionCompleteListener

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

private const val TAG = "GooglePayIntermediate"

internal class GooglePayIntermediateActivity : WalletBaseActivity(), CoroutineScope by MainScope(), PaymentMethodListener {

    companion object {
        private const val KEY_PAYMENT_DATA = "PAYMENT DATA"
        /**
         * Held statically, not in the intent; each buildIntent call replaces it for every
         * instance, and it is the only path by which the token leaves this activity.
         */
        private var mTokenAvailableListener: OnActionCompleteListener<String>? = null

        @JvmStatic
        fun buildIntent(ctx: Context?, paymentSummaryObject: PaymentSummaryObject?, serviceID: String?,
                        listener: OnActionCompleteListener<String>?): Intent {
            return Intent(ctx, GooglePayIntermediateActivity::class.java).apply {
                putExtra(KEY_SERVICE_ID, serviceID)
                putExtra(KEY_PAYMENT_DATA, paymentSummaryObject)
                mTokenAvailableListener = listener
            }
        }
    }

    private var mServiceID: String? = null
    private var mPaymentSummaryData: PaymentSummaryObject? = null
    /**
     * Nullable, so each use below goes through ?. and is skipped if getInstance gave null.
     */
    private var mPaymentProcessor: GooglePayPaymentProcessor? = GooglePayPaymentProcessor.getInstance()
    private var mPaymentMethods: MutableList<PaymentMethod> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mServiceID = intent.getStringExtra(KEY_SERVICE_ID)

        if (intent.hasExtra(KEY_PAYMENT_DATA)) {
            // The cast is to a nullable type, so a null extra leaves the summary null and
            // totalAmount null downstream.
            mPaymentSummaryData = intent.getSerializableExtra(KEY_PAYMENT_DATA) as PaymentSummaryObject?
        }

        launch {
            // The listener is set before the support check so the initialization and payment
            // callbacks reach this activity.
            mPaymentProcessor?.setPaymentMethodListener(this@GooglePayIntermediateActivity)
            mPaymentProcessor?.isGooglePaySupported(this@GooglePayIntermediateActivity, mServiceID, this@GooglePayIntermediateActivity)
        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Results with any other request code go only to super.
        if (requestCode == GooglePayPaymentProcessor.RC_GOOGLE_PAY) {
            mPaymentProcessor?.handleGoogleActivityResult(resultCode, data)
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onStop() {
        super.onStop()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels MainScope, dropping any token fetch still running so it cannot call back into
        // the destroyed activity.
        cancel()
    }

    override fun onBackPressed() {
        super.onBackPressed()
    }

    override fun onInitializationComplete(paymentMethod: PaymentMethod?, success: Boolean, errorMessage: String?) {
        // On failure the error message is ignored and the activity stays open with no payment
        // request.
        if (success) mPaymentProcessor?.requestPayment(this, mPaymentSummaryData?.totalAmount)
    }

    override fun onPaymentMethodCreated(paymentMethod: PaymentMethod?) {
        paymentMethod?.let {
            // Methods accumulate, so a second created method triggers another fetch that sends
            // both methods, filtered by isActive.
            mPaymentMethods.add(it)
            fetchTransactionToken()
        }
    }

    private fun fetchTransactionToken() {
        launch(mExceptionHandler) {
            showSpinner()
            val response = WalletRequestUtil.getTransactionToken(mServiceID, mPaymentSummaryData?.totalAmount, mPaymentMethods.filter { item -> item.isActive })
            when (response) {
                null -> Unit
                is String -> {
                    hideSpinner()
                    Log.d(TAG, "Fetch Transaction Token")
                    mTokenAvailableListener?.onActionComplete(response)
                    // The activity finishes only on a String response; on an APIError it stays
                    // open behind the dialog.
                    finish()
                }
                else -> {
                    val error = response as APIError
                    hideSpinner()
                    Log.d(TAG, "Error fetching transaction token")
                    showGenericDialog(this@GooglePayIntermediateActivity, error.mTitle, error.mMessage, null)
                }
            }
        }
    }

    override fun onPaymentError(errorMessage: String?) {
        // The dialog and finish run on the UI thread whichever thread the processor calls from;
        // with a message, finish waits for the dialog's action.
        runOnUiThread {
            if (errorMessage != null)
                showGenericDialog(this@GooglePayIntermediateActivity, "Error", errorMessage) { finish() }
            else
                finish()
        }
    }
}
