/*
 * Shows the payment methods for one service id as a stack of rows, keeps exactly one of them
 * active and expanded, and loads the barcode for that active method. Loading starts from onResume,
 * or from setUserVisibleHint while the fragment is resumed. Each load goes through setupPaymentUI,
 * which normalizes the active flags, sorts the list, hands it to the adapter and then requests the
 * active method's code. Activation and deletion call the server and rebuild the list the same way,
 * while transfer, retract and accept open another screen. Requests run in the main coroutine
 * scope, which onDestroy cancels; the refresh timer runs on a handler that onPause clears.
 */
package com.belravel.wallet.ui.custom

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.belravel.wallet.analytics.DisablePaymentMethodAction
import com.belravel.wallet.analytics.EnablePaymentMethodAction
import com.belravel.wallet.analytics.WalletAnalyticsManager
import com.belravel.wallet.core.data.code.Code
import com.belravel.wallet.core.data.paymentmethod.PaymentMethod
import com.belravel.wallet.core.data.paymentmethod.PaymentMethods
import com.belravel.wallet.core.data.result.APIError
import com.belravel.wallet.core.network.WalletRequestUtil
import com.belravel.wallet.ui.R
import com.belravel.wallet.ui.activity.PaymentMethodTransferActivity
import com.belravel.wallet.ui.fragment.WalletBaseFragment
import com.belravel.wallet.ui.util.ImageLoader
import com.belravel.wallet.ui.util.ImageLoadingLibrary
import com.belravel.wallet.ui.util.hideView
import com.belravel.wallet.ui.util.showView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import okhttp3.ResponseBody

private const val TAG = "BlazersPaymentMethods"

class BlazersPaymentMethodsFragment: WalletBaseFragment(), BlazersPaymentMethodButtonListener, CoroutineScope by MainScope() {
    companion object {
        /**
         * Argument key under which newInstance stores the service id and onCreate reads it back.
         */
        const val SERVICE_ID = "SERVICE ID"

        fun newInstance(serviceId: String?): BlazersPaymentMethodsFragment {
            val fragment = BlazersPaymentMethodsFragment()
            val arguments = Bundle()
            arguments.putString(SERVICE_ID, serviceId)
            fragment.arguments = arguments
            return fragment
        }
    }

    private var mServiceID: String? = null
    private var mContext : Context? = context
    private var mPaymentMethods: MutableList<PaymentMethod>? = mutableListOf()

    private lateinit var mNoPaymentMethodView: ImageView
    private lateinit var mParentContainer: FrameLayout
    private lateinit var mPaymentMethodContainer: LinearLayout
    private lateinit var mEmptyListContainer: LinearLayout
    private lateinit var mPaymentMethodListView: RecyclerView
    private var mSpinnerFrame: ViewGroup? = null
    private var mSpinnerLogo: ImageView? = null

    private lateinit var mPaymentsAdapter: BlazersPaymentMethodsAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        mServiceID = arguments?.getString(SERVICE_ID)
        super.onCreate(savedInstanceState)
        mHandler = Handler()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(
            R.layout.wallet_fragment_payment_methods_blazers,
            container,
            false
        )

        mParentContainer = view.findViewById(R.id.wallet_blazers_fragment_container)
        mPaymentMethodContainer = view.findViewById(R.id.wallet_blazers_payment_method_container)
        mEmptyListContainer = view.findViewById(R.id.wallet_blazers_no_payment_method_container)
        mNoPaymentMethodView = view.findViewById(R.id.wallet_blazers_no_payment_method_view)
        mPaymentMethodListView = view.findViewById(R.id.wallet_blazers_payment_method_list)
        // The fragment itself is the adapter's button listener, so row taps call activate, delete
        // and the other overrides below.
        mPaymentsAdapter = BlazersPaymentMethodsAdapter(this)
        mPaymentMethodListView.layoutManager = LinearLayoutManager(mContext)
        mPaymentMethodListView.isNestedScrollingEnabled = false
        mPaymentMethodListView.adapter = mPaymentsAdapter

        mSpinnerFrame = view.findViewById<LinearLayout>(R.id.wallet_blazers_fragment_spinner_frame)
        mSpinnerLogo = view.findViewById(R.id.wallet_blazers_fragment_spinner_logo)

        // The spinner logo is loaded with Glide only while the fragment is attached to an activity
        // and the logo view exists.
        lifecycleActivity?.run {
            mSpinnerLogo?.let {
                val imageLoader = ImageLoader.getInstance(ImageLoadingLibrary.GLIDE)
                imageLoader.loadImageFromDrawable(this, R.drawable.wallet_default_icon_spinner, it)
            }
        }

