/*
 * Shows a service's wallet payment methods split into an active list and an "other" list, and
 * sends the user's changes back to the server. onResume fetches the list through
 * WalletRequestUtil, and setupPaymentUI keeps only PAYMENT entries and splits them by isActive
 * into two adapters. The fetch can reschedule itself on mHandler while the screen stays resumed.
 * Adapter buttons call back into the listener methods: transfer, retract and accept open
 * PaymentMethodTransferActivity, while delete and activate ask for confirmation before calling the
 * server. mPaymentMethods is the shared source for every rebuild, and each network call ends by
 * rebuilding both lists through setupPaymentUI.
 */
package com.belravel.wallet.ui.fragment

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.belravel.wallet.analytics.DisablePaymentMethodAction
import com.belravel.wallet.analytics.EnablePaymentMethodAction
import com.belravel.wallet.analytics.WalletAnalyticsManager
import com.belravel.wallet.analytics.WalletPage
import com.belravel.wallet.core.data.paymentmethod.PaymentMethod
import com.belravel.wallet.core.data.paymentmethod.PaymentMethodType
import com.belravel.wallet.core.data.paymentmethod.PaymentMethods
import com.belravel.wallet.core.data.result.APIError
import com.belravel.wallet.core.data.tendertype.TenderType
import com.belravel.wallet.core.network.WalletRequestUtil
import com.belravel.wallet.ui.R
import com.belravel.wallet.ui.activity.PaymentMethodTransferActivity
import com.belravel.wallet.ui.activity.WalletTransactionsActivity
import com.belravel.wallet.ui.adapter.PaymentMethodButtonListener
import com.belravel.wallet.ui.adapter.PaymentMethodsAdapter
import com.belravel.wallet.ui.util.KEY_SERVICE_ID
import com.belravel.wallet.ui.util.hideView
import com.belravel.wallet.ui.util.showView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import okhttp3.ResponseBody

/**
 * Its coroutines run in a MainScope that lives until onDestroy cancels it, so results arrive on
 * the main thread, where the views are changed.
 */
class PaymentMethodsFragment : WalletBaseFragment(), PaymentMethodButtonListener, CoroutineScope by MainScope() {
    /**
     * context is null before the fragment is attached, so this normally starts null; onAttach sets
     * it, and onCreateView reads it afterwards for the layout managers.
     */
    private var mContext: Context? = context
    private lateinit var mParentContainer: FrameLayout
    private var mServiceID: String? = null
    private lateinit var mActivePaymentsAdapter: PaymentMethodsAdapter
    private lateinit var mOtherPaymentsAdapter: PaymentMethodsAdapter
    private lateinit var mActivePaymentMethods: MutableList<PaymentMethod>
    private lateinit var mOtherPaymentMethods: MutableList<PaymentMethod>
    /**
     * Holds the latest server list. Every rebuild reads it, and a fetch or a successful update
     * replaces it, so it becomes null when a response carries no list.
     */
    private var mPaymentMethods: MutableList<PaymentMethod>? = mutableListOf()
    private lateinit var mPaymentMethodContainer: LinearLayout
    private lateinit var mEmptyListContainer: LinearLayout
    private lateinit var mNoPaymentMethodView: ImageView
    private lateinit var mActivePaymentMethodContainer: LinearLayout
    private lateinit var mOtherPaymentMethodContainer: LinearLayout
    private lateinit var mActiveLabelView: TextView
    private lateinit var mOtherLabelView: TextView
    private lateinit var mActivePaymentMethodListView: RecyclerView
    private lateinit var mOtherPaymentMethodListView: RecyclerView
    private lateinit var mNoActivePaymentMethodView: ImageView
    private lateinit var mTransactionsView: TextView
    /**
     * Upper bound on how many selectable methods may be active together. It stays 1 unless a fetch
     * supplies maxCardsAllowed.
     */
    private var mMaxSelection: Int = 1
    companion object {

        /**
         * Puts the service ID into the arguments, where onCreate reads it back; fragment arguments
         * are kept when the fragment is recreated.
         */
        fun newInstance(serviceId: String?): PaymentMethodsFragment {
            val fragment = PaymentMethodsFragment()
            val bundle = Bundle()
            bundle.putString(KEY_SERVICE_ID,serviceId)
            fragment.arguments = bundle
            return fragment
        }

        /** The list reporting its actions under the page of the screen that shows it. */
        fun newInstance(serviceId: String?, page: WalletPage?): PaymentMethodsFragment =
            newInstance(serviceId).also { it.analyticsPageInstance = page }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        mServiceID = arguments?.getString(KEY_SERVICE_ID)
        super.onCreate(savedInstanceState)
        // The no-argument Handler binds to the looper of the calling thread, which is the main
        // thread here, so delayed fetches start on it and onPause can clear them.
        mHandler = Handler()
    }

