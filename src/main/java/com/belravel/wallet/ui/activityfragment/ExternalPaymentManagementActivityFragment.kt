/*
 * Shows a service's stored payment methods so the user can delete entries and confirm the list
 * with the backend. onActivityCreated reads the service ID from the launching intent, binds the
 * views and starts the initial load in a coroutine. getPaymentMethodList fills mPaymentMethodData
 * and mPaymentMethods, and the RecyclerView adapter is fed from that list. deletePaymentMethod
 * edits the list locally after a successful call, and updatePaymentMethodList sends it back, then
 * reports through the shared completion listener and the activity result. All coroutines run in a
 * MainScope, so their view updates happen on the main thread.
 */
package com.belravel.wallet.ui.activityfragment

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
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import okhttp3.ResponseBody

/**
 * Lets the user review, remove and select the stored payment methods of a service
 */

class ExternalPaymentManagementActivityFragment : WalletBaseActivityFragment(), CoroutineScope {

    /**
     * MainScope dispatches on the main thread, so launched blocks can touch views between their
     * network calls.
     */
    private val mainScope = MainScope()
    override val coroutineContext: CoroutineContext
        get() = mainScope.coroutineContext

    private lateinit var mParentContainer: ViewGroup
    private lateinit var mLabelContainer: ViewGroup
    private lateinit var mCancelButton: View
    private lateinit var mRecyclerView: RecyclerView
    private lateinit var mSponsorImageView: ImageView
    private lateinit var mContinueButton: TextView
    private lateinit var mAddPaymentLayout: ViewGroup

    /**
     * The single adapter instance is reused, so each setupPaymentUI call re-attaches it with fresh
     * data rather than creating a new one.
     */
    private var mPaymentMethodAdapter = ExternalPaymentFlowAdapter()

    internal var mServiceID: String? = null
    internal var mConfiguration: Configuration? = null

    /**
     * Starts empty and is replaced by a filtered copy after each successful load, so it becomes
     * null if the response carries no method list.
     */
    internal var mPaymentMethods: MutableList<PaymentMethod>? = ArrayList()

    internal var mPaymentMethodData: PaymentMethods? = null

    private var mItemRemovedListener: OnItemClickListener<PaymentMethod>? = null

    companion object {
        /**
         * A single companion slot is shared by every instance, so each buildIntent call overwrites
         * the listener from any earlier one.
         */
        private var mCompletionListener: OnActionCompleteListener<Boolean>? = null
        /**
         * Build an intent with SERVICE ID
         */
        fun buildIntent(context: Context, serviceID: String?, listener: OnActionCompleteListener<Boolean>?): Intent {
            val intent = Intent(context, ExternalPaymentManagementActivityFragment::class.java).apply {
                putExtra(KEY_SERVICE_ID, serviceID)
            }
            mCompletionListener = listener
            return intent
        }
    }


    override fun onActivityCreated(savedInstanceState: Bundle?) {

        super.onActivityCreated(savedInstanceState)
        // Null when the activity was started without the KEY_SERVICE_ID extra, and every request
        // below passes this value on.
        mServiceID = activity?.intent?.getStringExtra(KEY_SERVICE_ID)
        setContentView(R.layout.wallet_activity_external_payment_management)

        // If the fragment has no view, the lateinit fields stay unassigned and the first later
        // access throws.
        view?.run {
            mParentContainer = findViewById(R.id.wallet_external_mgmt_container)
            mLabelContainer = findViewById(R.id.wallet_external_mgmt_cancel_layout)
            mCancelButton = findViewById(R.id.wallet_external_mgmt_cancel_view)
            mRecyclerView = findViewById(R.id.wallet_external_mgmt_list_view)
            mSponsorImageView = findViewById(R.id.wallet_external_mgmt_sponsor_view)
            mContinueButton = findViewById(R.id.wallet_external_mgmt_continue_button)
            mAddPaymentLayout = findViewById(R.id.wallet_external_mgmt_add_layout)
        }

        fetchData()

        // setupPaymentUI hands mItemRemovedListener to the adapter, so it must be assigned before
        // that runs or the adapter receives null.
        setOnItemRemovedListener()

    }

