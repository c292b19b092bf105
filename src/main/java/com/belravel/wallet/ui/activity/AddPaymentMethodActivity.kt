package com.belravel.wallet.ui.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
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
import com.belravel.wallet.ui.adapter.AddPaymentMethodAdapter
import com.belravel.wallet.ui.adapter.AddPaymentMethodAdapter.AdapterRow
import com.belravel.wallet.ui.util.KEY_SERVICE_ID
import com.belravel.wallet.ui.util.OnActionCompleteListener
import com.belravel.wallet.ui.util.OnItemClickListener
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * {@link AddPaymentMethodActivity} is responsible for displaying the payment options available to the user in order
 * to add a new payment method
 */
class AddPaymentMethodActivity : WalletBaseActivity(), PaymentMethodListener, CoroutineScope {

    private val mainScope = MainScope()
    override val coroutineContext: CoroutineContext get() = mainScope.coroutineContext

    private lateinit var mParentContainer: ViewGroup
    private lateinit var mLabelContainer: ViewGroup
    private lateinit var mCancelButton: View
    private lateinit var mRecyclerView: RecyclerView

    private var mPaymentMethodAdapter: AddPaymentMethodAdapter = AddPaymentMethodAdapter()
    private var mServiceID: String? = null
    private var mPaymentProcessor: PaymentProcessor? = null

    private val RC_PAYMENT_FORM = 1111

