/*
 * Connects a wallet screen to Braintree so a user can add a PayPal, Venmo or card payment method.
 * initialize fetches gateway context through WalletRequestUtil, builds a BraintreeFragment from
 * the client token and registers four listeners on it. PayPal and Venmo flows start through
 * addPaymentMethod and cards through setPaymentInformation, and the library's nonce callback turns
 * the resulting nonce into a PaymentMethod for the PaymentMethodListener. Device data is gathered
 * when the configuration callback fires and is attached to each later PaymentMethod. The listener
 * must be set with setPaymentMethodListener before initialize to hear the result, and all state
 * lives in the single instance from getInstance.
 */
package com.belravel.wallet.payment

import android.content.Context
import android.util.Log

import androidx.appcompat.app.AppCompatActivity

import com.braintreepayments.api.BraintreeFragment
import com.braintreepayments.api.Card
import com.braintreepayments.api.DataCollector
import com.braintreepayments.api.PayPal
import com.braintreepayments.api.Venmo
import com.braintreepayments.api.interfaces.BraintreeCancelListener
import com.braintreepayments.api.interfaces.BraintreeErrorListener
import com.braintreepayments.api.interfaces.BraintreeResponseListener
import com.braintreepayments.api.interfaces.ConfigurationListener
import com.braintreepayments.api.interfaces.PaymentMethodNonceCreatedListener
import com.braintreepayments.api.models.CardBuilder
import com.braintreepayments.api.models.CardNonce
import com.braintreepayments.api.models.Configuration
import com.braintreepayments.api.models.PayPalAccountNonce
import com.braintreepayments.api.models.PayPalRequest
import com.braintreepayments.api.models.PaymentMethodNonce
import com.braintreepayments.api.models.VenmoAccountNonce
import com.belravel.paymentform.data.model.PaymentInformation
import com.belravel.wallet.core.data.context.PaymentGatewayContext
import com.belravel.wallet.core.data.paymentmethod.PaymentMethod
import com.belravel.wallet.core.data.result.APIError
import com.belravel.wallet.core.data.tendertype.DeviceMetaData
import com.belravel.wallet.core.data.tendertype.TenderType
import com.belravel.wallet.core.data.tendertype.TenderTypeMetaData
import com.belravel.wallet.core.data.tendertype.TenderTypeObject
import com.belravel.wallet.core.network.WalletRequestUtil

class BraintreePaymentProcessor private constructor() : PaymentProcessor {
    private var mBraintreeFragment: BraintreeFragment? = null
    private var mBraintreeDeviceData: String = ""
    private var mPaymentMethodCreatedListener: PaymentMethodListener? = null
    private var mPaymentMethod: PaymentMethod? = null
    private var mCardHolderName: String = ""
    private var mBraintreeMetaDataID: String = ""
    private var mContext: Context? = null

    /**
     * The activity becomes both the fragment's host and the Context used later for the PayPal
     * client metadata ID.
     */
    override suspend fun initialize(serviceID: String?, paymentMethod: PaymentMethod,
                            activityRef: AppCompatActivity) {
        mContext = activityRef
        mPaymentMethod = paymentMethod
        // The gateway name joins two fields with a slash, so backendService "svc" and
        // paymentGateway "gw" give "svc/gw".
        val paymentGatewayName: String = paymentMethod.backendService + "/" + paymentMethod.paymentGateway
        val result = WalletRequestUtil.getGatewayContextData(serviceID, paymentGatewayName)
        // A null result returns without notifying the listener, so the caller gets no
        // initialization callback at all.
        if (result != null) {
            if (result is PaymentGatewayContext) {
                try {
                    Log.d("Braintree", "Braintree initialized")
                    // Every add or tokenize call afterwards goes through this fragment, and while
                    // it stays null they fail or do nothing.
                    mBraintreeFragment = BraintreeFragment.newInstance(activityRef, result.clientToken)
                    mBraintreeFragment?.addListener(mPaymentMethodNonceCreatedListener)
                    mBraintreeFragment?.addListener(mBraintreeErrorListener)
                    mBraintreeFragment?.addListener(mConfigurationListener)
                    mBraintreeFragment?.addListener(mBraintreeCancelListener)
                    // The success report goes out before any Braintree callback has fired, so
                    // device data may still be empty at this point.
                    mPaymentMethodCreatedListener?.onInitializationComplete(paymentMethod,true)
                } catch (e: Exception) {
                    Log.e("Braintree", "Braintree initialization failed")
                    e.printStackTrace()
                    mPaymentMethodCreatedListener?.onInitializationComplete(paymentMethod, false, e.message)
                }
            } else {
                // Any non-null result that is not a PaymentGatewayContext is treated as an
                // APIError, and its message is forwarded.
                val error = result as APIError
                Log.e("Braintree", "Error fetching context")
                mPaymentMethodCreatedListener?.onInitializationComplete(paymentMethod, false, error.mMessage)
            }
        }
    }

