/*
 * Shows a payment-method selection screen for one service ID and returns either a saved selection
 * or a transaction token. On creation it reads the service ID and an optional payment summary from
 * the host activity's intent. It then fetches payment methods and configuration in parallel on the
 * IO dispatcher and builds the list, sponsor image and buttons on the main scope. Continue routes
 * by the authorization string: STATE saves the selection, and TOKEN requests a token for the
 * listener registered in buildIntent. Google Pay is set up from the configuration and reports back
 * through the PaymentMethodListener callbacks, which lead to a second token request.
 * mPaymentMethods is the list every filter reads and deletion changes, and mNetBalance is reset to
 * zero in each onResume.
 */
package com.belravel.wallet.ui.activityfragment

import android.content.Context
import android.content.Intent
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.belravel.wallet.analytics.SelectPaymentMethodPage
import com.belravel.wallet.analytics.WalletPage
import com.belravel.wallet.core.data.googlepay.PaymentSummaryObject
import com.belravel.wallet.core.data.config.Configuration
import com.belravel.wallet.core.data.paymentmethod.PaymentMethod
import com.belravel.wallet.core.data.paymentmethod.PaymentMethodAuthorization
import com.belravel.wallet.core.data.paymentmethod.PaymentMethodType
import com.belravel.wallet.core.data.paymentmethod.PaymentMethods
import com.belravel.wallet.core.data.result.APIError
import com.belravel.wallet.core.data.tendertype.TenderType
import com.belravel.wallet.core.network.WalletRequestUtil
import com.belravel.wallet.payment.GooglePayPaymentProcessor
import com.belravel.wallet.payment.PaymentMethodListener
import com.belravel.wallet.ui.R
import com.belravel.wallet.ui.WalletSDKManager
import com.belravel.wallet.ui.adapter.ExternalPaymentFlowAdapter
import com.belravel.wallet.ui.util.ImageLoader
import com.belravel.wallet.ui.util.KEY_SERVICE_ID
import com.belravel.wallet.ui.util.OnActionCompleteListener
import com.belravel.wallet.ui.util.OnItemClickListener
import com.belravel.wallet.ui.util.formatAmount
import com.belravel.wallet.ui.util.hideView
import com.belravel.wallet.ui.util.showView
import java.math.BigDecimal
import java.util.ArrayList
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import okhttp3.ResponseBody

/**
 * Acts as its own PaymentMethodListener, so the Google Pay processor calls back into
 * onInitializationComplete, onPaymentMethodCreated and onPaymentError here.
 */
