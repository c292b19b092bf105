/*
 * Adds a new card-type payment method for one service id. The configuration comes from the intent
 * or is fetched. From it the activity picks the first OPENLOOP tender type that can be added,
 * creates a payment processor for that method's gateway and initializes it. After a successful
 * initialization, an OPENLOOP method opens the card entry form, and any other type goes straight
 * to the processor's addPaymentMethod. The onPaymentMethodCreated callback asks whether to
 * activate the new method and then provisions it on the server. The caller learns the outcome as
 * true or false through the static action listener.
 */
package com.belravel.wallet.ui.custom

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.ViewGroup
import com.belravel.paymentform.PaymentFormSDK
import com.belravel.paymentform.data.model.PaymentInformation
import com.belravel.wallet.analytics.AddPaymentMethodAction
import com.belravel.wallet.analytics.AddPaymentMethodPage
import com.belravel.wallet.analytics.WalletAnalyticsManager
import com.belravel.wallet.analytics.WalletPage
import com.belravel.wallet.core.data.config.Configuration
import com.belravel.wallet.core.data.paymentmethod.PaymentMethod
import com.belravel.wallet.core.data.result.APIError
import com.belravel.wallet.core.data.tendertype.TenderType
import com.belravel.wallet.core.network.WalletRequestUtil
import com.belravel.wallet.payment.PaymentMethodListener
import com.belravel.wallet.payment.PaymentProcessor
import com.belravel.wallet.payment.PaymentProcessorFactory
import com.belravel.wallet.ui.R
import com.belravel.wallet.ui.WalletSDKManager
import com.belravel.wallet.ui.activity.WalletBaseActivity
import com.belravel.wallet.ui.util.KEY_SERVICE_ID
import com.belravel.wallet.ui.util.OnActionCompleteListener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

private const val TAG = "PaymentFormAddPayment"