    companion object {
        private const val KEY_CONFIG = "CONFIG"
        /**
         * The listener lives in the companion object, not in the Intent, so it is shared by every
         * instance. Each buildIntent or buildIntentWithData call replaces the one set by the call
         * before it.
         */
        private var mActionCompleteListener: OnActionCompleteListener<Boolean>? = null

        fun buildIntent(context: Context?, serviceID: String? , listener: OnActionCompleteListener<Boolean>?): Intent {
            val intent = Intent(context, AddPaymentMethodActivity::class.java)
            intent.putExtra(KEY_SERVICE_ID, serviceID)

            mActionCompleteListener = listener

            return intent
        }

        fun buildIntentWithData(context: Context?, serviceID: String?, data: Configuration?, listener: OnActionCompleteListener<Boolean>?): Intent {
            val intent = Intent(context, AddPaymentMethodActivity::class.java)
            intent.putExtra(KEY_SERVICE_ID, serviceID)
            // onCreate casts the extra back to Configuration, so the object must survive
            // serialization.
            intent.putExtra(KEY_CONFIG, data)

            mActionCompleteListener = listener

            return intent
        }

        /**
         * Sorts the payment options by payment gateway
         * @param data The config data
         * @return The list containing the payment options
         */
        internal fun getPaymentOptions(data: Configuration) : List<AdapterRow> {

            val addableMethods: MutableList<PaymentMethod> = mutableListOf()

            data.paymentOptions?.forEach { service ->
                //Iterate through the backend services
                service.paymentGateways?.forEach { paymentGateway ->
                    //Iterate through the payment gateways for each backend service
                    paymentGateway.tenderTypes?.forEach { tenderType ->
                        //Iterate through the tender types for each payment gateway
                        if (tenderType.canAdd) {
                            val paymentItem = PaymentMethod()
                            // A missing backend service type becomes an empty string. The provisioning
                            // header then starts with "/".
                            paymentItem.backendService = service.backendService?.type ?: ""
                            paymentItem.paymentGateway = paymentGateway.type
                            paymentItem.tenderType = tenderType

                            addableMethods.add(paymentItem)
                        }
                    }
                }
            }

            val rows: MutableList<AdapterRow> = mutableListOf()

            if(addableMethods.isNotEmpty()) {
                // groupBy keeps gateways in the order they first appear. For options from gateways A,
                // B, A, the list becomes header A, A1, A2, header B, B1.
                val organizedPaymentMap = addableMethods.groupBy { item ->
                    item.paymentGateway
                }

                // Headers are added only when more than one gateway is present. A single gateway gives
                // a flat list with no header rows.
                if(organizedPaymentMap.isNotEmpty() && organizedPaymentMap.size > 1) {
                    organizedPaymentMap.forEach{ (header, options) ->
                        //add header item before the options of its payment gateway
                        rows.add(AdapterRow(header))
                        rows.addAll(options.map { AdapterRow(it) })
                    }
                } else {
                    //If payment options only come from one payment gateway, prevent a crowded looking screen
                    rows.addAll(addableMethods.map { AdapterRow(it) })
                }
            }

            return rows
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mServiceID = intent.getStringExtra(KEY_SERVICE_ID)
        var configuration: Configuration? = null

        // The extra is present only when the intent came from buildIntentWithData. Otherwise the
        // configuration is fetched over the network in getConfig.
        if(intent.hasExtra(KEY_CONFIG)) {
            configuration = intent.getSerializableExtra(KEY_CONFIG) as Configuration
        }

        setContentView(R.layout.wallet_activity_add_payment_method)
        mParentContainer = findViewById<ViewGroup>(R.id.wallet_add_payment_method_container)
        mLabelContainer = findViewById<ViewGroup>(R.id.wallet_add_payment_method_cancel_layout)
        mCancelButton = findViewById(R.id.wallet_add_payment_method_cancel_view)
        mRecyclerView = findViewById(R.id.wallet_add_payment_method_list_view)

        //Show spinner while the views are being set up
        showSpinner()
        WalletAnalyticsManager.trackPageView(getAnalyticsPageInstance())

        if(configuration != null){
            setupViews(configuration)
        }else{
            getConfig()
        }

    }

    /**
     * Fetches the configuration object
     */
    private fun getConfig(){
        launch(mExceptionHandler) {
            val result = WalletRequestUtil.getConfigurationData(mServiceID)

            // A null result does nothing: the spinner stays up and no list is built.
            if (result != null) {
                if (result is Configuration) {
                    setupViews(result)
                }else {
                    hideSpinner()
                    val error = result as APIError
                    showGenericDialog(this@AddPaymentMethodActivity, error.mTitle, error.mMessage, null)
                }
            }
        }
    }

    /**
     * Performs view setup using the provided data
     * @param data The relevant configuration information determining the views to show
     */
    private fun setupViews(data: Configuration?) {
        // Null data is ignored, and the spinner stays up.
        if(data != null) {
            hideSpinner()

            mRecyclerView.layoutManager = LinearLayoutManager(this)

            mPaymentMethodAdapter.setData(getPaymentOptions(data))
            mRecyclerView.adapter = mPaymentMethodAdapter

            mPaymentMethodAdapter.setClickListener(object : OnItemClickListener<PaymentMethod> {
                //Called when user selects a payment method to add
                override fun onItemClick(paymentMethod: PaymentMethod) {
                    showSpinner()

                    //Track analytics
                    WalletAnalyticsManager.trackAction(AddPaymentMethodAction(paymentMethod), getAnalyticsPageInstance())

                    // Each selection replaces the processor. Callbacks and the payment form result
                    // then go to the newest one.
                    mPaymentProcessor = PaymentProcessorFactory.getPaymentProcessor(paymentMethod.paymentGateway)

                    launch(mExceptionHandler) {
                        // The listener is set before initialize so that completion callbacks reach
                        // onInitializationComplete or onPaymentError.
                        mPaymentProcessor?.setPaymentMethodListener(this@AddPaymentMethodActivity)
                        mPaymentProcessor?.initialize(mServiceID, paymentMethod, this@AddPaymentMethodActivity)
                    }
                }
            })

            mCancelButton.setOnClickListener(object : View.OnClickListener{
                override fun onClick(view: View) {
                    // Cancelling reports false to the listener before closing.
                    mActionCompleteListener?.onActionComplete(false)
                    finish()
                }
            })

        }
    }

    /**
     * Launches the payment form to allow additional payment information to be captured
     */
    private fun launchPaymentForm() {
        hideSpinner()

        WalletSDKManager.instance?.primaryTextColor?.let {
            PaymentFormSDK.setActionBarTextColor(it)
        }
        WalletSDKManager.instance?.primaryColor?.let {
            PaymentFormSDK.setActionBarColor(it)
        }

        val fieldList = mutableListOf<PaymentFormSDK.PaymentInformationField>()
        fieldList.add(PaymentFormSDK.PaymentInformationField.CardholderName)
        fieldList.add(PaymentFormSDK.PaymentInformationField.Expiration)
        fieldList.add(PaymentFormSDK.PaymentInformationField.CVV)
        fieldList.add(PaymentFormSDK.PaymentInformationField.PostalCode)

        // RC_PAYMENT_FORM is the request code onActivityResult matches to recognise the payment
        // form's result.
        startActivityForResult(PaymentFormSDK.getIntent(this, fieldList), RC_PAYMENT_FORM)

    }


    /**
     * Handles the results of the payment form returning
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when(requestCode) {
            RC_PAYMENT_FORM -> {
                // Any result other than RESULT_OK, such as a cancel, leaves the user on the list.
                // The spinner was already hidden before the form launched, and the listener is not
                // called.
                if(resultCode == Activity.RESULT_OK) {
                    val paymentInformation: PaymentInformation = data?.getSerializableExtra(
                        PaymentFormSDK.KEY_PAYMENT_INFORMATION) as PaymentInformation

                    showSpinner()
                    // The tender type is always OPENLOOP here, because the payment form is
                    // launched only for open-loop tender types.
                    mPaymentProcessor?.setPaymentInformation(paymentInformation, TenderType.OPENLOOP.name)
                }
            }
            else -> {
                hideSpinner()
                super.onActivityResult(requestCode, resultCode, data)
            }
        }
    }

    /**
     * Handles displaying dialogs to allow user to continue with the provisioning process
     * @param paymentMethod The payment method to be provisioned
     */
    override fun onPaymentMethodCreated(paymentMethod: PaymentMethod?) {
        // The confirmation dialog is posted to the UI thread whatever thread the processor calls
        // back on.
        runOnUiThread(Runnable
        {
            // Both choices provision the method. Only the second marks it active first.
            showConfirmationDialog(
                this,
                getString(R.string.wallet_activate_payment_method_dialog_title),
                getString(R.string.wallet_activate_payment_method_dialog_description),
                Runnable
                {
                    provisionPaymentMethod(paymentMethod)
                },
                Runnable
                {
                    paymentMethod?.isActive = true
                    provisionPaymentMethod(paymentMethod)
                }
            )
        })
    }

    /**
     * Continues adding the payment method once it has been initialized
     * @param paymentMethod The payment method to be provisioned
     * @param success A determination of the payment method being successfully initialized or not
     * @param errorMessage An error message if the payment method fails to initialize, null otherwise
     */
    override fun onInitializationComplete(paymentMethod: PaymentMethod?, success: Boolean, errorMessage: String?) {

        if (success) {

            // A successful result with a null payment method does nothing further, and the spinner
            // stays up.
            paymentMethod?.let { item ->
                val tenderTypeValue: String = item.tenderType?.type ?: ""

                // Open-loop methods need card details from the payment form. Every other tender
                // type, even an empty one, goes straight to addPaymentMethod.
                if (tenderTypeValue.isNotEmpty() && tenderTypeValue == TenderType.OPENLOOP.name) {

                    //Launch payment form to capture the card details
                    launchPaymentForm()
                } else {
                    //No more information needed
                    mPaymentProcessor?.addPaymentMethod(tenderTypeValue)
                }
            }


        } else {
            onPaymentError(errorMessage)
        }
    }

    /**
     * Performs the provisioning request once user chooses to continue
     */
    private fun provisionPaymentMethod(paymentMethod: PaymentMethod?) {
        paymentMethod?.let { item ->
            launch(mExceptionHandler) {

                Log.d("AddPaymentMethod", "Provision request")
                // The header is backend service, gateway and tender type joined by "/", for
                // example "svc/gw/OPENLOOP". A null tender type is written as the text "null".
                val provisioningHeader = "${item.backendService}/${item.paymentGateway}/${item.tenderType?.type}"
                val result = WalletRequestUtil.provisionPaymentMethod(mServiceID, provisioningHeader, item)


                if (result != null) {
                    if(result is PaymentMethod) {

                        hideSpinner()

                        // The listener hears true only after a PaymentMethod comes back, and the
                        // screen then closes.
                        mActionCompleteListener?.onActionComplete(true)
                        finish()

                    } else if(result is APIError) {
                        hideSpinner()
                        // On an API error the listener hears false but the screen stays open to
                        // show the dialog. A retry can later report true.
                        mActionCompleteListener?.onActionComplete(false)

                        showGenericDialog(this@AddPaymentMethodActivity, result.mTitle, result.mMessage, null)
                    }
                }
            }
        }
    }

    /**
     * Reports the failure to the listener and displays the error
     * @param errorMessage An error message that will be displayed with a dialog, if present
     */
    override fun onPaymentError(errorMessage: String?) {
        hideSpinner()

        runOnUiThread(Runnable {
            // The listener hears false for every error. A dialog is shown only when a message is
            // present.
            mActionCompleteListener?.onActionComplete(false)

            errorMessage?.let { error ->
                showGenericDialog(this, "Error", error, null)
            }
        })
    }

    override fun getAnalyticsPageInstance() : WalletPage {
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
        cancel()
    }

}