    private fun fetchData() {
        launch(mExceptionHandler, block = FetchData(this))
    }

    internal fun setupViews() {

        hideSpinner()

        // Throws ClassCastException if the button's current background is not a GradientDrawable.
        val drawable = mContinueButton.background.current as GradientDrawable
        val wallet = WalletSDKManager.getInstance()
        val textColorPrimary = wallet.primaryTextColor
        mContinueButton.setTextColor(textColorPrimary)
        val backgroundColor = wallet.primaryColor
        drawable.setColor(backgroundColor)
        // A 1 px stroke in the fill colour keeps the border the same colour as the background.
        drawable.setStroke(1, backgroundColor)

        setupSponsorImage()
        setupPaymentUI()

        //Listeners

        mCancelButton.setOnClickListener {
            mCompletionListener?.onActionComplete(false)
            activity?.setResult(Activity.RESULT_CANCELED)
            activity?.finish()
        }

        mAddPaymentLayout.setOnClickListener(AddPaymentLayoutClickListener(this))

        mContinueButton.setOnClickListener {
            onContinueButtonClick()
        }

    }

    /*
        Recycler View for Payment Methods
     */
    internal fun setupPaymentUI() {

        hideSpinner()

        mRecyclerView.setNestedScrollingEnabled(false)
        mRecyclerView.layoutManager = LinearLayoutManager(context)

        //Set Listeners
        mPaymentMethodAdapter.setOnItemRemovedListener(mItemRemovedListener)

        mPaymentMethodAdapter.setData(mPaymentMethods)

        // When the metadata gives no limit, the adapter's max selection is left as it was.
        mPaymentMethodData?.metaData?.maxCardsAllowed?.let {
            mPaymentMethodAdapter.setMaxSelection(it)
        }

        mRecyclerView.setAdapter(mPaymentMethodAdapter)

    }

    /*
        Refresh card data in Recycler view
     */
    private fun refreshPaymentUI() {

        hideSpinner()

        // An empty or null list returns early, so the adapter keeps showing the previous entries
        // instead of clearing.
        if (mPaymentMethods.isNullOrEmpty()) return

        mPaymentMethodAdapter.setData(mPaymentMethods)

    }

    /*
        Setup Sponsor image
     */
    private fun setupSponsorImage() {

        // Only the first payment option is read, and any missing link in the chain yields null,
        // which hides the image.
        val url = mConfiguration?.paymentOptions?.getOrNull(0)?.backendService?.metaData?.sponsorImageUrl

        if (url.isNullOrEmpty()) {
            hideView(mSponsorImageView)
            return

        }

        ImageLoader.getInstance().loadImageFromUrl(mSponsorImageView.context, url.trim(), mSponsorImageView)
        showView(mSponsorImageView)

    }




    private fun onContinueButtonClick() {


        // Before the first successful load mPaymentMethodData is null, so pressing continue does
        // nothing.
        mPaymentMethodData?.run {

            // For example, a list holding one active PayPal method goes straight to the update,
            // while a list holding only inactive methods shows the dialog first, and confirming it
            // still runs the update.
            val activePaymentMethods = mPaymentMethods?.filter { it.isActive }

            // Only these tender types count as a selection
            val filterPaymentMethod = activePaymentMethods?.filter { it.tenderType?.type.equals(TenderType.OPENLOOP.name, true) ||
                                                it.tenderType?.type.equals(TenderType.PAYPAL.name, true) ||
                                                it.tenderType?.type.equals(TenderType.VENMO.name, true) ||
                                                it.tenderType?.type.equals(TenderType.VIRTUAL_CASH.name, true)}?.toList().orEmpty()

            // With an empty list the activity only finishes: no update is sent, no completion
            // callback fires and no result is set.
            if (!mPaymentMethods.isNullOrEmpty()) {
                if (filterPaymentMethod.isEmpty()) {
                    showConfirmationDialog(
                        context, getString(R.string.wallet_no_payment_method_selected_dialog_title),
                        getString(R.string.wallet_no_payment_method_selected_dialog_description),
                        null,
                        Runnable {
                            updatePaymentMethodList()
                        })
                } else {

                    updatePaymentMethodList()

                }
                return
            }

            activity?.finish()

        }

    }

