/*
 * The screen loads the configuration (from the extra, else from the wallet server), lists its
 * tender types, and on a tap gets that gateway's processor and initializes it with this fragment
 * as listener. The processor's callbacks steer the rest: an OPENLOOP tender opens the payment
 * form, whose result goes back to setPaymentInformation, while any other tender is added by the
 * processor itself. A created method is offered for activation, then provisioned on the wallet
 * server. The outcome reaches the caller through the listener that buildIntent stores in the
 * companion, shared by every instance.
 */
package com.belravel.wallet.ui.activityfragment

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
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
import com.belravel.wallet.ui.activity.AddPaymentMethodActivity
import com.belravel.wallet.ui.adapter.AddPaymentMethodAdapter
import com.belravel.wallet.ui.util.KEY_SERVICE_ID
import com.belravel.wallet.ui.util.OnActionCompleteListener
import com.belravel.wallet.ui.util.OnItemClickListener
import kotlinx.coroutines.launch

/**
 * Adding a card in the wallet's fragment container, as AddPaymentMethodActivity does it: the tender
 * types that can be added (under a header per gateway when there are several), the gateway's
 * processor for the one tapped, the payment form for a card, then "use this card?" and the
 * provisioning. The listener hears true once the wallet has the card, false on a failure.
 */
class AddPaymentMethodActivityFragment : WalletBaseActivityFragment(), PaymentMethodListener {

    private val mAdapter = AddPaymentMethodAdapter()
    private var mServiceID: String? = null
    private var mPaymentProcessor: PaymentProcessor? = null