        return view
    }

    private fun getPaymentMethodList() {
        showSpinner()
        // The request runs in the main scope. A null result only hides the spinner and leaves the
        // rows as they were.
        launch(mExceptionHandler) {
            val res = WalletRequestUtil.getPaymentMethods(
                mServiceID
            )
            when (res) {
                null -> hideSpinner()
                is APIError -> {
                    hideSpinner()
                    showGenericDialog(lifecycleActivity, res.mTitle, res.mMessage, null)
                }
                is PaymentMethods -> {
                    // The server list replaces the local one, so flags that were set only locally
                    // are lost unless the server returns them.
                    mPaymentMethods = res.paymentMethods?.toMutableList()
                    setupPaymentUI()
                    res.let {
                        // Each response that still requires a refresh schedules the next load.
                        // Polling therefore continues until a response says otherwise or onPause
                        // clears the handler; a load that ends after onPause schedules none.
                        if (it.requiresRefresh && isResumed) refreshPaymentMethodList(it.refreshFrequency)
                    }
                }
            }
        }
    }

    private fun setupPaymentUI() {
        hideSpinner()
        var activeMethod : PaymentMethod? = null
        // Works on the fragment's own list in place. The adapter is given this same list object,
        // so later edits to mPaymentMethods, such as a delete, change what it draws after the next
        // redraw.
        mPaymentMethods.apply {
            if (this.isNullOrEmpty()) {
                populateEmptyLayout()
                return
            }

            hideView(mEmptyListContainer)
            showView(mPaymentMethodContainer)
            // Keep only the first active method active and expanded
            this.forEach {
                if (activeMethod == null && it.isActive) {
                    it.isExpanded = true
                    activeMethod = it
                    // return@forEach only moves on to the next method, like continue, so the first
                    // active method keeps its flags.
                    return@forEach
                }
                it.isExpanded = false
                it.isActive = false
            }
            // sortBy on a Boolean puts false before true and keeps tied items in their order, so
            // the single active method moves to the end. For example, [A active, B, C] becomes [B,
            // C, A], and A, as the last row, gets the highest elevation in the adapter.
            this.sortBy { it.isActive }
            // When no method is active, the last one after sorting is made active and expanded, so
            // a non-empty list always shows one expanded row.
            if (activeMethod == null) {
                activeMethod = this[this.size-1]
                this[this.size-1].isExpanded = true
                this[this.size-1].isActive = true
            }

            mPaymentsAdapter.setPaymentMethodList(this)
            // The code request starts only after the adapter has the list. When it returns,
            // setPaymentMethodCode finds the row by the method's position.
            activeMethod?.let { getPaymentMethodCode(it) }
        }
    }

    private fun getPaymentMethodCode(paymentMethod: PaymentMethod) {
        launch(mExceptionHandler) {
            val codePath = paymentMethod.codePath
            // A method without a code path gets no request and no spinner.
            if (codePath.isNullOrEmpty()) return@launch

            showSpinner()
            val codeUri = Uri.parse(paymentMethod.codePath)
            // Each query parameter of the code path is copied into a map. A path ending in
            // ?id=7&v=2 therefore sends {id=7, v=2} along with the full path.
            val params = mutableMapOf<String?, String?>()
            val paramsNames = codeUri.queryParameterNames
            paramsNames?.forEach {
                params[it] = codeUri.getQueryParameter(it)
            }
            val res = WalletRequestUtil.getCode(
                mServiceID,
                paymentMethod.codePath!!,
                params.toMap()
            )

            when (res) {
                null -> hideSpinner()
                is APIError -> {
                    hideSpinner()
                    showGenericDialog(lifecycleActivity, res.mTitle, res.mMessage, null)
                }
                is Code -> {
                    hideSpinner()
                    // The code is saved on the method before drawing, so a later bind of the row
                    // can draw it again.
                    paymentMethod.paymentCode = res
                    setPaymentMethodCode(res, paymentMethod)
                }
            }
        }
    }

    private fun setPaymentMethodCode(codeData: Code?, paymentMethod: PaymentMethod) {
        mPaymentMethods?.apply {
            codeData?.run {
                if (this.code.isNullOrEmpty()) return
                // The row is found by the method's index in the current list. If that row is not
                // laid out, the adapter gets a null holder and draws nothing now; the saved
                // paymentCode is drawn at the next bind.
                mPaymentsAdapter.setPaymentMethodCodeView(codeData,
                    mPaymentMethodListView.findViewHolderForAdapterPosition(
                        this@apply.indexOf(paymentMethod)
                    ),
                    this@apply.indexOf(paymentMethod)
                )
            }
        }
    }

    private fun populateEmptyLayout() {
        showView(mEmptyListContainer)
        hideView(mPaymentMethodContainer)
    }

    private fun refreshPaymentMethodList(refreshFrequency: Long?) {
        // A null frequency schedules nothing. The value is a delay in milliseconds for
        // postDelayed, so 30000 reloads the list after 30 seconds.
        refreshFrequency?.run {
            mHandler?.postDelayed({
                getPaymentMethodList()
            }, refreshFrequency)
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
    }

    override fun onResume() {
        super.onResume()
        if (userVisibleHint) getPaymentMethodList()
    }

    override fun onPause() {
        super.onPause()
        // Removing every callback stops the scheduled refresh, so polling ends when the fragment
        // pauses.
        mHandler?.removeCallbacksAndMessages(null)
    }

    override fun onDetach() {
        super.onDetach()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels the main scope, which stops any request still running for this fragment.
        cancel()
    }

    override fun setUserVisibleHint(isVisible: Boolean) {
        super.setUserVisibleHint(isVisible)
        // Becoming visible while already resumed runs onResume again, which starts a new load.
        // Becoming visible while paused waits for the next onResume.
        if (isVisible && isResumed) onResume()
    }

    // BlazersPaymentMethodButtonListener callbacks

    override fun transfer(paymentMethod: PaymentMethod) {
        lifecycleActivity?.run {
            startActivity(PaymentMethodTransferActivity.transferIntent(this, null, paymentMethod, null))
        }
    }

    override fun retract(paymentMethod: PaymentMethod) {
        lifecycleActivity?.run {
            startActivity(PaymentMethodTransferActivity.retractIntent(this, null, paymentMethod, null))
        }
    }

    override fun activate(paymentMethod: PaymentMethod, activate: Boolean) {
        showSpinner()
        // The chosen method is tracked as enabled. Every other method that was active is turned
        // off, collapsed and tracked as disabled.
        WalletAnalyticsManager.trackAction(EnablePaymentMethodAction(paymentMethod), analyticsPageInstance)
        mPaymentMethods?.forEach {
            if (it != paymentMethod && it.isActive) {
                it.isActive = false
                it.isExpanded = false
                WalletAnalyticsManager.trackAction(DisablePaymentMethodAction(it), analyticsPageInstance)
            }
        }
        // The list passes through a HashSet, which drops entries that are equal to one another and
        // does not keep list order; setupPaymentUI sorts whatever comes back.
        updatePaymentMethodList(mPaymentMethods?.toHashSet()?.toMutableList())
    }

    override fun accept(paymentMethod: PaymentMethod) {
        lifecycleActivity?.run {
            startActivity(PaymentMethodTransferActivity.acceptIntent(this, null, paymentMethod, null))
        }
    }

    override fun delete(paymentMethod: PaymentMethod) {
        // Only the second callback sends the delete. The first just rebuilds the rows from the
        // local list without a request.
        showConfirmationDialog(lifecycleActivity,
                lifecycleActivity?.getString(R.string.wallet_delete_payment_method_dialog_title),
                lifecycleActivity?.getString(R.string.wallet_delete_payment_method_dialog_description),
            { setupPaymentUI() },
            { deletePaymentMethod(paymentMethod) })
    }

    private fun deletePaymentMethod(paymentMethod: PaymentMethod) {
        launch(mExceptionHandler) {
            showSpinner()
            val res = WalletRequestUtil.deletePaymentMethod(
                mServiceID,
                paymentMethod.backendService+"/card/"+paymentMethod.id)

            when (res) {
                is APIError -> {
                    hideSpinner()
                    Log.d(TAG, "Error deleting Payment Method")
                    showGenericDialog(lifecycleActivity, res.mTitle, res.mMessage, null)
                }
                // A null result is an empty successful reply, so it counts as a delete done.
                null, is ResponseBody -> {
                    Log.d(TAG, "Payment Method deleted")
                    // remove uses equals, so the first matching entry is dropped from the list the
                    // adapter shares.
                    mPaymentMethods?.remove(paymentMethod)
                }
            }
            // The list is rebuilt after both an error and a success.
            setupPaymentUI()
        }
    }

    private fun updatePaymentMethodList(paymentMethods: MutableList<PaymentMethod>?) {
        launch(mExceptionHandler) {
            showSpinner()
            val res = WalletRequestUtil.updatePaymentMethods(
                mServiceID,
                paymentMethods)

            when (res) {
                is APIError -> {
                    hideSpinner()
                    Log.d(TAG, "Error updating Payment Methods")
                    showGenericDialog(lifecycleActivity, res.mTitle, res.mMessage, null)
                }
                is PaymentMethods -> {
                    hideSpinner()
                    mPaymentMethods = res.paymentMethods?.toMutableList()
                    Log.d(TAG, "Update Payment Methods")
                }
            }
            // A null result (an empty successful reply) keeps the local list, which holds the
            // states sent.
            setupPaymentUI()
        }
    }

    override fun showSpinner() {
        lifecycleActivity?.run {
            // Both spinner methods act only while the fragment is attached to an activity, and
            // only after onCreateView found both spinner views; before that they do nothing.
            this.runOnUiThread {
                if (mSpinnerFrame != null && mSpinnerLogo != null) mSpinnerFrame?.run { showView(this) }
            }
        }
    }

    override fun hideSpinner() {
        lifecycleActivity?.run {
            this.runOnUiThread {
                if (mSpinnerFrame != null && mSpinnerLogo != null) mSpinnerFrame?.run { hideView(this) }
            }
        }
    }
}
