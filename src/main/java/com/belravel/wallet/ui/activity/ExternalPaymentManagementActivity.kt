/*
 * Lets the user manage which card, Venmo and PayPal methods are active outside a checkout, and
 * reports whether the choice was saved. onCreate reads the service ID, loads configuration and
 * payment methods in parallel, keeps only OPENLOOP, VENMO and PAYPAL entries, and fills the shared
 * list adapter. Adds, deletes and timed reloads change that filtered list; the continue button
 * saves it through updatePaymentMethods. The listener stored by buildIntent and the activity
 * result report true with RESULT_OK after a saved list, and false with RESULT_CANCELED on cancel
 * or a failed save.
 */
package com.belravel.wallet.ui.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.belravel.wallet.analytics.SelectPaymentMethodPage
import com.belravel.wallet.analytics.WalletAnalyticsManager
import com.belravel.wallet.analytics.WalletPage
import com.belravel.wallet.core.data.config.Configuration
import com.belravel.wallet.core.data.paymentmethod.PaymentMethod
import com.belravel.wallet.core.data.paymentmethod.PaymentMethods
import com.belravel.wallet.core.data.result.APIError
import com.belravel.wallet.core.data.tendertype.TenderType
import com.belravel.wallet.core.network.WalletRequestUtil
import com.belravel.wallet.ui.R
import com.belravel.wallet.ui.WalletSDKManager
import com.belravel.wallet.ui.adapter.ExternalPaymentFlowAdapter
import com.belravel.wallet.ui.util.ImageLoader
import com.belravel.wallet.ui.util.KEY_SERVICE_ID
import com.belravel.wallet.ui.util.OnActionCompleteListener
import com.belravel.wallet.ui.util.OnItemClickListener
import com.belravel.wallet.ui.util.hideView
import com.belravel.wallet.ui.util.showView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import okhttp3.ResponseBody

private const val TAG = "ExPaymentManagement"

/**
 * Delegating to MainScope runs every launch here on the main dispatcher under one job, which
 * cancel() ends in onDestroy.
 */
