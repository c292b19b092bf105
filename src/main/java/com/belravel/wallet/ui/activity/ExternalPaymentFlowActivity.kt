/*
 * Shows the user's stored payment methods for a checkout, lets them add, delete and toggle them,
 * and turns the chosen set into either a saved selection or a transaction token. onCreate reads
 * the service ID and payment breakdown from the intent, loads configuration and payment methods in
 * parallel, derives a Google Pay method from the configuration and hands it to the Google Pay
 * processor, then fills the list. The continue button branches on the authorization value: STATE
 * saves the list, TOKEN requests a token and passes it to the listener that buildIntent stored.
 * Google Pay results come back through the PaymentMethodListener callbacks and end in a token
 * request too. Coroutines and pending refresh posts are tied to the activity and stopped in
 * onDestroy.
 */
package com.belravel.wallet.ui.activity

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
import com.belravel.wallet.core.data.googlepay.PaymentSummaryObject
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

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import okhttp3.ResponseBody

private const val TAG = "ExternalPaymentFlow"

/**
 * ExternalPaymentFlowActivity is a Activity class that handles the payment management flow and fetches the transaction
 * token. This class also consumes the payment SDK to handle the integration of payment mechanisms.
 *
 * @constructor Create empty External payment flow activity
 * @see [WalletBaseActivity]
 */
class ExternalPaymentFlowActivity : WalletBaseActivity(), PaymentMethodListener, CoroutineScope {

    /**
     * Backs coroutineContext, so every launch in this class runs on the main dispatcher under one
     * job, and cancel() in onDestroy stops them all together.
     */
    private val mainScope: CoroutineScope = MainScope()

    /**
     * Coroutine context of the main scope.
     * @return CoroutineContext
     */
    override val coroutineContext: CoroutineContext
        get() = mainScope.coroutineContext

    /**
     * Built from the first GOOGLEPAY tender found in the configuration. It stays null when there
     * is none, and then neither the processor setup nor the Google Pay tap does anything.
     */
    private var mGooglePayObject: PaymentMethod? = null

    private lateinit var mParentContainer                    : ViewGroup
    private lateinit var mLabelContainer                     : ViewGroup
    private lateinit var mCancelButton                       : View
    private lateinit var mRecyclerView                       : RecyclerView
    private lateinit var mSponsorImageView                   : ImageView
    private lateinit var mContinueButton                     : TextView
    private lateinit var mAddPaymentLayout                   : ViewGroup
    private lateinit var mGooglePayContainer                 : ViewGroup
    private lateinit var mGooglePayButton                    : ViewGroup
    private lateinit var mGooglePayExtraMessage              : TextView

    /**
     * Internal so AddPaymentMethodClickListener can forward it; every WalletRequestUtil call in
     * this class is made with this service ID.
     */
    internal var mServiceID: String? = null
    /**
     * Its totalAmount is the amount charged through Google Pay and the amount sent with each token
     * request; with no breakdown, a Google Pay tap does nothing.
     */
    private var mPaymentSummaryObject : PaymentSummaryObject? = null

    private var mPaymentMethodAdapter: ExternalPaymentFlowAdapter = ExternalPaymentFlowAdapter()
    /**
     * Assigned by setOnItemRemovedListener in onCreate and handed to the adapter each time
     * setupPaymentUI runs.
     */
    private var mItemRemovedListener: OnItemClickListener<PaymentMethod>? = null

    /**
     * Working list shown by the adapter. A fetch replaces it entirely, a delete removes from it,
     * and its isActive flags decide what counts as selected and what is sent for a token. It
     * becomes null when a response carries no list.
     */
    private var mPaymentMethods: MutableList<PaymentMethod>? = mutableListOf()
    /**
     * Last full payment-methods response; its authorization drives the continue button and its
     * maxCardsAllowed caps the adapter's selection.
     */
    private var mPaymentMethodData : PaymentMethods? = null