    private fun setOnItemRemovedListener() {
        mItemRemovedListener = ItemRemovedListener(this)
    }


    internal fun deletePaymentMethod(paymentMethod: PaymentMethod) {
        launch (mExceptionHandler) {

            showSpinner()

            // For example, a backendService of "svc" and an id of 7 give "svc/card/7".
            val url = "${paymentMethod.backendService}/card/${paymentMethod.id}"
            val response = WalletRequestUtil.deletePaymentMethod(mServiceID, url)
            response?.run {

                // A non-null response is either a ResponseBody on success or is cast to APIError,
                // and any other type throws ClassCastException.
                if (response is ResponseBody) {

                    Log.d("ExPaymentManagement", "Payment Method deleted")
                    // Removal matches by equals, and setupPaymentUI below hides the spinner and
                    // pushes the shortened list.
                    mPaymentMethods?.remove(paymentMethod)

                } else {

                    val apiError = response as APIError
                    hideSpinner()
                    Log.d("ExPaymentManagement", "Error deleting Payment Method")
                    this@ExternalPaymentManagementActivityFragment.showGenericDialog(context, apiError.mTitle, apiError.mMessage, null)
                }
                // Runs after both success and error, so the adapter is rebuilt from the current
                // list either way.
                setupPaymentUI()
            }
        }
    }

    internal fun getPaymentMethodList() {
        launch (mExceptionHandler) {

            showSpinner()
            val response = WalletRequestUtil.getPaymentMethods(mServiceID)
            response?.run {

                if (response is PaymentMethods) {


                    mPaymentMethodData = response
                    // Keep only the methods to be displayed (meta_data - showDeleteButton is true)
                    mPaymentMethods = mPaymentMethodData?.paymentMethods?.filter { it ->  it.metaData?.showDeleteButton == true }?.toMutableList()
                    refreshPaymentUI()

                    // Each reload that again reports requiresRefresh schedules another one, which
                    // chains the polling until onDestroy clears the handler.
                    if( response.requiresRefresh == true) refreshPaymentMethodList(response.refreshFrequency)
                } else {

                    val apiError = response as APIError
                    hideSpinner()
                    this@ExternalPaymentManagementActivityFragment.showGenericDialog(context, apiError.mTitle, apiError.mMessage, null)
                }
            } ?: hideSpinner()
        }
    }

    /*
        Refresh the payment method list after the given delay
     */
    internal fun refreshPaymentMethodList(frequency: Long?) {

        // Here `this` is the Long delay in milliseconds, and a null frequency schedules nothing.
        frequency?.run {
            mHandler?.postDelayed(Runnable {
                Log.d("ExPaymentManagement", "Payment Methods refresh: $frequency")
                getPaymentMethodList()
            }, this)
        }

    }

    /*
        Send the payment method list to the backend
     */
    private fun updatePaymentMethodList() {
        launch (mExceptionHandler) {

            showSpinner()
            // Sends the whole mPaymentMethods list, inactive entries included, not the tender-type
            // subset counted on continue.
            val response = WalletRequestUtil.updatePaymentMethods(mServiceID, mPaymentMethods)
            response?.run {

                if (response is PaymentMethods) {

                    hideSpinner()
                    Log.d("ExPaymentManagement", "Update Payment Methods")
                    mCompletionListener?.onActionComplete(true)
                    activity?.setResult(Activity.RESULT_OK)
                    activity?.finish()
                } else {

                    val apiError = response as APIError
                    hideSpinner()
                    // On failure RESULT_CANCELED is set, but the activity stays open behind the
                    // error dialog.
                    mCompletionListener?.onActionComplete(false)
                    activity?.setResult(Activity.RESULT_CANCELED)
                    Log.d("ExPaymentManagement", "Error updating Payment Methods")
                    this@ExternalPaymentManagementActivityFragment.showGenericDialog(context, apiError.mTitle, apiError.mMessage, null)
                }
            }

        }
    }

    override fun getAnalyticsPageInstance(): WalletPage? {
        return SelectPaymentMethodPage()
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
        // Drops pending posts, including a scheduled refresh, so no reload fires after
        // destruction.
        mHandler?.removeCallbacksAndMessages(null)
    }
}