class ExternalPaymentFlowActivityFragment : WalletBaseActivityFragment(), PaymentMethodListener,
    CoroutineScope {

    // Layouts
    private lateinit var mParentContainer: ViewGroup
    private lateinit var mLabelContainer: ViewGroup
    private lateinit var mCancelButton: View
    private lateinit var mRecyclerView: RecyclerView
    /**
     * Created once with the fragment, so setupPaymentUI and refreshPaymentUI both push data into
     * this same adapter instance.
     */
    private var mPaymentMethodAdapter = ExternalPaymentFlowAdapter()
    private lateinit var mSponsorImageView: ImageView
    private lateinit var mContinueButton: TextView
    private lateinit var mAddPaymentLayout: ViewGroup
    private lateinit var mGooglePayContainer: ViewGroup
    private lateinit var mGooglePayButton: ViewGroup
    private lateinit var mGooglePayExtraMessage: TextView

    // Objects    
    internal var mPaymentMethodData: PaymentMethods? = null
    /**
     * Assigned by setOnItemRemovedListener in onActivityCreated. The launched fetch coroutine
     * reaches setupPaymentUI only after awaiting both requests, so by then this is normally
     * already set.
     */
    private var mItemRemovedListener: OnItemClickListener<PaymentMethod>? = null
    private var mPaymentSummaryObject: PaymentSummaryObject? = null    
    /**
     * Starts as an empty list and is replaced by a mutable copy of each fetched response. It
     * becomes null if a response carries no paymentMethods.
     */
    internal var mPaymentMethods: MutableList<PaymentMethod>? = mutableListOf()
    internal var mConfiguration: Configuration? = null
    /**
     * Starts as the shared processor instance; a non-null result from initializeGooglePay replaces
     * it in setupGooglePay.
     */
    internal var mPaymentProcessor: GooglePayPaymentProcessor? =
        GooglePayPaymentProcessor.getInstance()
    /**
     * Built once by setupGooglePay from the first GOOGLEPAY tender type found. While it is null,
     * initiateGooglePayment does nothing.
     */
    private var mGooglePayObject: PaymentMethod? = null
    /**
     * Sum of the balances of active VIRTUAL_CASH methods, built with add() in
     * calculateAuthorizedAmount and fetchGooglePayTransactionToken.
     */
    private var mNetBalance: BigDecimal = BigDecimal.ZERO
    /**
     * Holds "USD" until calculateAuthorizedAmount copies the currency of the last stored-value
     * method it visits; it is only used to format the partial-payment message.
     */
    private var mCurrencyCode: String? = "USD"

    // Misc
    internal var mServiceID: String? = null

    // Coroutine scope
    private val mainScope: CoroutineScope = MainScope()
    /**
     * Delegates to MainScope, so every bare launch in this class starts on the main dispatcher;
     * each launch also passes mExceptionHandler.
     */
    override val coroutineContext: CoroutineContext
        get() = mainScope.coroutineContext

    companion object {
        private const val KEY_PAYMENT_BREAKDOWN = "PAYMENT_BREAKDOWN"
        /**
         * Lives in the companion object, so one listener is shared by all instances, and each
         * buildIntent call overwrites it. The last caller receives the token.
         */
        private var mTokenAvailableListener: OnActionCompleteListener<String>? = null        

        /**
         * The service ID and summary travel as intent extras, while the listener is stored
         * statically because it cannot be put in an Intent. The summary is read back with
         * getSerializableExtra.
         */
        fun buildIntent(
            context: Context?,
            serviceID: String?,
            paymentSummaryObject: PaymentSummaryObject?,
            listener: OnActionCompleteListener<String>?
        ): Intent {

            val intent = Intent(context, ExternalPaymentFlowActivityFragment::class.java)
            intent.putExtra(KEY_SERVICE_ID, serviceID)
            intent.putExtra(KEY_PAYMENT_BREAKDOWN, paymentSummaryObject)
            mTokenAvailableListener = listener

            return intent
        }
    }

    // Get Intent arguments from parent
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        mServiceID = activity?.intent?.getStringExtra(KEY_SERVICE_ID)

        // The cast runs only when the extra exists, so mPaymentSummaryObject stays null otherwise;
        // a null summary makes initiateGooglePayment a no-op.
        if (activity?.intent?.hasExtra(KEY_PAYMENT_BREAKDOWN) == true) {
            mPaymentSummaryObject = activity?.intent?.getSerializableExtra(KEY_PAYMENT_BREAKDOWN) as PaymentSummaryObject?
        }

        setContentView(R.layout.wallet_activity_external_payment_flow)

        // Layout
        view?.let {
            // These lateinit fields are read by setupViews and setupPaymentUI. If view were null
            // here, those later reads would throw.
            mParentContainer = it.findViewById(R.id.wallet_external_payment_container)
            mLabelContainer = it.findViewById(R.id.wallet_external_payment_cancel_layout)
            mCancelButton = it.findViewById(R.id.wallet_external_payment_cancel_view)
            mRecyclerView = it.findViewById(R.id.wallet_external_payment_list_view)
            mSponsorImageView = it.findViewById(R.id.wallet_external_payment_sponsor_view)
            mContinueButton = it.findViewById(R.id.wallet_external_payment_continue_button)
            mAddPaymentLayout = it.findViewById(R.id.wallet_external_payment_add_layout)

            // Google Pay
            mGooglePayContainer = it.findViewById(R.id.wallet_external_payment_google_pay_container)
            // The button and extra message are looked up inside the Google Pay container, which
            // onInitializationComplete shows or hides as a whole.
            mGooglePayButton = mGooglePayContainer.findViewById(R.id.wallet_external_payment_google_pay_button)
            mGooglePayExtraMessage = mGooglePayContainer.findViewById(R.id.wallet_google_pay_extra_message)
        }

        // fetchData only launches a coroutine and returns, so the removal listener below is
        // assigned before the fetched data is bound to the adapter.
        fetchData()
        setOnItemRemovedListener()
    }        

    private fun fetchData(){
        launch(mExceptionHandler) {
            showSpinner()

            // Both requests start before either is awaited, so they run at the same time and the
            // wait is about as long as the slower one.
            val cardsDataDeferred = async(Dispatchers.IO) {
                WalletRequestUtil.getPaymentMethods(mServiceID)
            }

            val configDataDeferred = async(Dispatchers.IO) {
                WalletRequestUtil.getConfigurationData(mServiceID)
            }

            // An APIError result shows a dialog and leaves the previous data in place, which is
            // the initial empty list on first load. A null result is skipped silently; anything
            // else is treated as PaymentMethods.
            cardsDataDeferred.await()?.let { paymentMethods ->
                if (paymentMethods is APIError) return@let showGenericDialog(context, paymentMethods.mTitle, paymentMethods.mMessage, null)
                paymentMethods as PaymentMethods
                mPaymentMethodData = paymentMethods
                mPaymentMethods = paymentMethods.paymentMethods?.toMutableList()                
            }

            // Same handling for configuration. On error or null, mConfiguration stays null, which
            // hides the sponsor image and finds no Google Pay tender.
            configDataDeferred.await()?.let { configuration ->
                if (configuration is APIError) return@let showGenericDialog(context, configuration.mTitle, configuration.mMessage, null)
                configuration as Configuration
                mConfiguration = configuration
            }

            // Update the UI with the fetched data
            setupViews()
            // Runs after setupViews and even when either request failed, so Google Pay discovery
            // uses whatever configuration was stored.
            setupGooglePay()
        }
    }

    // Setup UI
    internal fun setupViews(){
        hideSpinner()

        // Style actionable views
        val drawable = mContinueButton.background.current as GradientDrawable
        val primaryTextColor = WalletSDKManager.getInstance().primaryTextColor
        mContinueButton.setTextColor(primaryTextColor)
        val primaryColor = WalletSDKManager.getInstance().primaryColor
        drawable?.setColor(primaryColor)
        // Set the border to use the same color as the background
        drawable?.setStroke(1, primaryColor)

        setupSponsorImage()
        setupPaymentUI()
        
        // Listeners
        mCancelButton.setOnClickListener {
            activity?.finish()
        }

        mAddPaymentLayout.setOnClickListener(AddPaymentClickListener(this))

        mContinueButton.setOnClickListener {
            onContinueButtonClick()
        }

        mGooglePayButton.setOnClickListener {
            Log.d("ExternalPaymentFlow", "Initiate Google pay")
            initiateGooglePayment()
        }
    }    

    /**
     * Only results with RC_GOOGLE_PAY are forwarded to the processor, which reports back through
     * onPaymentMethodCreated or onPaymentError; every result still reaches super.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            GooglePayPaymentProcessor.RC_GOOGLE_PAY -> {
                mPaymentProcessor?.handleGoogleActivityResult(resultCode, data)
            }
        }

        super.onActivityResult(requestCode, resultCode, data)
    }

    // Setup Google Pay integration
    internal fun setupGooglePay() {
        // Walks options, then gateways, then tender types. The null check makes the first
        // GOOGLEPAY match win: if two options both offer it, the first option's first matching
        // gateway is used, and later calls keep the existing object.
        for (paymentOption in mConfiguration?.paymentOptions.orEmpty()) {
            for (gateway in paymentOption.paymentGateways.orEmpty()) {
                for (tenderType in gateway.tenderTypes.orEmpty()) {
                    if (mGooglePayObject == null && tenderType.type == TenderType.GOOGLEPAY.name) {
                        // Create the payment method object
                        mGooglePayObject = PaymentMethod()
                        // The backend service type falls back to an empty string when the option
                        // has no backend service.
                        mGooglePayObject?.backendService = paymentOption.backendService?.type.orEmpty()
                        mGooglePayObject?.paymentGateway = gateway.type
                        mGooglePayObject?.tenderType = tenderType
                    }
                }

            }
        }

        // Initialization starts only if a GOOGLEPAY tender was found. Otherwise
        // onInitializationComplete is not reached from here, and the container keeps its layout
        // visibility.
        mGooglePayObject?.let { googlePayObject ->
            launch(mExceptionHandler) {
                showSpinner()

                val deferred = async(Dispatchers.IO) {                    
                    // Runs on the IO dispatcher with this fragment as the listener. The !! throws
                    // if mPaymentProcessor has been set to null.
                    initializeGooglePay(
                        googlePayObject, mPaymentProcessor!!, this@ExternalPaymentFlowActivityFragment
                    )
                }

                // A non-null result replaces the processor, while null keeps the existing one.
                deferred.await()?.let { processor ->
                    mPaymentProcessor = processor
                }
                hideSpinner()
            }
        }
    }

    /**
     * Called on first load and after every delete attempt, so it rebuilds the layout manager,
     * re-sets the data and reattaches the adapter each time.
     */
    internal fun setupPaymentUI(){
        hideSpinner()

        // Create layout for recycler view
        val linearLayoutManager = LinearLayoutManager(context)
        mRecyclerView.isNestedScrollingEnabled = false
        mRecyclerView.layoutManager = linearLayoutManager
        mPaymentMethodAdapter.setOnItemRemovedListener(mItemRemovedListener)
        // Initialize adapter and insert data
        mPaymentMethodAdapter.setData(mPaymentMethods)
        // The selection cap is applied only when the response's metadata provides maxCardsAllowed.
        mPaymentMethodData?.metaData?.maxCardsAllowed?.let { mPaymentMethodAdapter.setMaxSelection(it) }

        // Bind the adapter to the RecyclerView
        mRecyclerView.adapter = mPaymentMethodAdapter
    }

    /**
     * Unlike setupPaymentUI, this only swaps the data. A null or empty refreshed list is skipped,
     * so the previous rows stay on screen.
     */
    private fun refreshPaymentUI(){
        hideSpinner()

        if(mPaymentMethods != null && mPaymentMethods!!.isNotEmpty()){
            mPaymentMethodAdapter.setData(mPaymentMethods)
        }
    }

    private fun setupSponsorImage(){
        // Only the first payment option's backend metadata is consulted for the sponsor image; a
        // null or empty URL hides the view.
        val imageUrl = mConfiguration?.paymentOptions?.getOrNull(0)?.backendService?.metaData?.sponsorImageUrl
        if (!imageUrl.isNullOrEmpty()) {
            ImageLoader.getInstance().loadImageFromUrl(
                mSponsorImageView.context,
                imageUrl.trim(),
                mSponsorImageView
            )

            showView(mSponsorImageView)
        } else {
            hideView(mSponsorImageView)
        }
    }

    // Check if the user is eligible for continuing
    private fun onContinueButtonClick(){
        // With no fetched payment-method data, Continue does nothing.
        mPaymentMethodData?.let {
            showCardsNotSelectedPopup(it.authorization)
        }
    }

    // Alert user if no cards are selected
    private fun showCardsNotSelectedPopup(authorization: String?){

        // A method is eligible when active and its tender type matches OPENLOOP, PAYPAL, VENMO or
        // VIRTUAL_CASH, ignoring case. For example, an active "virtual_cash" counts, while an
        // inactive OPENLOOP or an active GOOGLEPAY does not.
        var eligibleCardsList: List<PaymentMethod> = mutableListOf()
        mPaymentMethods?.filter {
            it.isActive && it.tenderType?.type?.let { type ->
                listOf(
                    TenderType.OPENLOOP.name,
                    TenderType.PAYPAL.name,
                    TenderType.VENMO.name,
                    TenderType.VIRTUAL_CASH.name
                ).any { tender -> type.equals(tender, true) }
            } == true
        }?.toMutableList().also { filteredList ->
            eligibleCardsList = filteredList ?: mutableListOf()
        }

        // STATE saves the current selection and closes. If nothing eligible is active, the user
        // must confirm first, and confirming still saves.
        if(authorization == PaymentMethodAuthorization.STATE.name){
            if(!mPaymentMethods.isNullOrEmpty()){
                if(eligibleCardsList.isEmpty()){
                    // Show confirmation dialog to confirm that no cards are selected
                    showConfirmationDialog(
                        context,
                        getString(R.string.wallet_no_payment_method_selected_dialog_title),
                        getString(R.string.wallet_no_payment_method_selected_dialog_description),
                        null,
                        Runnable {
                            updatePaymentMethodList()
                        }
                    )
                } else {
                    updatePaymentMethodList()
                }
            } else {
                // With no payment methods at all, the screen closes without saving.
                activity?.finish()
            }
        } else if (authorization == PaymentMethodAuthorization.TOKEN.name){
            if(!mPaymentMethods.isNullOrEmpty()){
                if(eligibleCardsList.isEmpty()){
                    // Show confirmation dialog to confirm that no cards are selected
                    showConfirmationDialog(
                        context,
                        getString(R.string.wallet_no_payment_method_selected_dialog_title),
                        getString(R.string.wallet_no_payment_method_selected_dialog_description),
                        null,
                        Runnable {
                            activity?.finish()
                        }
                    )
                } else {
                    fetchTransactionToken()
                }
            } else {
                activity?.finish()
            }
        }
    }

    // Listener for removed payment methods
    private fun setOnItemRemovedListener(){
        // Only user-added methods are deleted; clicks on any other item are ignored here.
        mItemRemovedListener = object : OnItemClickListener<PaymentMethod> {
            override fun onItemClick(item: PaymentMethod) {
                if (item.isUserAdded){
                    deletePaymentMethod(item)
                }
            }
        }
    }

    // Delete Payment Method
    internal fun deletePaymentMethod(deletedPaymentMethod: PaymentMethod) {
        launch(mExceptionHandler) {
            showSpinner()

            // For example, backendService "svc" and id "42" give the path "svc/card/42".
            val cardPath = deletedPaymentMethod.backendService + "/card/" + deletedPaymentMethod.id
            // A ResponseBody result counts as success, and any other non-null result is treated as
            // an APIError. A null result skips the whole block, including the UI rebuild.
            WalletRequestUtil.deletePaymentMethod(mServiceID, cardPath)?.let { paymentMethodResult ->
                when (paymentMethodResult) {
                    is ResponseBody -> {
                        // Remove item from list
                        Log.d("ExternalPaymentFlow", "Payment Method deleted")
                        // Removal relies on PaymentMethod equality. The list is then rebound by
                        // the setupPaymentUI call below.
                        mPaymentMethods?.remove(deletedPaymentMethod)
                    }
                    else -> {
                        paymentMethodResult as APIError
                        hideSpinner()
                        Log.d("ExternalPaymentFlow", "Error deleting Payment Method")
                        showGenericDialog(
                            context,
                            paymentMethodResult.mTitle,
                            paymentMethodResult.mMessage,
                            null
                        )
                    }
                }

                // Runs after both success and failure, rebinding the adapter and hiding the
                // spinner.
                setupPaymentUI()
            }
        }
    }

    // Calculate the balance available in active stored value
    private fun calculateAuthorizedAmount(){
        // Calculate remaining balance with stored value
        val storedFundedList = mPaymentMethods?.filter{
            // Only active VIRTUAL_CASH methods count as stored value, matched ignoring case.
            it.isActive && it.tenderType?.type?.let { type ->
                type.equals(TenderType.VIRTUAL_CASH.name, true)
            } == true
        }?.toMutableList() ?: mutableListOf()
        if(storedFundedList.isNotEmpty()){
            // This is to add up all available stored value
            for (paymentMethod in storedFundedList){
                // Methods with no balance are skipped. For example, active balances of 5.00 and
                // 3.50, starting from zero, leave mNetBalance at 8.50.
                paymentMethod.tenderType?.metaData?.balance?.let {
                    mNetBalance = mNetBalance.add(it)
                }

                // The currency of the last stored-value method in the list wins.
                mCurrencyCode = paymentMethod.currencyCode
            }
        }

        Log.d("ExternalPaymentFlow", "Virtual Cash value balance: $mNetBalance")
    }

    // Check if sufficient funds to cover payment are available > authorize stored funds
    private fun initiateGooglePayment(){
        // Requires both a total amount and a discovered Google Pay method. The host must be an
        // AppCompatActivity, or the method returns without paying.
        mPaymentSummaryObject?.totalAmount?.let { totalAmount ->
            mGooglePayObject?.let {
                val activity = activity as? AppCompatActivity ?: return

                calculateAuthorizedAmount()

                // Active real-time payment methods
                val realTimeList = mPaymentMethods?.filter{
                    it.isActive && it.tenderType?.type?.let { type ->
                        listOf(
                            TenderType.OPENLOOP.name,
                            TenderType.PAYPAL.name,
                            TenderType.VENMO.name
                        ).any { tender -> type.equals(tender, true) }
                    } == true
                }?.toMutableList() ?: mutableListOf()

                // Any active real-time method means Google Pay is asked for the full total and the
                // extra message is hidden.
                if(realTimeList.isNotEmpty()){
                    hideView(mGooglePayExtraMessage)
                    mPaymentProcessor?.requestPayment(activity, totalAmount)
                } else {
                    // Without real-time methods, stored value covers part of the payment. For
                    // example, a total of 20.00 and a balance of 8.50 show the message with 8.50
                    // formatted and request 11.50. A balance of 25.00 requests the full 20.00 with
                    // the message hidden.
                    if(mNetBalance < totalAmount){
                        showView(mGooglePayExtraMessage)
                        val message = getString(R.string.wallet_google_pay_extra_message)
                        val formattedAmount = String.format(message, formatAmount(mNetBalance, mCurrencyCode))
                        mGooglePayExtraMessage.text = formattedAmount
                        mPaymentProcessor?.requestPayment(activity, totalAmount.subtract(mNetBalance))
                    } else {
                        hideView(mGooglePayExtraMessage)
                        mPaymentProcessor?.requestPayment(activity, totalAmount)
                    }
                }
            }
        }
    }

    // Get Payment Methods
    internal fun getPaymentMethodList(){
        // The polling path: it replaces both payment-method fields, refreshes the adapter, and
        // schedules another fetch whenever the response asks for a refresh.
        launch(mExceptionHandler) {
            showSpinner()

            WalletRequestUtil.getPaymentMethods(mServiceID)?.let { paymentMethodResult ->
                when (paymentMethodResult) {
                    is PaymentMethods -> {
                        mPaymentMethodData = paymentMethodResult
                        mPaymentMethods = paymentMethodResult.paymentMethods?.toMutableList()

                        refreshPaymentUI()

                        // Each response that still requires a refresh schedules the next call, so
                        // polling continues until a response stops asking or onDestroy clears the
                        // handler.
                        if(paymentMethodResult.requiresRefresh){
                            refreshPaymentMethodList(paymentMethodResult.refreshFrequency)
                        }
                    }
                    else -> {
                        paymentMethodResult as APIError
                        hideSpinner()
                        Log.d("ExternalPaymentFlow", "Error getting Payment Methods")
                        showGenericDialog(
                            context,
                            paymentMethodResult.mTitle,
                            paymentMethodResult.mMessage,
                            null
                        )
                    }
                }
            }
        }
    }

    // Refresh payment methods
    internal fun refreshPaymentMethodList(frequency: Long?){
        // A null frequency schedules nothing. Otherwise the value is a delay in milliseconds for
        // mHandler.postDelayed.
        frequency?.let {
            mHandler?.postDelayed(Runnable {
                Log.d("ExternalPaymentFlow", "Payment Methods refresh: $frequency")
                getPaymentMethodList()
            }, frequency)
        }
    }

    // Update Payment Method selection state when continue button is clicked
    private fun updatePaymentMethodList(){
        launch(mExceptionHandler) {
            showSpinner()

            // Sends the whole list with its current active states; a PaymentMethods reply counts
            // as success and closes the screen.
            WalletRequestUtil.updatePaymentMethods(
                mServiceID,
                mPaymentMethods
            )?.let { paymentMethodResult ->
                when (paymentMethodResult) {
                    is PaymentMethods -> {
                        hideSpinner()
                        Log.d("ExternalPaymentFlow", "Update Payment Methods")
                        activity?.finish()
                    }
                    else -> {
                        paymentMethodResult as APIError
                        hideSpinner()
                        Log.d("ExternalPaymentFlow", "Error updating Payment Methods")
                        showGenericDialog(
                            context,
                            paymentMethodResult.mTitle,
                            paymentMethodResult.mMessage,
                            null
                        )
                    }
                }
            }
        }
    }

    // Returns a token to the invoking application so checkout can complete
    private fun fetchTransactionToken(){
        launch(mExceptionHandler) {
            showSpinner()

            // Prepare input parameters
            val paymentMethodList = ArrayList<PaymentMethod>()
            // Modifiers are sent whether or not they are active, together with every active
            // method.
            val modifiersList = mPaymentMethods?.filter { it.type == PaymentMethodType.MODIFIER.name }
            val activePayments = mPaymentMethods?.filter {
                it.isActive
            }
            if(modifiersList != null){
                Log.d("ExternalPaymentFlow", "Add modifiers")
                paymentMethodList.addAll(modifiersList)
            }

            if(activePayments != null){
                Log.d("ExternalPaymentFlow", "Add active cards")
                paymentMethodList.addAll(activePayments)                
            }

            // Converting to a HashSet drops items that are both a modifier and active. For
            // example, an active modifier M and a card C give [M, M, C], which becomes {M, C}.
            // List order is not kept.
            Log.d("ExternalPaymentFlow", "Send active payment list: ${paymentMethodList.toHashSet().size}")

            WalletRequestUtil.getTransactionToken(
                mServiceID,
                mPaymentSummaryObject?.totalAmount,
                paymentMethodList.toHashSet().toMutableList()
            )?.let { result ->
                when (result) {
                    is String -> {
                        hideSpinner()
                        Log.d("ExternalPaymentFlow", "Fetch Transaction Token")
                        // The token goes to the listener captured in buildIntent before the screen
                        // closes.
                        mTokenAvailableListener?.onActionComplete(result)
                        activity?.finish()
                    }
                    else -> {
                        result as APIError
                        hideSpinner()
                        Log.d("ExternalPaymentFlow", "Error fetching transaction token")
                        showGenericDialog(
                            context,
                            result.mTitle,
                            result.mMessage,
                            null
                        )
                    }
                }
            }
        }
    }

    // Returns a token to the invoking application so checkout can complete
    private fun fetchGooglePayTransactionToken(googlePayMethod: PaymentMethod){
        launch(mExceptionHandler) {
            showSpinner()

            Log.d("ExternalPaymentFlow", "Google Pay transaction token flow")

            // Prepare input parameters
            val paymentMethodList = ArrayList<PaymentMethod>()
            val modifiersList = mPaymentMethods?.filter { it.type == PaymentMethodType.MODIFIER.name }
            // Stored-value and real-time methods are split here with the same tender-type tests
            // used in initiateGooglePayment.
            val activeStoredPaymentsList = mPaymentMethods?.filter {
                it.isActive && it.tenderType?.type?.let { type ->
                    type.equals(TenderType.VIRTUAL_CASH.name, true)
                } == true
            }
            val activeRealTimePaymentsList = mPaymentMethods?.filter {
                it.isActive && it.tenderType?.type?.let { type ->
                    listOf(
                        TenderType.OPENLOOP.name,
                        TenderType.PAYPAL.name,
                        TenderType.VENMO.name
                    ).any { tender -> type.equals(tender, true) }
                } == true
            }

            if(modifiersList != null){
                Log.d("ExternalPaymentFlow", "Add modifiers")
                paymentMethodList.addAll(modifiersList)
            }

            if(!activeStoredPaymentsList.isNullOrEmpty()){
                // Calculate available balance first
                for (paymentMethod in activeStoredPaymentsList){
                    // Each active stored-value balance is added onto mNetBalance, skipping null
                    // balances.
                    paymentMethod.tenderType?.metaData?.balance?.let {
                        mNetBalance = mNetBalance.add(it)
                    }
                }
            }

            // Add stored value only if there is no live payment method and the balance is below the amount to be paid
            if((activeRealTimePaymentsList == null || activeRealTimePaymentsList.isEmpty()) &&
                mNetBalance.compareTo(mPaymentSummaryObject?.totalAmount) < 0){
                // Stored value is included only with no active real-time method and a balance
                // below the total. For example, 8.50 against 20.00 adds the stored-value methods,
                // while 25.00 leaves only the modifiers and the Google Pay method.
                if(activeStoredPaymentsList != null){
                    Log.d("ExternalPaymentFlow", "Apply active stored value")
                    paymentMethodList.addAll(activeStoredPaymentsList)
                }
            }

            // The Google Pay method from the processor is always part of this request.
            paymentMethodList.add(googlePayMethod)

            Log.d("ExternalPaymentFlow", "Send active payment list: ${paymentMethodList.toHashSet().size}")

            WalletRequestUtil.getTransactionToken(
                mServiceID,
                mPaymentSummaryObject?.totalAmount,
                paymentMethodList.toHashSet().toMutableList()
            )?.let { result ->
                when (result) {
                    is String -> {
                        hideSpinner()
                        Log.d("ExternalPaymentFlow", "Google Pay: Fetch Transaction Token")
                        mTokenAvailableListener?.onActionComplete(result)
                        activity?.finish()
                    }
                    else -> {
                        result as APIError
                        hideSpinner()
                        Log.d("ExternalPaymentFlow", "Error fetching transaction token")
                        showGenericDialog(
                            context,
                            result.mTitle,
                            result.mMessage,
                            null
                        )
                    }
                }
            }
        }
    }

    // Show the Google Pay option only when initialization succeeds
    override fun onInitializationComplete(
        paymentMethod: PaymentMethod?,
        success: Boolean,
        errorMessage: String?
    ) {
        // Only the success flag decides visibility; the payment method and error message passed in
        // are not used.
        if (success) {
            showView(mGooglePayContainer)
        } else {
            // Google Pay is not available
            hideView(mGooglePayContainer)
        }
    }

    /**
     * A null payment method is ignored; otherwise a Google Pay token request starts.
     */
    override fun onPaymentMethodCreated(paymentMethod: PaymentMethod?) {
        paymentMethod?.let {
            fetchGooglePayTransactionToken(paymentMethod)
        }
    }

    override fun onPaymentError(errorMessage: String?) {
        // Posts to the UI thread because it touches views. A null message only hides the extra
        // text, with no dialog.
        activity?.runOnUiThread {
            hideView(mGooglePayExtraMessage)
            errorMessage?.let {
                showGenericDialog(
                    context,
                    "Error",
                    errorMessage,
                    null
                )
            }
        }
    }

    override fun getAnalyticsPageInstance(): WalletPage {
        return SelectPaymentMethodPage()
    }

    override fun onPause() {
        super.onPause()

    }

    override fun onResume() {
        super.onResume()
        // Reset the stored value balance
        mNetBalance = BigDecimal.ZERO
    }

    override fun onStop() {
        super.onStop()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Passing null removes every pending callback, which stops the payment-method polling
        // started by refreshPaymentMethodList.
        mHandler?.removeCallbacksAndMessages(null)
    }    
}