class PaymentFormAddPaymentMethodActivity : WalletBaseActivity(), PaymentMethodListener,
    CoroutineScope by MainScope() {
    /**
     * Request code that onActivityResult uses to recognize the card form's result.
     */
    private val PAYMENT_FORM_REQUEST_CODE = 1111
    private lateinit var mParentContainer: ViewGroup
    var mPaymentProcessor: PaymentProcessor? = null
    var mServiceID: String? = null

    companion object {
        private val KEY_CONFIG = "CONFIG"
        /**
         * Held in the companion object, so all instances share it, it outlives the activity, and
         * every buildIntent call replaces it.
         */
        var mActionCompleteListener: OnActionCompleteListener<Boolean>? = null

        fun buildIntent(
            context: Context,
            serviceID: String?,
            listener: OnActionCompleteListener<Boolean>?
        ): Intent {
            val intent = Intent(context, PaymentFormAddPaymentMethodActivity::class.java)
            intent.putExtra(KEY_SERVICE_ID, serviceID)
            mActionCompleteListener = listener
            return intent
        }

        fun buildIntentWithData(
            context: Context,
            serviceID: String?,
            data: Configuration?,
            listener: OnActionCompleteListener<Boolean>?
        ): Intent {
            val intent = Intent(context, PaymentFormAddPaymentMethodActivity::class.java)
            intent.putExtra(KEY_SERVICE_ID, serviceID)
            // The configuration travels as a Serializable extra, which onCreate casts back to
            // Configuration.
            intent.putExtra(KEY_CONFIG, data)
            mActionCompleteListener = listener
            return intent
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        mServiceID = intent.getStringExtra(KEY_SERVICE_ID)

        var data: Configuration? = null
        if (intent.hasExtra(KEY_CONFIG))
            data = intent.getSerializableExtra(KEY_CONFIG) as Configuration
        setContentView(R.layout.wallet_activity_add_payment_method_payment_form)
        mParentContainer = findViewById(R.id.add_payment_method_payment_form_parent)

        // The spinner stays up until the form launches, an error arrives or provisioning ends.
        showSpinner()
        WalletAnalyticsManager.trackPageView(getAnalyticsPageInstance())

        // A configuration passed in the intent skips the network fetch in getConfig.
        if (data != null) {
            setupViews(data)
        } else {
            getConfig()
        }
    }

    private fun getConfig() {
        launch(mExceptionHandler) {
            val data = WalletRequestUtil.getConfigurationData(mServiceID)
            if (data != null) {
                // Any non-null result that is not a Configuration is treated as an APIError and
                // shown in a dialog.
                if (data is Configuration) {
                    setupViews(data)
                } else {
                    hideSpinner()
                    data as APIError
                    showGenericDialog(
                        this@PaymentFormAddPaymentMethodActivity,
                        data.mTitle,
                        data.mMessage,
                        null
                    )
                }
            }
        }
    }

    private fun setupViews(data: Configuration?) {
        if (data != null) {
            var mappedMethod = getPaymentFormOption(data)

            if (mappedMethod != null) {
                WalletAnalyticsManager.trackAction(
                    AddPaymentMethodAction(mappedMethod),
                    getAnalyticsPageInstance()
                )
                mPaymentProcessor = PaymentProcessorFactory.getPaymentProcessor(mappedMethod.paymentGateway)
                launch(mExceptionHandler) {
                    // The listener is set before initialize so that the processor's callbacks,
                    // such as onInitializationComplete, reach this activity.
                    mPaymentProcessor?.setPaymentMethodListener(this@PaymentFormAddPaymentMethodActivity)
                    mPaymentProcessor?.initialize(
                        mServiceID,
                        mappedMethod,
                        this@PaymentFormAddPaymentMethodActivity
                    )
                }
            }
        }
    }

    /**
     * Searches the options, then their gateways, then their tender types, in list order. It
     * returns the first tender type that can be added and whose type equals OPENLOOP, ignoring
     * case. For example, if option A has gateway G with tender types [X, openloop with canAdd],
     * the result carries A's backend service type, G's type and the second tender type. When
     * nothing matches, the result is null.
     */
    private fun getPaymentFormOption(configuration: Configuration): PaymentMethod? {
        // input object
        val paymentOption = configuration.paymentOptions
        // output object
        var mappedMethod: PaymentMethod? = null

        paymentOption?.let { options ->
            options.forEach { eachOption ->
                eachOption.paymentGateways?.let { gateway ->
                    gateway.forEach { eachGateway ->
                        eachGateway.tenderTypes?.let { tenderTypes ->
                            tenderTypes.forEach { tenderType ->
                                if (tenderType.canAdd &&
                                    tenderType.type.equals(TenderType.OPENLOOP.name, true)
                                ) {
                                    mappedMethod = PaymentMethod()
                                    mappedMethod?.let {
                                        // A missing backend service becomes an empty string, so
                                        // the provision URL built later would then start with a
                                        // slash.
                                        it.backendService = eachOption.backendService?.type ?: ""
                                        it.paymentGateway = eachGateway.type
                                        it.tenderType = tenderType
                                    }

                                    return mappedMethod
                                }
                            }
                        }
                    }
                }
            }
        }

        return mappedMethod
    }

    private fun launchPaymentForm() {
        hideSpinner()
        // The form's action bar takes the SDK's text and bar colors only when they are set.
        WalletSDKManager.getInstance()?.primaryTextColor?.let {
            PaymentFormSDK.setActionBarTextColor(
                it
            )
        }
        WalletSDKManager.getInstance()?.primaryColor?.let { PaymentFormSDK.setActionBarColor(it) }
        val paymentFields = ArrayList<PaymentFormSDK.PaymentInformationField>()
        paymentFields.add(PaymentFormSDK.PaymentInformationField.CardholderName)
        paymentFields.add(PaymentFormSDK.PaymentInformationField.Expiration)
        paymentFields.add(PaymentFormSDK.PaymentInformationField.CVV)
        paymentFields.add(PaymentFormSDK.PaymentInformationField.PostalCode)

        val intent = PaymentFormSDK.getIntent(this, paymentFields)
        // The result comes back to onActivityResult under PAYMENT_FORM_REQUEST_CODE.
        startActivityForResult(intent, PAYMENT_FORM_REQUEST_CODE)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == PAYMENT_FORM_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                val serializable =
                    data?.getSerializableExtra(PaymentFormSDK.KEY_PAYMENT_INFORMATION)
                // On RESULT_OK the extra must hold a PaymentInformation. The details are passed on
                // as an OPENLOOP method, and the spinner stays up while the processor works.
                val paymentInformation = serializable as PaymentInformation
                showSpinner()
                mPaymentProcessor?.setPaymentInformation(paymentInformation, TenderType.OPENLOOP.name)
            } else {
                // A cancelled form reports false to the caller and closes the activity.
                hideSpinner()
                mActionCompleteListener?.onActionComplete(false)
                finish()
            }
        } else {
            // Results for any other request code also report false and close the activity.
            hideSpinner()
            super.onActivityResult(requestCode, resultCode, data)
            mActionCompleteListener?.onActionComplete(false)
            finish()
        }
    }

    override fun onPaymentMethodCreated(paymentMethod: PaymentMethod?) {
        runOnUiThread {
            // Both choices provision the method. Only the OK choice (onConfirm) sets active to true first.
            showConfirmationDialog(
                this@PaymentFormAddPaymentMethodActivity,
                getString(R.string.wallet_activate_payment_method_dialog_title),
                getString(R.string.wallet_activate_payment_method_dialog_description),
                onCancel = {
                    provisionPaymentMethod(paymentMethod)
                },
                onConfirm = {
                    paymentMethod?.isActive = true
                    provisionPaymentMethod(paymentMethod)
                })
        }
    }

    override fun onInitializationComplete(
        paymentMethod: PaymentMethod?,
        success: Boolean,
        errorMessage: String?
    ) {
        if (success) {
            paymentMethod?.let {
                // Only the OPENLOOP type opens the card form. Other types are passed by their type
                // name to addPaymentMethod.
                if (!it.tenderType?.type.isNullOrEmpty() && it.tenderType?.type == TenderType.OPENLOOP.name) {
                    launchPaymentForm()
                } else {
                    mPaymentProcessor?.addPaymentMethod(it.tenderType?.type ?: "")
                }
            }
        } else {
            // A failed initialization goes to onPaymentError with the processor's message.
            onPaymentError(errorMessage)
        }
    }

    fun provisionPaymentMethod(paymentMethod: PaymentMethod?) {
        paymentMethod?.let {
            launch(mExceptionHandler) {
                Log.d(TAG, "Provision request")
                // The provision URL joins backend service, gateway and tender type, so "wallet",
                // "gw" and "OPENLOOP" give "wallet/gw/OPENLOOP".
                val url =
                    "${it.backendService}/${it.paymentGateway}/${it.tenderType?.type}"
                val data = WalletRequestUtil.provisionPaymentMethod(mServiceID, url, it)
                if (data != null) {
                    // On success the caller gets true and the activity closes. An APIError reports
                    // false and shows the error while the activity stays open. A null result does
                    // nothing.
                    if (data is PaymentMethod) {
                        hideSpinner()
                        mActionCompleteListener?.onActionComplete(true)
                        finish()
                    } else if (data is APIError) {
                        hideSpinner()
                        mActionCompleteListener?.onActionComplete(false)
                        showGenericDialog(
                            this@PaymentFormAddPaymentMethodActivity,
                            data.mTitle,
                            data.mMessage,
                            null
                        )
                    }
                }
            }
        }
    }

    override fun onPaymentError(errorMessage: String?) {
        hideSpinner()
        runOnUiThread {
            // Reports false to the caller but keeps the activity open. A dialog appears only when
            // there is a message.
            mActionCompleteListener?.onActionComplete(false)
            errorMessage?.let {
                showGenericDialog(
                    this@PaymentFormAddPaymentMethodActivity,
                    "Error",
                    it, null
                )
            }
        }
    }

    override fun getAnalyticsPageInstance(): WalletPage {
        // A new page object is made on each call.
        return AddPaymentMethodPage()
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
        // Cancels the main scope, which stops any configuration fetch, initialization or
        // provisioning still running.
        cancel()
    }
}