    companion object {
        private const val KEY_CONFIG = "CONFIG"
        /**
         * Ties the payment form's result back to onActivityResult.
         */
        private const val RC_PAYMENT_FORM = 1111
        /**
         * Kept in the companion, not the intent, and overwritten by each buildIntent, so the most
         * recently built screen's listener is the one called.
         */
        private var mActionCompleteListener: OnActionCompleteListener<Boolean>? = null

        fun buildIntent(context: Context?, serviceID: String?, listener: OnActionCompleteListener<Boolean>?): Intent {
            mActionCompleteListener = listener
            return Intent(context, AddPaymentMethodActivityFragment::class.java).putExtra(KEY_SERVICE_ID, serviceID)
        }

        fun buildIntentWithData(context: Context?, serviceID: String?, config: Configuration?, listener: OnActionCompleteListener<Boolean>?) =
            buildIntent(context, serviceID, listener).putExtra(KEY_CONFIG, config)

        /** Opens adding a card in the wallet's modal container over [fragment]; [onDone] runs once it ends. */
        internal fun startModal(fragment: Fragment, serviceID: String?, config: Configuration?, onDone: () -> Unit) {
            // Runs onDone whether the add succeeded or failed; the Boolean is dropped.
            val listener = object : OnActionCompleteListener<Boolean> {
                override fun onActionComplete(t: Boolean) = onDone()
            }
            // The modal provider builds the container intent around this fragment's own intent,
            // whose extras carry serviceID and config.
            fragment.startActivity(WalletSDKManager.getInstance().modalFragmentActivityProvider.getFragmentActivityIntent(fragment.context,
                buildIntentWithData(fragment.context, serviceID, config, listener), AddPaymentMethodActivityFragment::class.java))
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Without the host intent there is no service id or config, so nothing is set up.
        val intent = activity?.intent ?: return
        mServiceID = intent.getStringExtra(KEY_SERVICE_ID)
        setContentView(R.layout.wallet_activity_add_payment_method)
        requireView().findViewById<View>(R.id.wallet_add_payment_method_cancel_view).setOnClickListener { close(false) }
        WalletAnalyticsManager.trackPageView(getAnalyticsPageInstance())
        showSpinner()
        launch(mExceptionHandler) {
            // A config passed as an extra skips the network fetch; when startModal passes a null
            // configuration, the extra is absent and getConfigurationData runs.
            when (val config = intent.getSerializableExtra(KEY_CONFIG) ?: WalletRequestUtil.getConfigurationData(mServiceID)) {
                is Configuration -> setupList(config)
                is APIError -> {
                    hideSpinner()
                    showGenericDialog(context, config.mTitle, config.mMessage, null)
                }
            }
        }
    }

    private fun setupList(config: Configuration) {
        hideSpinner()
        mAdapter.setData(AddPaymentMethodActivity.getPaymentOptions(config))
        mAdapter.setClickListener(object : OnItemClickListener<PaymentMethod> {
            override fun onItemClick(t: PaymentMethod) = add(t)
        })
        requireView().findViewById<RecyclerView>(R.id.wallet_add_payment_method_list_view).let {
            it.layoutManager = LinearLayoutManager(context)
            it.adapter = mAdapter
        }
    }

    private fun add(paymentMethod: PaymentMethod) {
        // initialize takes an AppCompatActivity; with no such host attached, the tap is ignored.
        val activity = activity as? AppCompatActivity ?: return
        showSpinner()
        WalletAnalyticsManager.trackAction(AddPaymentMethodAction(paymentMethod), getAnalyticsPageInstance())
        // Null for a gateway that PaymentProcessorFactory does not know; the safe calls below then
        // do nothing.
        mPaymentProcessor = PaymentProcessorFactory.getPaymentProcessor(paymentMethod.paymentGateway)
        launch(mExceptionHandler) {
            // The listener is set before initialize so the processor's callbacks reach this
            // fragment.
            mPaymentProcessor?.setPaymentMethodListener(this@AddPaymentMethodActivityFragment)
            mPaymentProcessor?.initialize(mServiceID, paymentMethod, activity)
        }
    }

    override fun onInitializationComplete(paymentMethod: PaymentMethod?, success: Boolean, errorMessage: String?) {
        // A failed initialization takes the payment error path: the spinner is hidden, the
        // listener hears false, and the message is shown if there is one.
        if (!success) return onPaymentError(errorMessage)
        val type = paymentMethod?.tenderType?.type ?: return
        // Every tender but OPENLOOP is added by the processor directly; for example, a PAYPAL
        // tender calls addPaymentMethod("PAYPAL"). `?: Unit` keeps the return type when there is
        // no processor.
        if (type != TenderType.OPENLOOP.name) return mPaymentProcessor?.addPaymentMethod(type) ?: Unit
        hideSpinner()
        WalletSDKManager.getInstance().let {
            // Styles the payment form's action bar in the SDK's primary colours before it opens.
            PaymentFormSDK.setActionBarTextColor(it.primaryTextColor)
            PaymentFormSDK.setActionBarColor(it.primaryColor)
        }
        // Asks for every field the payment form offers.
        val fields = PaymentFormSDK.PaymentInformationField.values().toList()
        startActivityForResult(PaymentFormSDK.getIntent(requireContext(), fields), RC_PAYMENT_FORM)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only OK from the form continues; a cancel, or any other request code, goes to the
        // default handling.
        if (requestCode == RC_PAYMENT_FORM && resultCode == Activity.RESULT_OK) {
            showSpinner()
            // A missing or wrongly typed extra reaches the processor as null.
            mPaymentProcessor?.setPaymentInformation(data?.getSerializableExtra(PaymentFormSDK.KEY_PAYMENT_INFORMATION) as? PaymentInformation,
                TenderType.OPENLOOP.name)
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onPaymentMethodCreated(paymentMethod: PaymentMethod?) {
        // The processor may call back off the main thread, so the dialog is posted to it.
        activity?.runOnUiThread {
            // Both answers provision the card: Cancel keeps isActive as the processor set it, and
            // OK sets it to true first.
            showConfirmationDialog(context, getString(R.string.wallet_activate_payment_method_dialog_title),
                getString(R.string.wallet_activate_payment_method_dialog_description),
                { provision(paymentMethod) },
                { paymentMethod?.isActive = true; provision(paymentMethod) })
        }
    }

    private fun provision(paymentMethod: PaymentMethod?) {
        paymentMethod ?: return
        launch(mExceptionHandler) {
            // For example, backendService "svc", gateway "BRAINTREE" and tender OPENLOOP give
            // "svc/BRAINTREE/OPENLOOP"; a null tender type is written as "null".
            val path = "${paymentMethod.backendService}/${paymentMethod.paymentGateway}/${paymentMethod.tenderType?.type}"
            // Success closes the screen and reports true; a failure reports false but keeps the
            // screen open with the error shown.
            when (val result = WalletRequestUtil.provisionPaymentMethod(mServiceID, path, paymentMethod)) {
                is PaymentMethod -> close(true)
                is APIError -> {
                    hideSpinner()
                    mActionCompleteListener?.onActionComplete(false)
                    showGenericDialog(context, result.mTitle, result.mMessage, null)
                }
            }
        }
    }

    override fun onPaymentError(errorMessage: String?) {
        activity?.runOnUiThread {
            hideSpinner()
            mActionCompleteListener?.onActionComplete(false)
            // A null message is a cancel, so no dialog is shown then.
            errorMessage?.let { showGenericDialog(context, "Error", it, null) }
        }
    }

    private fun close(added: Boolean) {
        hideSpinner()
        // The cancel view also comes here, with false.
        mActionCompleteListener?.onActionComplete(added)
        activity?.finish()
    }

    override fun getAnalyticsPageInstance(): WalletPage = AddPaymentMethodPage()
}