    /**
     * Internal so AddPaymentMethodClickListener can pass it to AddPaymentMethodActivity.
     */
    internal var mConfiguration     : Configuration? = null
    private var mPaymentProcessor  : GooglePayPaymentProcessor? = GooglePayPaymentProcessor.getInstance()

    /**
     * Sum of active virtual cash balances, used to split a Google Pay charge. Sums are added onto
     * the current value; onResume sets it back to zero.
     */
    private var mNetBalance      : BigDecimal = BigDecimal.ZERO
    /**
     * Currency used to format the balance in the Google Pay message; each virtual cash method
     * scanned by calculateAuthorizedAmount overwrites it.
     */
    private var mCurrencyCode: String? = "USD"

    /**
     * This method is overridden to implement custom onCreate method.
     *
     * @param savedInstanceState Bundle
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        //Retrieve data
        mServiceID = intent.getStringExtra(KEY_SERVICE_ID)
        // The nullable cast keeps a breakdown extra stored as null from failing the cast;
        // buildIntent always writes this key, even for a null object.
        if (intent.hasExtra(KEY_PAYMENT_BREAKDOWN)){
            mPaymentSummaryObject = intent.getSerializableExtra(KEY_PAYMENT_BREAKDOWN) as PaymentSummaryObject?
        }

        // The layout has to be in place before the findViewById calls below, which fill the
        // lateinit views that setupViews and the callbacks use.
        setContentView(R.layout.wallet_activity_external_payment_flow)

        mParentContainer        = findViewById(R.id.wallet_external_payment_container)
        mLabelContainer         = findViewById(R.id.wallet_external_payment_cancel_layout)
        mCancelButton           = findViewById(R.id.wallet_external_payment_cancel_view)
        mRecyclerView           = findViewById(R.id.wallet_external_payment_list_view)
        mSponsorImageView       = findViewById(R.id.wallet_external_payment_sponsor_view)
        mContinueButton         = findViewById(R.id.wallet_external_payment_continue_button)
        mAddPaymentLayout       = findViewById(R.id.wallet_external_payment_add_layout)
        mGooglePayContainer     = findViewById(R.id.wallet_external_payment_google_pay_container)
        // The button and the message are looked up inside the Google Pay container, which
        // onInitializationComplete shows or hides as a whole.
        mGooglePayButton        = mGooglePayContainer.findViewById(R.id.wallet_external_payment_google_pay_button)
        mGooglePayExtraMessage  = mGooglePayContainer.findViewById(R.id.wallet_google_pay_extra_message)

        fetchData()
        // Runs after fetchData launches, but the launched body is dispatched to the main thread
        // later, so the listener is set before setupPaymentUI reads it.
        setOnItemRemovedListener()
        WalletAnalyticsManager.trackPageView(getAnalyticsPageInstance())
    }

    companion object{

        /**
         * Private key that buildIntent writes the breakdown under and onCreate reads it from.
         */
        private const val KEY_PAYMENT_BREAKDOWN = "PAYMENT_BREAKDOWN"

        /**
         * Lives in the companion, so it is shared by all instances and each buildIntent call
         * replaces the previous one. It receives the token just before the activity finishes.
         */
        private var mTokenAvailableListener: OnActionCompleteListener<String>? = null