class ExternalPaymentManagementActivity : WalletBaseActivity(),
    CoroutineScope by MainScope() {

    //region Fields
    private lateinit var mParentContainer: ViewGroup
    private lateinit var mLabelContainer: ViewGroup
    private lateinit var mCancelButton: View
    private lateinit var mRecyclerView: RecyclerView
    private lateinit var mSponsorImageView: ImageView
    private lateinit var mContinueButton: TextView
    private lateinit var mAddPaymentLayout: ViewGroup

    private var mItemRemovedListener: OnItemClickListener<PaymentMethod>? = null
    private var mPaymentMethodAdapter: ExternalPaymentFlowAdapter = ExternalPaymentFlowAdapter()

    private var mServiceID: String? = null
    private var mConfiguration: Configuration? = null
    private var mPaymentMethodData: PaymentMethods? = null
    /**
     * Only OPENLOOP, VENMO and PAYPAL entries are kept in this list, so other tender types are
     * neither shown nor sent by updatePaymentMethodList.
     */
    private var mPaymentMethods: MutableList<PaymentMethod>? = mutableListOf()

    companion object {
        // Kept in the companion, so each buildIntent call replaces the listener of the previous
        // one.
        private var mCompletionListener: OnActionCompleteListener<Boolean>? = null
        fun buildIntent(
            context: Context?,
            serviceID: String?,
            listener: OnActionCompleteListener<Boolean>?
        ): Intent {
            val intent = Intent(context, ExternalPaymentManagementActivity::class.java)
            intent.putExtra(KEY_SERVICE_ID, serviceID)
            mCompletionListener = listener
            return intent
        }
    }

    //endregion

    //region Standard Android Lifecycle
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        mServiceID = intent.getStringExtra(KEY_SERVICE_ID)

        setContentView(R.layout.wallet_activity_external_payment_management)

        mParentContainer = findViewById(R.id.wallet_external_mgmt_container)
        mLabelContainer = findViewById(R.id.wallet_external_mgmt_cancel_layout)
        mCancelButton = findViewById(R.id.wallet_external_mgmt_cancel_view)
        mRecyclerView = findViewById(R.id.wallet_external_mgmt_list_view)
        mSponsorImageView = findViewById(R.id.wallet_external_mgmt_sponsor_view)
        mContinueButton = findViewById(R.id.wallet_external_mgmt_continue_button)
        mAddPaymentLayout = findViewById(R.id.wallet_external_mgmt_add_layout)

        fetchData()
        // Runs before the coroutine launched by fetchData gets the main thread, so the listener
        // exists when setupPaymentUI hands it to the adapter.
        setOnItemRemovedListener()
        WalletAnalyticsManager.trackPageView(getAnalyticsPageInstance())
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
        // Removes pending refresh posts before cancel() stops the running coroutines, so no reload
        // starts after destroy.
        mHandler?.removeCallbacksAndMessages(null)
        cancel()
    }

    override fun onBackPressed() {
        super.onBackPressed()
    }

    //endregion

    private fun fetchData() {
        // Both requests start before either is awaited, so they run in parallel; a null result
        // leaves the matching field unchanged.
        launch(mExceptionHandler) {
            showSpinner()

            val configurationResponse =
                async { WalletRequestUtil.getConfigurationData(mServiceID) }
            val paymentMethodResponse =
                async { WalletRequestUtil.getPaymentMethods(mServiceID) }

            val configResult = configurationResponse.await()
            val paymentMethodResult = paymentMethodResponse.await()
            // If both calls fail, the payment-methods error overwrites the configuration error and
            // only that one is shown.
            var error: APIError? = null

            configResult?.let {
                if (it is Configuration) {
                    mConfiguration = it
                } else {
                    error = it as APIError
                }
            }

            paymentMethodResult?.let {
                if (it is PaymentMethods) {
                    mPaymentMethodData = it
                    // The filter compares tender types ignoring case; a null list from the server
                    // leaves mPaymentMethods null, and toMutableList gives a fresh copy otherwise.
                    mPaymentMethods = it.paymentMethods
                        ?.filter { item ->
                            item.tenderType?.type.equals(
                                TenderType.OPENLOOP.name,
                                ignoreCase = true
                            ) ||
                                    item.tenderType?.type.equals(
                                        TenderType.VENMO.name,
                                        ignoreCase = true
                                    ) ||
                                    item.tenderType?.type.equals(
                                        TenderType.PAYPAL.name,
                                        ignoreCase = true
                                    )
                        }
                        ?.toMutableList()

                    // Starts the timed reload; each successful reload that still asks for one
                    // schedules the next.
                    if (it.requiresRefresh) {
                        refreshPaymentMethodList(it.refreshFrequency)
                    }
                } else {
                    error = it as APIError
                }
            }

            error?.let {
                // The dialog is shown but setupViews still runs, which also hides the spinner.
                showGenericDialog(this@ExternalPaymentManagementActivity, it.mTitle, it.mMessage, null)
            }
            setupViews()
        }
    }

    override fun getAnalyticsPageInstance(): WalletPage {
        return SelectPaymentMethodPage()
    }

    private fun setupViews() {
        hideSpinner()
        // Continue Button
        val drawable = mContinueButton.background.current as GradientDrawable
        WalletSDKManager.getInstance()?.let {
            mContinueButton.setTextColor(it.primaryTextColor)
        }
        WalletSDKManager.getInstance()?.let {
            val primaryColor = it.primaryColor
            drawable.setColor(primaryColor)
            drawable.setStroke(1, primaryColor)
        }
        setupSponsorImage()
        setupPaymentUI()


        // Cancel Button
        mCancelButton.setOnClickListener {
            // Cancelling reports false to the listener and RESULT_CANCELED to the caller before
            // closing.
            mCompletionListener?.onActionComplete(false)
            setResult(Activity.RESULT_CANCELED)
            finish()
        }
        mAddPaymentLayout.setOnClickListener {
            startActivity(
                AddPaymentMethodActivity.buildIntentWithData(
                    this,
                    mServiceID,
                    mConfiguration,
                    object : OnActionCompleteListener<Boolean> {
                        override fun onActionComplete(success: Boolean) {
                            Log.d(TAG, "New payment method added")
                            // A successful add reloads the list through the filtered fetch.
                            getPaymentMethodList()
                        }
                    }
                )
            )
        }
        mContinueButton.setOnClickListener {
            onContinueButtonClick()
        }
    }

    /**
     * Runs on first load, after every delete attempt and when a delete is dismissed; each call
     * replaces the layout manager and reattaches the adapter.
     */
    private fun setupPaymentUI() {
        // Entire list of wallets
        hideSpinner()
        mRecyclerView.isNestedScrollingEnabled = false
        mRecyclerView.layoutManager = LinearLayoutManager(this)
        mPaymentMethodAdapter.setOnItemRemovedListener(mItemRemovedListener)
        mPaymentMethodAdapter.setData(mPaymentMethods)
        // Max Selection allowed
        mPaymentMethodData?.metaData?.maxCardsAllowed?.let {
            mPaymentMethodAdapter.setMaxSelection(it)
        }
        mRecyclerView.adapter = mPaymentMethodAdapter
    }

    /**
     * Sets adapter's data from class variable: [ExternalPaymentManagementActivity.mPaymentMethods]
     */
    private fun refreshPaymentUI() {
        // Keeps the old rows when the new list is null or empty; only the adapter data is swapped.
        hideSpinner()
        mPaymentMethods?.let {
            if (it.isNotEmpty()) {
                mPaymentMethodAdapter.setData(it)
            }
        }
    }

    private fun setupSponsorImage() {
        // Only the first payment option's backend service supplies the sponsor image.
        var sponsorImageUrl =
            this.mConfiguration?.paymentOptions?.let { it.getOrNull(0)?.backendService?.metaData?.sponsorImageUrl }
        if (!sponsorImageUrl.isNullOrEmpty()) {
            ImageLoader.getInstance().loadImageFromUrl(
                mSponsorImageView.context,
                sponsorImageUrl.trim(),
                mSponsorImageView
            )
            mSponsorImageView.showView()
        } else {
            mSponsorImageView.hideView()
        }
    }

    private fun onContinueButtonClick() {
        // Does nothing until payment-methods data has loaded.
        mPaymentMethodData?.let {
            // Compile list of selected wallets
            val selectedWallets: MutableList<PaymentMethod> =
                mPaymentMethods?.filter { item ->
                    if (item.isActive) {
                        item.tenderType?.let { tenderType ->
                            if (tenderType.type.equals(
                                    TenderType.OPENLOOP.name,
                                    ignoreCase = true
                                ) ||
                                tenderType.type.equals(
                                    TenderType.PAYPAL.name,
                                    ignoreCase = true
                                ) ||
                                tenderType.type.equals(
                                    TenderType.VENMO.name,
                                    ignoreCase = true
                                ) ||
                                tenderType.type.equals(
                                    TenderType.VIRTUAL_CASH.name,
                                    ignoreCase = true
                                )
                            ) {
                                true
                            } else false
                        } ?: false
                    } else {
                        false
                    }
                }?.toMutableList()
                    ?: mutableListOf()
            // An empty list closes the screen without calling the listener or setting a result.
            if (mPaymentMethods.isNullOrEmpty()) {
                finish()
            } else {
                // Confirming the dialog still saves the list with nothing active.
                if (selectedWallets.isEmpty()) {
                    // Do not allow to dismiss screen without explicitly accepting
                    showConfirmationDialog(
                        this,
                        getString(R.string.wallet_no_payment_method_selected_dialog_title),
                        getString(R.string.wallet_no_payment_method_selected_dialog_description),
                        null,
                        Runnable { updatePaymentMethodList() }
                    )
                } else {
                    // Update active payment methods list
                    updatePaymentMethodList()
                }
            }
        }
    }

    //region Interface methods

    private fun setOnItemRemovedListener() {
        mItemRemovedListener = object : OnItemClickListener<PaymentMethod> {
            override fun onItemClick(t: PaymentMethod) {
                // The first action redraws the list unchanged; the confirm action deletes the
                // method.
                showConfirmationDialog(
                    this@ExternalPaymentManagementActivity,
                    getString(R.string.wallet_delete_payment_method_dialog_title),
                    getString(R.string.wallet_delete_payment_method_dialog_description),
                    Runnable { setupPaymentUI() },
                    Runnable { deletePaymentMethod(t) }
                )
            }
        }
    }

    private fun deletePaymentMethod(paymentMethod: PaymentMethod) {
        launch(mExceptionHandler) {
            showSpinner()
            // Example path: backend service "svc" and id "42" give "svc/card/42".
            val urlPath = "${paymentMethod.backendService}/card/${paymentMethod.id}"
            val response = WalletRequestUtil.deletePaymentMethod(mServiceID, urlPath)

            response?.let {
                if (it is ResponseBody) {
                    Log.d(TAG, "Payment Method deleted")
                    // remove drops the first element equal to the deleted method from the local
                    // list.
                    mPaymentMethods?.remove(paymentMethod)

                } else {
                    val error = it as APIError
                    hideSpinner()
                    Log.d(TAG, "Error deleting Payment Method")
                    showGenericDialog(
                        this@ExternalPaymentManagementActivity,
                        error.mTitle,
                        error.mMessage,
                        null
                    )
                }
                // Runs after success and after an error alike, redrawing whatever the list now
                // holds.
                setupPaymentUI()
            }
        }
    }

    //endregion

    //region Networking
    private fun getPaymentMethodList() {
        launch(mExceptionHandler) {
            showSpinner()
            val errorOrSuccess =
                WalletRequestUtil.getPaymentMethods(mServiceID)
            // Anything other than a PaymentMethods result, including an error or null, changes
            // nothing and shows no dialog.
            errorOrSuccess.let {
                if (it is PaymentMethods) {
                    mPaymentMethodData = it
                    mPaymentMethods = it.paymentMethods
                        ?.filter { item ->
                            item.tenderType?.type.equals(
                                TenderType.OPENLOOP.name,
                                ignoreCase = true
                            ) ||
                                    item.tenderType?.type.equals(
                                        TenderType.VENMO.name,
                                        ignoreCase = true
                                    ) ||
                                    item.tenderType?.type.equals(
                                        TenderType.PAYPAL.name,
                                        ignoreCase = true
                                    )
                        }
                        ?.toMutableList()
                    refreshPaymentUI()
                    // Each successful reload that still requires a refresh posts another, so
                    // polling continues until a response stops asking or onDestroy clears the
                    // handler.
                    if (it.requiresRefresh) {
                        refreshPaymentMethodList(it.refreshFrequency)
                    }
                }
            }
        }
    }

    private fun refreshPaymentMethodList(frequency: Long?) {
        // The delay is in milliseconds; null schedules nothing, and nothing is posted when the
        // base class has no handler.
        frequency?.let {
            mHandler?.postDelayed({
                Log.d(
                    TAG,
                    "Payment Methods refresh: $frequency"
                )
                getPaymentMethodList()
            }, frequency)
        }
    }

    /**
     * Sends the filtered list with its active flags. Success reports true and RESULT_OK and
     * closes; an error reports false and RESULT_CANCELED but keeps the screen open, so a retry can
     * call the listener again.
     */
    private fun updatePaymentMethodList() {
        launch(mExceptionHandler) {
            showSpinner()
            val response =
                WalletRequestUtil.updatePaymentMethods(
                    mServiceID,
                    mPaymentMethods
                )
            response?.let {
                if (it is PaymentMethods) {
                    hideSpinner()
                    Log.d(TAG, "Update Payment Methods")
                    mCompletionListener?.onActionComplete(true)
                    setResult(Activity.RESULT_OK)
                    finish()
                } else {
                    val error = it as APIError
                    hideSpinner()
                    mCompletionListener?.onActionComplete(false)
                    setResult(Activity.RESULT_CANCELED)
                    Log.d(TAG, "Error updating Payment Methods")
                    showGenericDialog(
                        this@ExternalPaymentManagementActivity,
                        error.mTitle,
                        error.mMessage,
                        null
                    )
                }
            }
        }
    }
    //endregion
}