    private val mPaymentMethodNonceCreatedListener = object: PaymentMethodNonceCreatedListener {
        override fun onPaymentMethodNonceCreated(paymentMethodNonce: PaymentMethodNonce?) {
            createPaymentMethod(paymentMethodNonce)
        }
    }

    /**
     * A null nonce is ignored entirely, and the nonce listener stays registered in that case.
     */
    private fun createPaymentMethod(paymentMethodNonce: PaymentMethodNonce?) {
        paymentMethodNonce?.let {
            Log.d("Braintree", "Create payment object")
            val nonceString: String = it.nonce
            var accountType = ""
            var accountName = ""

            when(it) {
                is PayPalAccountNonce -> {
                    // With firstName "first" and lastName "last" the name becomes "first last". A
                    // null or empty lastName leaves just "first", and a null firstName starts from
                    // an empty string.
                    accountName = it.firstName.orEmpty()
                    if (!it.lastName.isNullOrEmpty()){
                        accountName += " " + it.lastName
                    }
                }

                is VenmoAccountNonce -> {
                    accountType = ""
                    accountName = it.username.orEmpty()
                }

                is CardNonce -> {
                    // Only card nonces set a card type. PayPal and Venmo leave creditCardType as
                    // an empty string.
                    accountType = it.cardType.orEmpty()
                    // The card nonce carries no holder name here, so the name saved by
                    // setPaymentInformation is reused.
                    accountName = mCardHolderName
                }

                else -> Unit
            }

            // A fresh PaymentMethod is built rather than changing the one from initialize. It
            // copies only the gateway, backend service and tender type from that one.
            val paymentMethod = PaymentMethod()
            paymentMethod.paymentGateway = mPaymentMethod?.paymentGateway ?: ""
            paymentMethod.backendService = mPaymentMethod?.backendService ?: ""
            paymentMethod.tenderType = TenderTypeObject()
            paymentMethod.tenderType?.type = (mPaymentMethod?.tenderType?.type ?:"")
            paymentMethod.tenderType?.nonce = nonceString
            paymentMethod.tenderType?.metaData = TenderTypeMetaData()
            paymentMethod.tenderType?.metaData?.name = accountName
            paymentMethod.tenderType?.metaData?.creditCardType = accountType
            // The device data is empty if the asynchronous collection in
            // handleBraintreeConfiguration has not answered yet.
            paymentMethod.tenderType?.deviceMetaData = DeviceMetaData(mBraintreeMetaDataID, mBraintreeDeviceData)
            mPaymentMethodCreatedListener?.onPaymentMethodCreated(paymentMethod)

            // The listener detaches after one nonce, so later nonces from this fragment reach no
            // listener.
            mBraintreeFragment?.removeListener(mPaymentMethodNonceCreatedListener)
        }

    }

    override fun addPaymentMethod(paymentType: String) {
        // A name that is not a TenderType constant falls to the last branch.
        when(TenderType.of(paymentType)) {
            TenderType.PAYPAL -> {
                addPayPal()
            }
            TenderType.VENMO -> {
                addVenmo()
            }
            TenderType.OPENLOOP -> {
                Log.v("Braintree", "Credit Cards are handled differently")
            }
            else -> {
                Log.v("Braintree", "This payment type cant be added")
            }
        }
    }


    private fun addPayPal() {
        try {
            val payPalRequest = PayPalRequest()
            // This starts a PayPal billing-agreement flow whose result arrives through the nonce,
            // error or cancel listener, not as a return value.
            payPalRequest.displayName("PAYPAL")
            payPalRequest.landingPageType("login")
            payPalRequest.intent("authorize")
            PayPal.requestBillingAgreement(mBraintreeFragment, payPalRequest)
        } catch (e: Exception) {
            e.printStackTrace()
            // Only exceptions thrown synchronously by the request land here. Failures during the
            // flow come through mBraintreeErrorListener.
            mPaymentMethodCreatedListener?.onPaymentError(e.message)
        }
    }