    override fun onCreateView(
    inflater: LayoutInflater, container: ViewGroup?,
    savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.wallet_fragment_payment_methods, container, false)
        mParentContainer = view.findViewById<FrameLayout>(R.id.wallet_fragment_container)
        mPaymentMethodContainer = view.findViewById(R.id.wallet_payment_method_container)
        mEmptyListContainer = view.findViewById(R.id.wallet_no_payment_method_container)
        mActivePaymentMethodContainer = view.findViewById(R.id.wallet_active_payment_method_container)
        mOtherPaymentMethodContainer =  view.findViewById(R.id.wallet_other_payment_method_container)
        mNoPaymentMethodView = view.findViewById<ImageView>(R.id.wallet_no_payment_method_view)
        mActivePaymentMethodListView = view.findViewById<RecyclerView>(R.id.wallet_active_payment_method_list)
        mOtherPaymentMethodListView = view.findViewById<RecyclerView>(R.id.wallet_other_payment_method_list)
        mNoActivePaymentMethodView = view.findViewById<ImageView>(R.id.wallet_no_active_payment_method_view)
        mActiveLabelView = view.findViewById<TextView>(R.id.wallet_active_payment_method_label)
        mOtherLabelView = view.findViewById<TextView>(R.id.wallet_other_payment_method_label)
        mTransactionsView = view.findViewById<TextView>(R.id.wallet_transactions_label)

        // Both adapters report their button presses to this fragment through
        // PaymentMethodButtonListener.
        mActivePaymentsAdapter = PaymentMethodsAdapter(this)
        mOtherPaymentsAdapter = PaymentMethodsAdapter(this)
        // onAttach runs before onCreateView, so mContext is already set at this point.
        mActivePaymentMethodListView.layoutManager = LinearLayoutManager(mContext)
        mOtherPaymentMethodListView.layoutManager = LinearLayoutManager(mContext)
        mActivePaymentMethodListView.isNestedScrollingEnabled = false
        mOtherPaymentMethodListView.isNestedScrollingEnabled = false
        mActivePaymentMethodListView.adapter = mActivePaymentsAdapter
        mOtherPaymentMethodListView.adapter = mOtherPaymentsAdapter

        // Opens the transactions screen for the same service ID, and does nothing while no
        // activity is attached.
        mTransactionsView.setOnClickListener {
            this.lifecycleActivity?.let {
                it.startActivity(
                    WalletTransactionsActivity.buildIntent(this.getLifecycleActivity(),mServiceID))
            }
        }