        /**
         * This method is used to build an intent to launch ExternalPaymentFlowActivity.
         *
         * @param context [Context]
         * @param paymentSummaryObject PaymentSummaryObject
         * @param listener OnActionCompleteListener
         * @return Intent
         */
        fun buildIntent(context: Context?, serviceID: String?, paymentSummaryObject: PaymentSummaryObject?,
                        listener: OnActionCompleteListener<String>?): Intent {
            val intent = Intent(context, ExternalPaymentFlowActivity::class.java)
            // This key must match the one that onCreate reads.
            intent.putExtra(KEY_SERVICE_ID, serviceID)
            // onCreate reads the object back with getSerializableExtra.
            intent.putExtra(KEY_PAYMENT_BREAKDOWN, paymentSummaryObject)
            // The listener is not put in the intent; it is kept here for the next instance to use.
            mTokenAvailableListener = listener
            return intent
        }
    }

    /**
     * Fetch data block to fetch payment methods and Google pay required details to setup the UI.
     * This method launches a coroutine to fetch the data.
     */
    private fun fetchData(){
        // The configuration and the payment methods load together; Google Pay is looked up once
        // the configuration is there, and setupViews runs after both.
        launch(mExceptionHandler){
            fetchConfigAndCards()
        }
    }

    /**
     * coroutineScope waits for both async children, and an exception in either cancels the other
     * and propagates to the launch in fetchData. Each result is null, the expected data type, or
     * an APIError; a null result leaves the matching field as it was.
     */
    private suspend fun fetchConfigAndCards() {
        coroutineScope {
            showSpinner()
        
            val configDataDeferred = async { WalletRequestUtil.getConfigurationData(mServiceID) }
            val cardsDataDeferred = async { WalletRequestUtil.getPaymentMethods(mServiceID) }
        
            // Both requests are already running, so awaiting the configuration first does not make
            // the payment-methods call wait to start.
            val configData = configDataDeferred.await()
            val cardsData = cardsDataDeferred.await()
        
            // Holds only the last failure. If both calls fail, the payment-methods error
            // overwrites the configuration error and only that one is shown.
            var error: APIError? = null
        
            if (configData != null) {
                if (configData is Configuration) {
                    mConfiguration = configData
                    // Must follow the assignment above, since setupGooglePay scans mConfiguration
                    // for a Google Pay tender.
                    setupGooglePay()
                } else {
                    error = configData as APIError
                }
            }
        
            if (cardsData != null) {
                if (cardsData is PaymentMethods) {
                    mPaymentMethodData = cardsData
                    // toMutableList makes a new list, so deletes change only this activity's copy.
                    mPaymentMethods = cardsData.paymentMethods?.toMutableList()
                
                    if (cardsData.requiresRefresh == true) {
                        // Starts the periodic reload; every successful reload that still asks for
                        // a refresh schedules the next one.
                        refreshPaymentMethodList(cardsData.refreshFrequency)
                    }
                } else {
                    error = cardsData as APIError
                }

            }
        
            // An error shows a dialog, but setupViews still runs below with whatever data did
            // arrive.
            if (error != null) {
                hideSpinner()
                showGenericDialog(this@ExternalPaymentFlowActivity, error.mTitle, error.mMessage, null)
            }
        
            setupViews()
        }
    
    }

    /**
     * Registers this activity as the PaymentMethodListener before initialize, so callbacks from
     * the processor reach onInitializationComplete and the other listener methods here.
     */
    private suspend fun setupGooglePayProcessor(method: PaymentMethod) {
            mPaymentProcessor?.let { processor ->
                processor.setPaymentMethodListener(this)
                processor.initialize(mServiceID, method, this)
            }
    }

    /**
     * This method initializes and sets up the UI of this activity.
     */
    fun setupViews(){
        // Click handlers are attached only in this method, so taps on these views before the first
        // load finishes do nothing.
        hideSpinner()

        //Set theme colors of CTA button
        val drawable = mContinueButton.background.current as GradientDrawable
        // Both colour blocks are skipped when the SDK manager has no instance, leaving the
        // layout's colours.
        WalletSDKManager.getInstance()?.let {
            val primaryTextColor = it.primaryTextColor
            mContinueButton.setTextColor(primaryTextColor)
        }
        WalletSDKManager.getInstance()?.let {
            val primaryColor = it.primaryColor
            drawable.setColor(primaryColor)
            // A 1 px stroke in the fill colour keeps the border the same colour as the button.
            drawable.setStroke(1, primaryColor)
        }

        setupSponsorImage()
        setupPaymentUI()

        mCancelButton.setOnClickListener { finish() }
        mAddPaymentLayout.setOnClickListener (AddPaymentMethodClickListener(this@ExternalPaymentFlowActivity))
        mContinueButton.setOnClickListener { onContinueButtonClick() }
        mGooglePayButton.setOnClickListener{
            Log.d(TAG, "Initiate Google pay")
            initiateGooglePayment()
        }
    }

    /**
     * This method is overridden to handle the result for Google pay payment operations.
     *
     * @param requestCode Int
     * @param resultCode Int
     * @param data Intent
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only Google Pay results are handed on; the processor turns them into the
        // PaymentMethodListener callbacks.
        if (requestCode == GooglePayPaymentProcessor.RC_GOOGLE_PAY) {
            mPaymentProcessor?.handleGoogleActivityResult(resultCode, data)
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * This method is used for setting up Google pay and determining the Gateway support.
     * This method launches a coroutine.
     */
    fun setupGooglePay() {
        // Walks backend services, then gateways, then tender types. Only the first GOOGLEPAY
        // tender is used because mGooglePayObject is non-null after it; for example, two gateways
        // that both offer Google Pay give a method bound to the first gateway.
        mConfiguration?.let {
            for (backendService in it.paymentOptions.orEmpty()) {
                for (paymentGateway in backendService.paymentGateways.orEmpty()) {
                    for (tenderType in paymentGateway.tenderTypes.orEmpty()) {
                        if (mGooglePayObject == null && tenderType.type == TenderType.GOOGLEPAY.name) {
                            mGooglePayObject = PaymentMethod()
                            // The backend service type becomes empty when the service entry has no
                            // type.
                            mGooglePayObject?.backendService = backendService.backendService?.type ?: ""
                            mGooglePayObject?.paymentGateway = paymentGateway.type
                            mGooglePayObject?.tenderType = tenderType
                        }
                    }
                }
            }
        }
        mGooglePayObject?.let {
            // Processor setup runs on Dispatchers.IO inside a coroutine of this activity, so it is
            // cancelled with the others in onDestroy.
            launch(mExceptionHandler){
                withContext(Dispatchers.IO){
                    setupGooglePayProcessor(it)
                }
            }
        }
    }

    /**
     * This method is used to prepare the recycler view for displaying payment methods to be selected by user.
     */
    fun setupPaymentUI(){
        // Called on first load, after every delete attempt and when a delete is dismissed; each
        // call replaces the layout manager and reattaches the adapter.
        hideSpinner()

        // Recycler view
        mRecyclerView.isNestedScrollingEnabled = false
        mRecyclerView.layoutManager = LinearLayoutManager(this)
        mPaymentMethodAdapter.setOnItemRemovedListener(mItemRemovedListener)
        mPaymentMethodAdapter.setData(mPaymentMethods)
        // The selection limit is set only when the response carries maxCardsAllowed; otherwise the
        // adapter keeps its earlier setting.
        mPaymentMethodData?.metaData?.maxCardsAllowed?.let {
            mPaymentMethodAdapter.setMaxSelection(it)
        }

        mRecyclerView.adapter = mPaymentMethodAdapter

    }

    /**
     * This method is used for refreshing the list of payment methods and the UI.
     */
    private fun refreshPaymentUI(){
        // Unlike setupPaymentUI this only swaps the adapter data, and it keeps the old rows when
        // the new list is null or empty.
        hideSpinner()
        if(!mPaymentMethods.isNullOrEmpty()){
            mPaymentMethodAdapter.setData(mPaymentMethods)
        }
    }

    private fun setupSponsorImage(){
        // Only the first payment option's backend service supplies the sponsor image; any missing
        // link in the chain hides the view.
        val sponsorImageUrl   = mConfiguration?.paymentOptions?.getOrNull(0)?.backendService?.metaData?.sponsorImageUrl

        //Set Sponsor Image
        if(!sponsorImageUrl.isNullOrEmpty()) {
            ImageLoader.getInstance().loadImageFromUrl(mSponsorImageView.context, sponsorImageUrl.trim(), mSponsorImageView)
            showView(mSponsorImageView)
        }else{
            hideView(mSponsorImageView)
        }
    }

    /**
     * This method handles the on click of continue to checkout button
     */
    private fun onContinueButtonClick(){
        // Does nothing until a payment-methods response has arrived, since the authorization comes
        // from it.
        mPaymentMethodData?.let {
            showCardsNotSelectedPopup(it.authorization)
        }
    }

    /**
     * This method handles the flow based on the authorization value (STATE or TOKEN).
     */
    private fun showCardsNotSelectedPopup(authorization: String?){
        // A method counts as selected when it is active and its tender type matches one of these
        // four names, ignoring case; modifiers and other types never count.
        val allowedPaymentTypes = listOf(TenderType.OPENLOOP, TenderType.PAYPAL, TenderType.VENMO, TenderType.VIRTUAL_CASH)
        val finalPaymentMethods : MutableList<PaymentMethod>? = mPaymentMethods?.filter { paymentMethod -> paymentMethod.isActive  && allowedPaymentTypes.any { it.name.equals(paymentMethod.tenderType?.type, ignoreCase = true) } }?.toMutableList()
        // STATE saves the list through updatePaymentMethodList, TOKEN requests a transaction
        // token; any other value, including null, makes the tap do nothing.
        if(authorization == PaymentMethodAuthorization.STATE.name){
            // With no methods at all the screen simply closes without saving.
            if(!mPaymentMethods.isNullOrEmpty()){
                if(finalPaymentMethods.isNullOrEmpty()){
                    // Nothing selected: confirming the dialog still saves the list as it stands,
                    // with every method inactive.
                    showConfirmationDialog(this, getString(R.string.wallet_no_payment_method_selected_dialog_title),
                        getString(R.string.wallet_no_payment_method_selected_dialog_description),
                        null){
                        //OK press
                        updatePaymentMethodList()
                    }
                }else{
                    updatePaymentMethodList()
                }
            }else{
                finish()
            }
        }else if (authorization == PaymentMethodAuthorization.TOKEN.name){
            if(!mPaymentMethods.isNullOrEmpty()){
                if(finalPaymentMethods.isNullOrEmpty()){
                    // In TOKEN mode, confirming with nothing selected closes the screen and no
                    // token reaches the listener. For example, a list holding only an active
                    // virtual cash method counts as selected and goes on to fetchTransactionToken.
                    showConfirmationDialog(this,
                        getString(R.string.wallet_no_payment_method_selected_dialog_title),
                        getString(R.string.wallet_no_payment_method_selected_dialog_description),
                        null){
                        finish()
                    }
                }else{
                    fetchTransactionToken()
                }
            }else{
                finish()
            }
        }
    }

    /**
     * This method is used to set an item removed listener on the payment methods.
     */
    private fun setOnItemRemovedListener() {
        // The listener asks for confirmation and calls back into setupPaymentUI or
        // deletePaymentMethod.
        mItemRemovedListener = ItemRemovedListener(this)
    }

    /**
     * This method is used to delete any payment method based on its ID.
     * This method launches a coroutine.
     */
    fun deletePaymentMethod(paymentMethod: PaymentMethod?) {
        launch(mExceptionHandler){
            showSpinner()
            // The path is backendService/card/id; for example, service "svc" and id "42" give
            // "svc/card/42".
            val serviceUrl : String = paymentMethod?.backendService + "/card/" +
                    paymentMethod?.id
            val response = WalletRequestUtil.deletePaymentMethod(mServiceID, serviceUrl)
            if (response != null) {
                when(response){
                    is ResponseBody -> {
                        Log.d(TAG,"Payment Method deleted")
                        // remove drops the first element equal to the deleted method, so the row
                        // disappears on the redraw below.
                        mPaymentMethods?.let {
                            it.remove(paymentMethod)
                        }
                    }
                    else -> {
                        response as APIError
                        hideSpinner()
                        Log.d(TAG,"Error deleting Payment Method")
                        showGenericDialog(this@ExternalPaymentFlowActivity, response.mTitle, response.mMessage,null)
                    }
                }
                // Runs after success and after an error alike; on error the list is unchanged and
                // only redrawn.
                setupPaymentUI()
            }
        }
    }

    /**
     * This method calculates the authorized amount for the active virtual cash payment methods present.
     */
    private fun calculateAuthorizedAmount(){
        // Adds the balance of each active VIRTUAL_CASH method onto mNetBalance; methods without a
        // balance add nothing. Example: balances 5.00 and 3.50 with mNetBalance at zero give 8.50.
        val allowedPaymentTypes = listOf(TenderType.VIRTUAL_CASH)
        val virtualCashMethods : MutableList<PaymentMethod>? = mPaymentMethods?.filter { it.isActive && allowedPaymentTypes.any { allowedType->allowedType.name.equals(it.tenderType?.type, ignoreCase = true) } }?.toMutableList()
        if(!virtualCashMethods.isNullOrEmpty()){
            for (method in virtualCashMethods){
                method.tenderType?.metaData?.balance?.let {
                    mNetBalance = mNetBalance.add(it)
                }
                mCurrencyCode = method.currencyCode
            }
        }
        Log.d(TAG, "Virtual Cash value balance: $mNetBalance")
    }

    /**
     * This method initiates the Google pay API.
     */
    private fun initiateGooglePayment() {
        // Needs both a total amount and a Google Pay method; without either the tap does nothing.
        val totalAmount = mPaymentSummaryObject?.totalAmount
        totalAmount?.let {
            val googlePayMethod = mGooglePayObject
            googlePayMethod?.let {
                calculateAuthorizedAmount()
                val allowedPaymentTypes = listOf(TenderType.OPENLOOP, TenderType.PAYPAL, TenderType.VENMO)
                val otherPaymentMethods : MutableList<PaymentMethod>? = mPaymentMethods?.filter { it.isActive  && allowedPaymentTypes.any { allowedType->allowedType.name.equals(it.tenderType?.type, ignoreCase = true) } }?.toMutableList()
                // Any active card, PayPal or Venmo method means Google Pay is asked for the full
                // total. Otherwise virtual cash covers what it can: total 20.00 with balance 8.50
                // asks Google Pay for 11.50 and shows the 8.50 applied. A balance that covers the
                // total still requests the full total.
                when {
                    !otherPaymentMethods.isNullOrEmpty() -> {
                        hideView(mGooglePayExtraMessage)
                        mPaymentProcessor?.requestPayment(this, totalAmount)
                    }
                    mNetBalance < totalAmount -> {
                        showView(mGooglePayExtraMessage)
                        var templateString : String = getString(R.string.wallet_google_pay_extra_message)
                        // The string resource is a format template whose one argument is the
                        // virtual cash balance formatted in mCurrencyCode.
                        templateString = String.format(templateString, formatAmount(mNetBalance, mCurrencyCode))
                        mGooglePayExtraMessage.text = templateString
                        mPaymentProcessor?.requestPayment(this, (totalAmount.subtract(mNetBalance)))
                    }
                    else -> {
                        hideView(mGooglePayExtraMessage)
                        mPaymentProcessor?.requestPayment(this, totalAmount)
                    }
                }
            }
        }
    }

    /**
     * This method is used to get the list of payment methods.
     * This method launches a coroutine.
     */
    fun getPaymentMethodList() {
        // Reloads after an add and on each scheduled refresh; unlike the first load, it does not
        // touch the configuration.
        launch(mExceptionHandler){
            showSpinner()
            when(val response = WalletRequestUtil.getPaymentMethods(mServiceID)){
                null -> {}
                is PaymentMethods -> {
                    mPaymentMethodData = response
                    mPaymentMethods = response.paymentMethods?.toMutableList()
                    // Refreshes the rows only; the selection limit set in setupPaymentUI stays as
                    // it was.
                    refreshPaymentUI()
                    // Each successful reload that still requires a refresh posts another one, so
                    // polling goes on until a response stops asking or onDestroy clears the
                    // handler.
                    if(response.requiresRefresh){
                        refreshPaymentMethodList(response.refreshFrequency)
                    }
                }
                else -> {
                    response as APIError
                    hideSpinner()
                    Log.d(TAG,"Error getting Payment Methods")
                    showGenericDialog(this@ExternalPaymentFlowActivity, response.mTitle, response.mMessage,null)
                }
            }
        }
    }

    /**
     * This method triggers a refresh in the payment methods list.
     *
     * @param refreshFrequency Long?
     * This frequency is used to refresh the list every x milliseconds (as provided by the API)
     */
    fun refreshPaymentMethodList(refreshFrequency: Long?){
        // The delay is in milliseconds; null schedules nothing, and nothing is posted when the
        // base class has no handler.
        refreshFrequency?.let {
            mHandler?.postDelayed({
                Log.d(TAG, "Payment Methods refresh: $refreshFrequency")
                getPaymentMethodList()
            }, refreshFrequency)
        }
    }

    /**
     * Sends the whole list, active and inactive entries, so the server stores the current
     * selection. The screen closes only on a PaymentMethods reply; an APIError leaves it open with
     * a dialog.
     */
    private fun updatePaymentMethodList(){
        launch(mExceptionHandler){
            showSpinner()
            when(val response = WalletRequestUtil.updatePaymentMethods(mServiceID, mPaymentMethods)){
                null -> {}
                is PaymentMethods -> {
                    hideSpinner()
                    Log.d(TAG,"Update Payment Methods")
                    finish()
                }
                else -> {
                    response as APIError
                    hideSpinner()
                    Log.d(TAG,"Error updating Payment Methods")
                    showGenericDialog(this@ExternalPaymentFlowActivity, response.mTitle, response.mMessage,null)
                }
            }
        }
    }

    /**
     * This method fetches the transaction token and clears the payment flow activity
     * This method launches a coroutine.
     */
    private fun fetchTransactionToken() {
        launch(mExceptionHandler){
            showSpinner()
            //Reformulate the list to be sent
            val reformulatedPaymentMethods : MutableList<PaymentMethod> = mutableListOf()

            val modifiers = mPaymentMethods?.filter { it.type == PaymentMethodType.MODIFIER.name }
            val activePaymentMethods = mPaymentMethods?.filter {
                it.isActive
            }
            if(modifiers != null){
                Log.d(TAG, "Add modifiers")
                reformulatedPaymentMethods.addAll(modifiers)
            }
            if(activePaymentMethods != null){
                Log.d(TAG, "Add active cards")
                reformulatedPaymentMethods.addAll(activePaymentMethods)
            }
            Log.d(TAG, "Send active payment list: ${reformulatedPaymentMethods.toHashSet().size}")

            // toHashSet drops entries equal under PaymentMethod's equals and hashCode, such as an
            // active modifier found by both filters, so it is sent once; the set does not keep
            // list order.
            when(val response = WalletRequestUtil.getTransactionToken(mServiceID, mPaymentSummaryObject?.totalAmount, reformulatedPaymentMethods.toHashSet().toMutableList())){
                null -> {}
                is String -> {
                    hideSpinner()
                    Log.d(TAG,"Fetch Transaction Token")
                    // The token goes to the listener stored by buildIntent before the screen
                    // closes.
                    mTokenAvailableListener?.onActionComplete(response)
                    finish()
                }
                else -> {
                    response as APIError
                    hideSpinner()
                    Log.d(TAG,"Error fetching transaction token")
                    showGenericDialog(this@ExternalPaymentFlowActivity, response.mTitle, response.mMessage,null)
                }
            }
        }
    }

    /**
     * This method launches a transaction token fetch call when the Google pay returns a payment method object.
     *
     * @param googlePayMethod PaymentMethod
     * Payment method object returned by Google pay.
     */
    private fun fetchGooglePayTransactionToken(googlePayMethod: PaymentMethod) {
        // Builds the Google Pay token request: all modifiers, then active virtual cash only when
        // no active card, PayPal or Venmo exists and the summed balance is below the total, then
        // the Google Pay method. This matches the split initiateGooglePayment asked Google Pay
        // for; with total 20.00 and balance 8.50 the virtual cash accounts go along with Google
        // Pay.
        launch(mExceptionHandler){
            showSpinner()
            Log.d(TAG, "Google Pay transaction token flow")
            //Reformulate the list to be sent
            val reformulatedPaymentMethods : MutableList<PaymentMethod> = mutableListOf()

            val modifiers = mPaymentMethods?.filter { it.type == PaymentMethodType.MODIFIER.name }
            val activeVirtualCashAccounts = mPaymentMethods?.filter {
                it.isActive && it.tenderType?.type?.equals(TenderType.VIRTUAL_CASH.name, true) == true
            }
            val activeOtherPaymentMethods : List<PaymentMethod>? = mPaymentMethods?.filter {
                val allowedPaymentTypes = listOf(TenderType.OPENLOOP, TenderType.PAYPAL, TenderType.VENMO)
                it.isActive && allowedPaymentTypes.any { allowedType->allowedType.name.equals(it.tenderType?.type, ignoreCase = true) }

            }
            if(modifiers != null){
                Log.d(TAG, "Add modifiers")
                reformulatedPaymentMethods.addAll(modifiers)
            }
            if(!activeVirtualCashAccounts.isNullOrEmpty()){
                for (method in activeVirtualCashAccounts){
                    method.tenderType?.metaData?.balance?.let {
                        // Adds onto the current mNetBalance, not onto zero.
                        mNetBalance = mNetBalance.add(it)
                    }
                }
            }
            if(activeOtherPaymentMethods.isNullOrEmpty()){
                if(mNetBalance < mPaymentSummaryObject?.totalAmount!!){
                    if(activeVirtualCashAccounts != null){
                        Log.d(TAG, "Apply active stored value")
                        reformulatedPaymentMethods.addAll(activeVirtualCashAccounts)
                    }
                }
            }
            // The Google Pay method is always added, whatever else is in the list.
            reformulatedPaymentMethods.add(googlePayMethod)

            Log.d(TAG, "Send active payment list: ${reformulatedPaymentMethods.toHashSet().size}")
            // Same set-based de-duplication as fetchTransactionToken before sending.
            when(val response = WalletRequestUtil.getTransactionToken(mServiceID, mPaymentSummaryObject?.totalAmount, reformulatedPaymentMethods.toHashSet().toMutableList())){
                null -> {}
                is String -> {
                    hideSpinner()
                    Log.d(TAG,"Google Pay: Fetch Transaction Token")
                    mTokenAvailableListener?.onActionComplete(response)
                    finish()
                }
                else -> {
                    response as APIError
                    hideSpinner()
                    Log.d(TAG,"Error fetching transaction token")
                    showGenericDialog(this@ExternalPaymentFlowActivity, response.mTitle, response.mMessage,null)
                }
            }
        }
    }

    /**
     * The Google Pay container is shown only after a successful setup; the method and error
     * message passed in are not used here.
     */
    override fun onInitializationComplete(paymentMethod: PaymentMethod?, success: Boolean, errorMessage: String?) {
        if(success){
            showView(mGooglePayContainer)
        }else{
            hideView(mGooglePayContainer)
        }
    }

    /**
     * A method returned by Google Pay goes straight to the token request; a null one is ignored.
     */
    override fun onPaymentMethodCreated(paymentMethod: PaymentMethod?) {
        paymentMethod?.let {
            //Fetch Transaction Token
            fetchGooglePayTransactionToken(it)
        }
    }

    override fun onPaymentError(errorMessage: String?) {
        // runOnUiThread keeps the view change and the dialog on the main thread whichever thread
        // makes this call.
        runOnUiThread {
            hideView(mGooglePayExtraMessage)
            errorMessage?.let {
                showGenericDialog(this@ExternalPaymentFlowActivity, "Error", it, null)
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

        // Each return to the screen starts the virtual cash sum from zero before the next Google
        // Pay tap adds balances.
        mNetBalance = BigDecimal.ZERO
    }

    override fun onStop() {
        super.onStop()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removes pending refresh posts so no reload starts after destroy; cancel() then stops
        // this activity's running coroutines.
        mHandler?.removeCallbacksAndMessages(null)
        cancel()
    }

    override fun onBackPressed() {
        super.onBackPressed()
    }
}