    private fun addVenmo() {
        try {
            // Like PayPal, the authorization result arrives later through the registered
            // listeners.
            Venmo.authorizeAccount(mBraintreeFragment, false)
        } catch (e: Exception) {
            e.printStackTrace()
            mPaymentMethodCreatedListener?.onPaymentError(e.message)
        }
    }

    override fun setPaymentInformation(paymentInfo: PaymentInformation?, paymentType: String) {
        paymentInfo?.let {
            try {
                Log.d("Braintree", "Tokenize card")
                // The holder name is stored before tokenizing because createPaymentMethod reads it
                // when the card nonce arrives.
                mCardHolderName = it.cardholderName
                val cardBuilder = CardBuilder()
                    .cardholderName(it.cardholderName)
                    .cardNumber(it.cardNumber)
                    .expirationMonth(it.expirationMonth.toInt().toString())
                    .expirationYear(it.expirationYear.toInt().toString())
                // Without a fragment nothing is tokenized and no callback follows.
                mBraintreeFragment?.let {fragment -> Card.tokenize(fragment, cardBuilder) }
            } catch (e: Exception) {
                e.printStackTrace()
                mPaymentMethodCreatedListener?.onPaymentError(e.message)
            }
        }

    }

    override fun setPaymentMethodListener(listener: PaymentMethodListener?) {
        mPaymentMethodCreatedListener = listener
    }

    private val mBraintreeErrorListener = object : BraintreeErrorListener {
        override fun onError(error: Exception?) {
            handleBraintreeError(error)
        }
    }

    private fun handleBraintreeError(error: Exception?) {
        Log.e("Braintree", "Error")
        // A null exception is passed on as a null message.
        mPaymentMethodCreatedListener?.onPaymentError(error?.message)
        // After the first error this listener is gone, so a second error on the same fragment is
        // not reported.
        mBraintreeFragment?.removeListener(mBraintreeErrorListener)
    }

    private val mBraintreeCancelListener = object : BraintreeCancelListener {
        override fun onCancel(requestCode: Int) {
            handleCancellationFlow()
        }
    }

    private fun handleCancellationFlow() {
        Log.d("Braintree","Canceled")
        // A cancellation is reported as a payment error with a null message, the only way the
        // listener learns of it.
        mPaymentMethodCreatedListener?.onPaymentError(null)
        mBraintreeFragment?.removeListener(mBraintreeCancelListener)
    }

    private val mConfigurationListener = ConfigurationListener { handleBraintreeConfiguration(it) }

    private fun handleBraintreeConfiguration(config: Configuration?){
        Log.v("Braintree", "Configuration:" + config?.toJson())
        
        // Device data is collected only after the configuration arrives, because
        // collectPayPalDeviceData needs a configured fragment.
        mBraintreeFragment?.let {
            // This callback may run after handleBraintreeConfiguration returns, so
            // mBraintreeDeviceData can stay empty for a while.
            DataCollector.collectPayPalDeviceData(it, BraintreeResponseListener<String>() {
                mBraintreeDeviceData = it ?: ""
                Log.v("Braintree", "Venmo Device data: $mBraintreeDeviceData")
            })
            mContext?.let {
                // Unlike the device data, the metadata ID is read synchronously and needs only the
                // Context saved in initialize.
                mBraintreeMetaDataID = DataCollector.getPayPalClientMetadataId(it)
                Log.v("Braintree", "PayPal client ID " + mBraintreeMetaDataID)
            }

            // Removing the listener means configuration is handled once per fragment, even if it
            // is delivered again.
            mBraintreeFragment?.removeListener(mConfigurationListener)
        }
    }

    companion object {
        private var sInstance: BraintreePaymentProcessor? = null

        fun getInstance(): BraintreePaymentProcessor {
            // The instance is created lazily on first use and then reused. Fields such as the
            // fragment, listener and cardholder name carry over between flows until they are
            // overwritten.
            return sInstance ?: BraintreePaymentProcessor().also { sInstance = it }
        }
    }
}