        return view
    }


    /**
     * A PaymentMethods reply replaces the local list and the limit, then rebuilds the UI. An
     * APIError hides the spinner and shows the server's title and message. Any other result runs
     * neither branch.
     */
    private fun getPaymentMethodList() {
        launch(mExceptionHandler) {
            when(val response = WalletRequestUtil.getPaymentMethods(mServiceID)) {
                is PaymentMethods -> {
                    // A reply without a list makes this null, which setupPaymentUI shows as the
                    // empty layout.
                    mPaymentMethods = response.paymentMethods?.toMutableList()
                    response.metaData?.let {
                        it.maxCardsAllowed?.let { count ->
                            mMaxSelection = count
                        }
                    }
                    setupPaymentUI()
                    // Each fetch can schedule the next one, so polling repeats for as long as the
                    // response asks for a refresh. A null frequency stops it, and so does a fetch
                    // that ends after onPause; onResume starts a fresh one.
                    if (response.requiresRefresh && isResumed) {
                        refreshPaymentMethodList(response.refreshFrequency)
                    }
                }

                is APIError -> {
                    hideSpinner()
                    showGenericDialog(
                        this@PaymentMethodsFragment.lifecycleActivity,
                        response.mTitle,
                        response.mMessage
                        , null)
                }
            }
        }
    }

    /**
     * Rebuilds both split lists from scratch on every call, so it can run after any change to
     * mPaymentMethods. The filter overwrites mPaymentMethods, so later updates build on PAYMENT
     * entries only. The emptiness check comes before the filter, so a list holding only
     * non-PAYMENT entries still shows the list layout, with the no-active image and no other
     * section. Example: [A active PAYMENT, B inactive PAYMENT, T non-PAYMENT] gives active [A] and
     * other [B], and mPaymentMethods becomes [A, B].
     */
    private fun setupPaymentUI() {
        hideSpinner()
        mActivePaymentMethods = mutableListOf()
        mOtherPaymentMethods = mutableListOf()
        if(mPaymentMethods.isNullOrEmpty()) {
            populateEmptyLayout()
        } else {
            hideView(mEmptyListContainer)
            showView(mPaymentMethodContainer)


            //filter out tenders
            mPaymentMethods = mPaymentMethods?.filter { it.type == PaymentMethodType.PAYMENT.name }?.toMutableList()

            // Each entry goes to exactly one list by its isActive flag, keeping server order
            // within each list.
            mPaymentMethods?.forEach {
                if (it.isActive) {
                    mActivePaymentMethods.add(it)
                } else {
                    mOtherPaymentMethods.add(it)
                }
            }
            // Runs before the lists reach the adapters. When more selectable methods are active
            // than allowed, it starts an update whose reply rebuilds the screen again.
            updateActivePaymentList()
            populateActivePaymentList()
            populateOtherPaymentList()
        }
    }

    /**
     * Hands the active list to its adapter with only its last entry marked expanded; with three
     * active methods, index 2 is expanded. When the list is empty, the section stays visible with
     * the no-active image in place of the list.
     */
    private fun populateActivePaymentList() {
        mActivePaymentMethods.let {
            if(it.isNotEmpty()) {
                showView(mActivePaymentMethodContainer)
                showView(mActivePaymentMethodListView)
                hideView(mNoActivePaymentMethodView)
                it[it.size-1].isExpanded = true
                mActivePaymentsAdapter.setPaymentMethodList(it)
            } else {
                //show no active layout
                showView(mActivePaymentMethodContainer)
                hideView(mActivePaymentMethodListView)
                showView(mNoActivePaymentMethodView)
            }
        }
    }

    /**
     * The last entry is marked expanded as in the active list, but an empty list hides the whole
     * section rather than showing a placeholder.
     */
    private fun populateOtherPaymentList() {
        mOtherPaymentMethods.let {
            if(it.isNotEmpty()) {
                showView(mOtherPaymentMethodContainer) //other layout
                it[it.size-1].isExpanded = true
                mOtherPaymentsAdapter.setPaymentMethodList(it)
            } else {
                //hide others list
                hideView(mOtherPaymentMethodContainer)
            }
        }
    }

    private fun populateEmptyLayout() {
        showView(mEmptyListContainer)
        hideView(mPaymentMethodContainer)
    }

    /**
     * postDelayed counts in milliseconds; for example, a frequency of 30000 starts the next fetch
     * 30 seconds after this reply.
     */
    private fun refreshPaymentMethodList(refreshFrequency: Long?) {
        refreshFrequency?.let {
            mHandler?.postDelayed({ getPaymentMethodList() },refreshFrequency)
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
    }

    /**
     * Fetches on every resume, including the first, so the lists are filled here rather than in
     * onCreateView.
     */
    override fun onResume() {
        super.onResume()
         getPaymentMethodList()
    }

    override fun onPause() {
        super.onPause()
        // Passing null removes every pending callback and message on mHandler, which drops a
        // scheduled poll; a fetch already running still finishes.
        mHandler?.removeCallbacksAndMessages(null)
    }

    override fun onDetach() {
        super.onDetach()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels the MainScope, stopping any fetch, update or delete still in progress, along
        // with the UI rebuild it would run.
        cancel()
    }

    /**
     * Only the OPENLOOP, VENMO and PAYPAL tender types count toward mMaxSelection. VIRTUAL_CASH,
     * DISCOUNT, any other type and a missing tender type all give false, since a null type reaches
     * let as null and matches no branch.
     */
    private fun isSelectable(paymentMethod: PaymentMethod): Boolean {
        return paymentMethod.tenderType?.type.let {
            if (it == TenderType.OPENLOOP.name || it == TenderType.VENMO.name || it == TenderType.PAYPAL.name) {
                true
            } else if (it == TenderType.VIRTUAL_CASH.name) {
                false
            } else if (it == TenderType.DISCOUNT.name) {
                false
            } else
                false
        }
    }

    /**
     * Opens PaymentMethodTransferActivity with a transfer intent for this method; retract and
     * accept follow the same pattern, and none of them does anything while no activity is
     * attached.
     */
    override fun transfer(paymentMethod: PaymentMethod) {
        this.lifecycleActivity?.let {
            startActivity(PaymentMethodTransferActivity.transferIntent(it,null,paymentMethod,null))
        }
    }

    override fun retract(paymentMethod: PaymentMethod) {
        this.lifecycleActivity?.let {
            startActivity(PaymentMethodTransferActivity.retractIntent(it,null,paymentMethod,null))
        }
    }

    /**
     * The enable or disable action is tracked before the dialog appears, so it is recorded even
     * when the user does not confirm; only the confirm callback changes the selection.
     */
    override fun activate(paymentMethod: PaymentMethod, activate: Boolean) {
        if (activate) {
            WalletAnalyticsManager.trackAction(EnablePaymentMethodAction(paymentMethod),this.analyticsPageInstance)
            showConfirmationDialog(this.lifecycleActivity,
                mContext?.getString(R.string.wallet_activate_payment_method_dialog_title), mContext?.getString(
                    R.string.wallet_activate_payment_method_dialog_description),
                null) { updatePaymentSelection(paymentMethod,activate) }
        } else {
            WalletAnalyticsManager.trackAction(DisablePaymentMethodAction(paymentMethod),this.analyticsPageInstance)
            showConfirmationDialog(this.lifecycleActivity,
                mContext?.getString(R.string.wallet_deactivate_payment_method_dialog_title), mContext?.getString(
                    R.string.wallet_deactivate_payment_method_dialog_description),
                null) { updatePaymentSelection(paymentMethod,activate) }
        }
    }

    /**
     * Works on a copy holding the active methods that count toward the limit, and sets isActive on
     * the PaymentMethod objects themselves. Activating a method not in the copy marks it active;
     * if it counts toward the limit and the copy is full, the oldest entry is marked inactive and
     * dropped, and otherwise the method is added to the copy. Example: with limit 1 and copy
     * [Venmo], activating PayPal marks PayPal active and Venmo inactive, and leaves the copy
     * empty. Deactivating marks the method inactive and removes it from the copy.
     */
    private fun updatePaymentSelection(paymentMethod: PaymentMethod, activate: Boolean) {
        mActivePaymentMethods.filter {
            isSelectable(it)
        }.let {
            it.toMutableList().let{ activeList ->
                if (activate) {
                    if (!activeList.contains(paymentMethod)) {
                        paymentMethod.isActive = true
                        if (isSelectable(paymentMethod)) {
                            if (activeList.size >= mMaxSelection) {
                                activeList[0].isActive = false
                                activeList.removeAt(0)
                            }
                        } else {
                            activeList.add(paymentMethod)
                        }
                    }
                } else {
                    paymentMethod.isActive = false
                    if (activeList.isNotEmpty()) {
                        if(activeList.contains(paymentMethod)) activeList.remove(paymentMethod)
                    }
                }
                // plus appends the working list to a copy of the full list, so each active entry is
                // in the copy twice; the full list itself is left as it was. Converting to a HashSet
                // drops the repeats (using the entries' equals and hashCode) before sending. The set
                // does not keep the list's order.
                mPaymentMethods?.plus(activeList)?.toHashSet()?.toMutableList().let { list ->
                    updatePaymentMethodList(list)
                }
            }
        }
    }

    /**
     * Acts only when the selectable active methods exceed the limit, and then trims just one: the
     * first is marked inactive and the update is sent. Example: with limit 1 and three selectable
     * active methods, one call leaves two.
     */
    private fun updateActivePaymentList() {
        mActivePaymentMethods.filter {
            isSelectable(it)
        }.let {
            var activeList = it.toMutableList()
            if(activeList.size > mMaxSelection) {
                activeList[0].isActive = false
                activeList.removeAt(0)
                mPaymentMethods?.plus(activeList)?.toHashSet()?.toMutableList().let { list ->
                    updatePaymentMethodList(list)
                }
            }
        }
    }


    /**
     * Opens the transfer screen in accept mode for this method.
     */
    override fun accept(paymentMethod: PaymentMethod) {
        this.lifecycleActivity?.let {
            startActivity(PaymentMethodTransferActivity.acceptIntent(it,null,paymentMethod,null))
        }
    }

    /**
     * The first lambda rebuilds the lists from the current data, and the trailing one runs the
     * delete once the user confirms.
     */
    override fun delete(paymentMethod: PaymentMethod) {
        showConfirmationDialog(this.lifecycleActivity,
            this.lifecycleActivity?.getString(R.string.wallet_delete_payment_method_dialog_title),  this.lifecycleActivity?.getString(
                R.string.wallet_delete_payment_method_dialog_description),
            { setupPaymentUI() }) { deletePaymentMethod(paymentMethod) }
    }

    //api to delete a payment method
    private fun deletePaymentMethod(paymentMethod: PaymentMethod) {
        launch(mExceptionHandler) {
            showSpinner()

            // Example: backendService "svc" and id "42" give the path "svc/card/42".
            val cardPath = paymentMethod.backendService + "/card" + "/" +  paymentMethod.id
            // A null response is an empty successful reply, so it counts as a delete done.
            val response = WalletRequestUtil.deletePaymentMethod(mServiceID,cardPath)
            when(response){
                null, is ResponseBody -> {
                    Log.d("PaymentMethods", "Payment Method deleted")
                    // Only the local list loses the entry. No refetch runs, so the rebuild below
                    // shows the list without it until the next poll or resume.
                    mPaymentMethods?.remove(paymentMethod)
                }
                is APIError -> {
                    hideSpinner()
                    Log.d("PaymentMethods", "Error deleting Payment Method")
                    showGenericDialog(
                        this@PaymentMethodsFragment.lifecycleActivity,
                        response.mTitle,
                        response.mMessage
                        , null)
                }
            }
            //Refresh the screen
            setupPaymentUI()
        }
    }

    //api to update the payment method list
    private fun updatePaymentMethodList(paymentMethods: MutableList<PaymentMethod>?) {
        // Sends the whole list of method states for this service with the spinner showing, then
        // rebuilds from the reply or from the local list.
        launch(mExceptionHandler) {
            showSpinner()

            // A null response (an empty successful reply) runs neither branch, and the rebuild below
            // uses the local list, which holds the states that were sent.
            val response = WalletRequestUtil.updatePaymentMethods(mServiceID,paymentMethods)
            when(response){
                is PaymentMethods -> {
                    hideSpinner()
                    // The server's list replaces the local one. After an error, the rebuild below
                    // uses the list as it stood.
                    mPaymentMethods = response.paymentMethods?.toMutableList()
                    Log.d("PaymentMethods", "Update Payment Methods")
                }

                is APIError -> {
                    hideSpinner()
                    Log.d("PaymentMethods", "Error updating Payment Methods")
                    showGenericDialog(
                        this@PaymentMethodsFragment.lifecycleActivity,
                        response.mTitle,
                        response.mMessage
                        , null)
                }
            }
            // Runs after success, error and an empty reply, so the spinner is hidden and the lists
            // are re-split either way.
            setupPaymentUI()
        }
    }

}
