/*
 * Runs one card screen that takes a payment method through one of four actions: sending it to a
 * recipient, retracting a sent transfer, or accepting or declining an incoming one. The companion
 * factories build the launching Intent with the payment method, an optional title and one flow
 * flag, and store the caller's listener in shared companion state. onCreate reads those extras
 * back, binds the views and hands off to one launch*Flow method. Each flow reconfigures the same
 * views and wires both buttons; confirming launches a main-scope coroutine that calls
 * WalletRequestUtil and then turns the card into a result screen through showStatusDialog. The
 * listener gets false on cancel and the request's success flag on close.
 */
package com.belravel.wallet.ui.activity

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.util.Patterns
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import com.belravel.wallet.analytics.AcceptCompletedPage
import com.belravel.wallet.analytics.AcceptDeniedPage
import com.belravel.wallet.analytics.AcceptTransferPage
import com.belravel.wallet.analytics.CancelTransferAcceptanceAction
import com.belravel.wallet.analytics.CancelTransferAction
import com.belravel.wallet.analytics.CancelTransferDeclinationAction
import com.belravel.wallet.analytics.CancelTransferRetractionAction
import com.belravel.wallet.analytics.ConfirmTransferAcceptanceAction
import com.belravel.wallet.analytics.ConfirmTransferAction
import com.belravel.wallet.analytics.ConfirmTransferDeclinationAction
import com.belravel.wallet.analytics.ConfirmTransferRetractionAction
import com.belravel.wallet.analytics.DeclineCompletedPage
import com.belravel.wallet.analytics.DeclineDeniedPage
import com.belravel.wallet.analytics.DeclineTransferPage
import com.belravel.wallet.analytics.RetractCompletedPage
import com.belravel.wallet.analytics.RetractDeniedPage
import com.belravel.wallet.analytics.RetractTransferPage
import com.belravel.wallet.analytics.TransferCompletedPage
import com.belravel.wallet.analytics.TransferDeniedPage
import com.belravel.wallet.analytics.TransferPage
import com.belravel.wallet.analytics.WalletAnalyticsManager
import com.belravel.wallet.core.data.paymentmethod.PaymentMethod
import com.belravel.wallet.core.data.result.APIError
import com.belravel.wallet.core.data.transfer.TransferRequest
import com.belravel.wallet.core.data.transfer.TransferResponse
import com.belravel.wallet.core.network.WalletRequestUtil
import com.belravel.wallet.ui.R
import com.belravel.wallet.ui.WalletSDKManager
import com.belravel.wallet.ui.util.OnActionCompleteListener
import com.belravel.wallet.ui.util.convertDpToPixels
import com.belravel.wallet.ui.util.formatDate
import com.belravel.wallet.ui.util.hideView
import com.belravel.wallet.ui.util.showView
import java.math.BigDecimal
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import okhttp3.ResponseBody

/**
 * Log tag; the companion object declares another with the same value.
 */
private const val TAG = "PaymentMethodTransfer"

/**
 * Delegating CoroutineScope to MainScope() makes every launch in this class start on the main
 * thread, so coroutine bodies touch views directly; the scope is cancelled in onDestroy.
 */
class PaymentMethodTransferActivity : WalletBaseActivity(), CoroutineScope by MainScope() {

    /**
     * View references are unset until inflateViews binds them in onCreate, before any flow reads
     * them.
     */
    private var mTitleView: TextView? = null
    private var mDescriptionView: TextView? = null
    private var mStatusIconView: ImageView? = null

    private var mTimestampLayout: View? = null
    private var mDateView: TextView? = null
    private var mTimeView: TextView? = null

    /**
     * Parent of the name, email and amount rows; only the transfer flow shows it.
     */
    private var mInputGroup: View? = null

    private var mNameLayout: LinearLayout? = null
    private var mNameView: EditText? = null
    private var mNameValidateView: TextView? = null

    private var mEmailLayout: LinearLayout? = null
    private var mEmailView: EditText? = null
    private var mEmailValidateView: TextView? = null

    private var mAmountLayout: LinearLayout? = null
    private var mAmountView: EditText? = null
    private var mAmountValidateView: TextView? = null

    private var mButtonContainer: View? = null
    private var mButtonSeparator: View? = null
    /**
     * Holds the description text and status icon used by the retract, accept, decline and result
     * screens.
     */
    private var mInfoLayout: LinearLayout? = null
    /**
     * mButton1 is the dismissing action (cancel, decline, close) and mButton2 the confirming one;
     * each flow replaces their labels and click listeners.
     */
    private var mButton1: TextView? = null
    private var mButton2: TextView? = null

    /**
     * Starts as the title extra, which may be null; when empty each flow builds its own, and the
     * accept flow clears it so the decline flow rebuilds it.
     */
    private var mTitle: String? = ""

    // User input
    private var mEmail = ""
    /**
     * Filled by validateData and read by transferTender, so validation must run before a transfer
     * request is built.
     */
    private var mName = ""
    /**
     * Stays ZERO when the amount row is hidden, because validateData then never assigns it; that
     * ZERO goes into the request.
     */
    private var mAmount: BigDecimal? = BigDecimal.ZERO

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.wallet_activity_transfer)

        // getStringExtra returns null when no title was passed, which the flows treat like an
        // empty title.
        mTitle = intent.getStringExtra(KEY_TITLE)
        var paymentMethod: PaymentMethod? = null

        // The extra is read back by Java serialization, so PaymentMethod must be Serializable;
        // without the extra no flow is started.
        if (intent.hasExtra(KEY_PAYMENT_METHOD)) {
            paymentMethod = intent.getSerializableExtra(KEY_PAYMENT_METHOD) as PaymentMethod
        }

        // The flags are checked in the order transfer, retract, accept, so if several were true
        // the first one wins; each factory sets exactly one.
        val acceptFlow = intent.getBooleanExtra(KEY_LAUNCH_ACCEPT_FLOW, false)
        val retractFlow = intent.getBooleanExtra(KEY_LAUNCH_RETRACT_FLOW, false)
        val transferFlow = intent.getBooleanExtra(KEY_LAUNCH_TRANSFER_FLOW, false)

        // Must run before any flow, since the flows dereference the input views with !!.
        inflateViews()

        paymentMethod?.let {
            if (transferFlow)
                launchTransferFlow(it)
            else if (retractFlow)
                launchRetractFlow(it)
            else if (acceptFlow)
                launchAcceptFlow(it)
        }
    }

    private fun inflateViews() {
        // Sets 30dp side and 25dp top/bottom margins on the card, then requestLayout so the new
        // margins take effect.
        val card = findViewById<CardView>(R.id.wallet_transfer_container)
        (card.layoutParams as ViewGroup.MarginLayoutParams).setMargins(
                convertDpToPixels(30), convertDpToPixels(25),
                convertDpToPixels(30), convertDpToPixels(25)
        )
        card.requestLayout()

        mTitleView = findViewById(R.id.wallet_transfer_title)

        // With no WalletSDKManager instance the title keeps the colors from the layout.
        WalletSDKManager.getInstance()?.let {
            mTitleView?.setTextColor(it.secondaryTextColor)
        }
        WalletSDKManager.getInstance()?.let {
            mTitleView?.setBackgroundColor(it.secondaryColor)
        }

        mInfoLayout = findViewById(R.id.wallet_transfer_info_group)
        mDescriptionView = findViewById(R.id.wallet_transfer_description)
        mStatusIconView = findViewById(R.id.wallet_transfer_icon)

        mTimestampLayout = findViewById(R.id.wallet_transfer_timestamp_group)
        mDateView = findViewById(R.id.wallet_date_text)
        mTimeView = findViewById(R.id.wallet_time_text)

        mInputGroup = findViewById(R.id.wallet_transfer_input_group)

        mNameLayout = findViewById(R.id.wallet_name_group)
        mNameView = findViewById(R.id.wallet_name_input)
        mNameValidateView = findViewById(R.id.wallet_name_validation)

        mEmailLayout = findViewById(R.id.wallet_email_group)
        mEmailView = findViewById(R.id.wallet_email_input)
        mEmailValidateView = findViewById(R.id.wallet_email_validation)

        mAmountLayout = findViewById(R.id.wallet_amount_group)
        mAmountView = findViewById(R.id.wallet_amount_input)
        mAmountValidateView = findViewById(R.id.wallet_amount_validation)

        mButtonContainer = findViewById(R.id.wallet_transfer_button_group)
        mButton1 = findViewById(R.id.wallet_button1)
        mButton2 = findViewById(R.id.wallet_button2)

        mButtonSeparator = findViewById(R.id.wallet_button_separator)

    }

    private fun launchTransferFlow(paymentMethod: PaymentMethod) {
        Log.d(TAG, "Launch transfer flow")

        // Example: with no title extra and a tender label of "Gift Card", the title becomes the
        // transfer label string, a space, then "Gift Card"; a null label is printed as "null" by
        // the template.
        if (TextUtils.isEmpty(mTitle)) {
            mTitle = "${getString(R.string.wallet_label_transfer)} ${paymentMethod.tenderType?.metaData?.label}"
        }

        // Top
        hideView(mInfoLayout)
        showView(mInputGroup)
        showView(mTimestampLayout)
        WalletAnalyticsManager.trackPageView(TransferPage(paymentMethod))

        // View
        mTitleView?.text = mTitle
        // Date and time are stamped once when the flow opens and are not refreshed.
        mDateView?.text = formatDate(System.currentTimeMillis(), "MMM d',' yyyy")
        mTimeView?.text = formatDate(System.currentTimeMillis(), "hh:mm aa")

        // Content
        updateBackground(mEmailView!!, ContextCompat.getColor(this, R.color.wallet_color_input_background))
        updateBackground(mNameView!!, ContextCompat.getColor(this, R.color.wallet_color_input_background))
        updateBackground(mAmountView!!, ContextCompat.getColor(this, R.color.wallet_color_input_background))

        // The amount row appears only when the tender reports a balance, and validateData checks
        // the amount only when that row is visible.
        if (paymentMethod.tenderType?.metaData?.balance != null) {
            showView(mAmountLayout)
        } else {
            hideView(mAmountLayout)
        }

        // Buttons
        mButton1?.setOnClickListener {
            WalletAnalyticsManager.trackAction(CancelTransferAction(paymentMethod), getAnalyticsPageInstance())
            mTransferActionListener?.onActionComplete(false)
            finish()
        }

        // Second button
        showView(mButtonSeparator)
        // Invalid input leaves the form open with the failing fields marked; tracking and the
        // request happen only after a fully valid form.
        mButton2?.setOnClickListener {
            val balance = paymentMethod.tenderType?.metaData?.balance
            val isValid = validateData(balance)

            if (isValid) {
                Log.d(TAG, "Data valid, initiate transfer")

                WalletAnalyticsManager.trackAction(ConfirmTransferAction(paymentMethod), getAnalyticsPageInstance())

                transferTender(paymentMethod)
            }
        }
    }

    /**
     * Validate user input form data.
     * The amount is only validated when its field is visible.
     *
     * @param balance Maximum allowed amount for the transfer. Null indicates no limit.
     */
    private fun validateData(balance: BigDecimal?): Boolean {
        // Every check runs even after an earlier one fails, so all invalid fields are flagged in
        // one pass.
        var isValid = true

        mEmail = mEmailView?.text.toString()
        mName = mNameView?.text.toString()

        // EMAIL validation
        if (TextUtils.isEmpty(mEmail) || !Patterns.EMAIL_ADDRESS.matcher(mEmail).matches()) {
            updateBackground(mEmailView!!, Color.RED)
            showView(mEmailValidateView)
            isValid = false
        } else {
            updateBackground(mEmailView!!, ContextCompat.getColor(this, R.color.wallet_color_input_background))
            hideView(mEmailValidateView)
        }

        // NAME validation
        if (TextUtils.isEmpty(mName)) {
            updateBackground(mNameView!!, Color.RED)
            showView(mNameValidateView)
            isValid = false
        } else {
            updateBackground(mNameView!!, ContextCompat.getColor(this, R.color.wallet_color_input_background))
            hideView(mNameValidateView)
        }

        // AMOUNT validation
        if (mAmountLayout?.visibility == View.VISIBLE) {
            try {
                // Empty text gives null, and toBigDecimalOrNull also gives null for text it cannot
                // parse, such as "1.2.3".
                mAmount = if (mAmountView?.text.toString().isNotEmpty()) {
                    mAmountView?.text.toString().toBigDecimalOrNull()
                } else {
                    null
                }
            } catch (e: NumberFormatException) {
                e.printStackTrace()
                mAmount = null
            }

            // Missing or unparsable amounts and non-positive amounts share the first message; only
            // exceeding the balance uses the second.
            if (mAmount == null) {
                updateBackground(mAmountView!!, Color.RED)
                mAmountValidateView?.text = getString(R.string.wallet_input_amount_validation1)
                showView(mAmountValidateView)
                isValid = false
            } else if (mAmount!! <= BigDecimal.ZERO) {
                updateBackground(mAmountView!!, Color.RED)
                mAmountValidateView?.text = getString(R.string.wallet_input_amount_validation1)
                showView(mAmountValidateView)
                isValid = false
            } else if (balance != null && mAmount!! > balance) {
                updateBackground(mAmountView!!, Color.RED)
                mAmountValidateView?.text = getString(R.string.wallet_input_amount_validation2)
                showView(mAmountValidateView)
                isValid = false
            } else {
                updateBackground(mAmountView!!, ContextCompat.getColor(this, R.color.wallet_color_input_background))
                hideView(mAmountValidateView)
            }
        }

        return isValid
    }

    private fun transferTender(paymentMethod: PaymentMethod) {
        // The coroutine runs on the main scope with the base class's mExceptionHandler attached.
        launch(mExceptionHandler) {
            Log.d(TAG, "Transfer request")

            // The endpoint is backendService, paymentGateway and id joined by slashes, for example
            // "svc/gw/42"; retract, accept and decline build the same URL and differ only in the
            // WalletRequestUtil call.
            val requestUrl = paymentMethod.backendService + "/" +
                    paymentMethod.paymentGateway + "/" + paymentMethod.id
            val displayName = paymentMethod.tenderType?.metaData?.label

            // The spinner goes up before the request, and each handled result branch takes it
            // down.
            showSpinner()

            // The request carries the values that validateData captured, not the live field text.
            val transferRequest = TransferRequest()
            transferRequest.recipientEmail = mEmail
            transferRequest.recipientName = mName
            transferRequest.amount = mAmount

            // The result is typed Any?; only TransferResponse (success) and APIError (failure) are
            // handled below.
            val response: Any? = WalletRequestUtil.initiateTransfer(requestUrl, transferRequest)

            response?.let {
                when (it) {
                    is TransferResponse -> {
                        hideSpinner()

                        // The success message uses the recipient name and email returned by the
                        // server, not the values the user typed.
                        var displayString = "You’ve shared your $displayName"
                        val recipientDisplayName = it.recipientName
                        val recipientDisplayEmail = it.recipientEmail
                        displayString += " to $recipientDisplayName ($recipientDisplayEmail)"

                        WalletAnalyticsManager.trackPageView(TransferCompletedPage(paymentMethod))
                        showStatusDialog(displayString, true)
                    }

                    is APIError -> {
                        hideSpinner()

                        WalletAnalyticsManager.trackPageView(TransferDeniedPage(paymentMethod))
                        showStatusDialog(it.mMessage, false)
                    }
                }
            }
        }
    }

    private fun launchRetractFlow(paymentMethod: PaymentMethod) {
        Log.d(TAG, "Launch retract flow")

        if (TextUtils.isEmpty(mTitle)) {
            mTitle = "${getString(R.string.wallet_label_retract)} ${paymentMethod.tenderType?.metaData?.label}"
        }

        // Top
        showView(mInfoLayout)
        // The confirmation screen has no inputs or timestamp, only the description and the two
        // buttons.
        hideView(mInputGroup)
        hideView(mTimestampLayout)
        WalletAnalyticsManager.trackPageView(RetractTransferPage(paymentMethod))

        // View
        mTitleView?.text = mTitle

        // Content
        val confirmationString = getString(R.string.wallet_retract_confirmation_message)
        // The tender label fills both format arguments of the confirmation string.
        mDescriptionView?.text = String.format(confirmationString, paymentMethod.tenderType?.metaData?.label, paymentMethod.tenderType?.metaData?.label)

        // Buttons
        mButton1?.setOnClickListener {
            WalletAnalyticsManager.trackAction(CancelTransferRetractionAction(paymentMethod), getAnalyticsPageInstance())
            mTransferActionListener?.onActionComplete(false)
            finish()
        }

        showView(mButtonSeparator)
        // Only the confirm button is relabeled; the first button keeps the label set by the
        // layout.
        mButton2?.setText(getString(R.string.wallet_label_retract))
        mButton2?.setOnClickListener {
            WalletAnalyticsManager.trackAction(ConfirmTransferRetractionAction(paymentMethod), getAnalyticsPageInstance())
            retractTender(paymentMethod)
        }
    }

    private fun retractTender(paymentMethod: PaymentMethod) {
        launch(mExceptionHandler) {
            Log.d(TAG, "Retract request")

            val requestUrl = paymentMethod.backendService + "/" +
                    paymentMethod.paymentGateway + "/" + paymentMethod.id
            val displayName = paymentMethod.tenderType?.metaData?.label

            showSpinner()

            // Here success arrives as a raw ResponseBody rather than a typed response, and failure
            // as an APIError.
            val response = WalletRequestUtil.retractTransfer(requestUrl)

            response?.let {
                when (it) {
                    is ResponseBody -> {
                        hideSpinner()

                        val displayString = "You've successfully retracted your $displayName!"
                        WalletAnalyticsManager.trackPageView(RetractCompletedPage(paymentMethod))
                        showStatusDialog(displayString, true)
                    }

                    is APIError -> {
                        hideSpinner()

                        WalletAnalyticsManager.trackPageView(RetractDeniedPage(paymentMethod))
                        showStatusDialog(it.mMessage, false)
                    }
                }
            }
        }
    }

    private fun launchAcceptFlow(paymentMethod: PaymentMethod) {
        Log.d(TAG, "Launch accept flow")

        if (TextUtils.isEmpty(mTitle)) {
            mTitle = "${getString(R.string.wallet_label_accept)} ${paymentMethod.tenderType?.metaData?.label}"
        }

        // Top
        showView(mInfoLayout)
        hideView(mInputGroup)
        hideView(mTimestampLayout)
        WalletAnalyticsManager.trackPageView(AcceptTransferPage(paymentMethod))

        // Title
        mTitleView?.text = mTitle

        // Content
        val confirmationString = getString(R.string.wallet_accept_confirmation_message)
        mDescriptionView?.text = String.format(confirmationString, paymentMethod.tenderType?.metaData?.label, paymentMethod.tenderType?.metaData?.label)

        // Buttons
        mButton1?.setText(getString(R.string.wallet_label_decline))
        // Declining does not finish the activity; it redraws this same card as the decline flow.
        mButton1?.setOnClickListener {
            WalletAnalyticsManager.trackAction(CancelTransferAcceptanceAction(paymentMethod), getAnalyticsPageInstance())
            // Clear title so the decline flow builds its own.
            mTitle = null
            // The listener gets false here, before any decline is confirmed; the decline screen's
            // cancel or close calls it again.
            mTransferActionListener?.onActionComplete(false)
            launchDeclineFlow(paymentMethod)
        }

        showView(mButtonSeparator)
        mButton2?.setText(getString(R.string.wallet_label_accept))
        mButton2?.setOnClickListener {
            WalletAnalyticsManager.trackAction(ConfirmTransferAcceptanceAction(paymentMethod), getAnalyticsPageInstance())
            acceptTender(paymentMethod)
        }
    }

    private fun acceptTender(paymentMethod: PaymentMethod) {
        launch(mExceptionHandler) {
            Log.d(TAG, "Accept request")

            val requestUrl = paymentMethod.backendService + "/" +
                    paymentMethod.paymentGateway + "/" + paymentMethod.id
            val displayName = paymentMethod.tenderType?.metaData?.label

            showSpinner()

            // Same URL shape as the transfer; success is a ResponseBody and failure an APIError.
            val response = WalletRequestUtil.acceptTransfer(requestUrl)

            response?.let {
                when (it) {
                    is ResponseBody -> {
                        hideSpinner()

                        val displayString = "You've successfully accepted your $displayName!"
                        WalletAnalyticsManager.trackPageView(AcceptCompletedPage(paymentMethod))
                        showStatusDialog(displayString, true)
                    }

                    is APIError -> {
                        hideSpinner()

                        WalletAnalyticsManager.trackPageView(AcceptDeniedPage(paymentMethod))
                        showStatusDialog(it.mMessage, false)
                    }
                }
            }
        }
    }

    private fun launchDeclineFlow(paymentMethod: PaymentMethod) {
        Log.d(TAG, "Launch decline flow")

        if (TextUtils.isEmpty(mTitle)) {
            mTitle = "${getString(R.string.wallet_label_decline)} ${paymentMethod.tenderType?.metaData?.label}"
        }

        // Top
        showView(mInfoLayout)
        hideView(mInputGroup)
        hideView(mTimestampLayout)
        // Reached only from the accept screen's decline button; there is no decline factory here.
        WalletAnalyticsManager.trackPageView(DeclineTransferPage(paymentMethod))

        // Title
        mTitleView?.text = mTitle

        // Content
        val confirmationString = getString(R.string.wallet_decline_confirmation_message)
        // Unlike retract and accept, this confirmation string takes only one format argument, the
        // tender label.
        mDescriptionView?.text = String.format(confirmationString, paymentMethod.tenderType?.metaData?.label)

        // Buttons
        mButton1?.setText(getString(R.string.wallet_label_cancel))
        // Cancelling here closes the whole activity instead of returning to the accept screen.
        mButton1?.setOnClickListener {
            WalletAnalyticsManager.trackAction(CancelTransferDeclinationAction(paymentMethod), getAnalyticsPageInstance())
            mTransferActionListener?.onActionComplete(false)
            finish()
        }

        showView(mButtonSeparator)
        mButton2?.setText(getString(R.string.wallet_label_confirm))
        mButton2?.setOnClickListener {
            WalletAnalyticsManager.trackAction(ConfirmTransferDeclinationAction(paymentMethod), getAnalyticsPageInstance())
            declineTender(paymentMethod)
        }
    }

    private fun declineTender(paymentMethod: PaymentMethod) {
        launch(mExceptionHandler) {
            Log.d(TAG, "Decline request")

            val requestUrl = paymentMethod.backendService + "/" +
                    paymentMethod.paymentGateway + "/" + paymentMethod.id
            val displayName = paymentMethod.tenderType?.metaData?.label

            showSpinner()

            // Success is a ResponseBody and failure an APIError, as with retract and accept.
            val response = WalletRequestUtil.declineTransfer(requestUrl)

            response?.let {
                when (it) {
                    is ResponseBody -> {
                        hideSpinner()

                        val displayString = "You've successfully declined your $displayName!"
                        WalletAnalyticsManager.trackPageView(DeclineCompletedPage(paymentMethod))
                        showStatusDialog(displayString, true)
                    }

                    is APIError -> {
                        hideSpinner()

                        WalletAnalyticsManager.trackPageView(DeclineDeniedPage(paymentMethod))
                        showStatusDialog(it.mMessage, false)
                    }
                }
            }
        }
    }

    private fun updateBackground(view: View, color: Int) {
        // The cast requires each input's background to be a GradientDrawable, or it throws
        // ClassCastException; the stroke width of 5 is in pixels.
        val background = view.background as GradientDrawable
        background.setStroke(5, color) // Set border width and color
    }

    /**
     * Turns the current card into a result screen: inputs, timestamp, confirm button and separator
     * are hidden, and the title is left as it was.
     */
    private fun showStatusDialog(description: String?, isSuccess: Boolean) {

        // Top
        showView(mInfoLayout)
        hideView(mInputGroup)
        hideView(mTimestampLayout)

        // Buttons
        hideView(mButton2)
        hideView(mButtonSeparator)

        // Content
        showView(mStatusIconView)
        mDescriptionView?.text = description
        // True shows the accepted icon tinted green, false the denied icon tinted red.
        if (isSuccess) {
            mStatusIconView?.setImageResource(R.drawable.wallet_icon_accepted)
            mStatusIconView?.setColorFilter(ContextCompat.getColor(this, R.color.wallet_color_green))
        } else {
            mStatusIconView?.setImageResource(R.drawable.wallet_icon_denied)
            mStatusIconView?.setColorFilter(ContextCompat.getColor(this, R.color.wallet_color_red))
        }

        mButton1?.text = resources.getString(R.string.wallet_label_close)
        // Closing reports isSuccess, so the listener sees true only after a successful request is
        // closed here.
        mButton1?.setOnClickListener {
            mTransferActionListener?.onActionComplete(isSuccess)
            finish()
        }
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
        // Cancels the MainScope, so a request coroutine still running does not go on to update
        // views after the activity is destroyed.
        cancel()
    }

    companion object {

        private const val TAG = "PaymentMethodTransfer"

        private const val KEY_TITLE = "ACTIVITY TITLE"
        private const val KEY_PAYMENT_METHOD = "PAYMENT METHOD"
        private const val KEY_LAUNCH_TRANSFER_FLOW = "TRANSFER FLOW"
        private const val KEY_LAUNCH_RETRACT_FLOW = "RETRACT FLOW"
        private const val KEY_LAUNCH_ACCEPT_FLOW = "ACCEPT FLOW"

        /**
         * Kept in the companion, so it is shared by every instance; each factory call overwrites
         * it, and whichever listener was set last receives all callbacks.
         */
        private var mTransferActionListener: OnActionCompleteListener<Boolean>? = null

        /**
         * Intent Construction
         */

        fun transferIntent(context: Context, title: String?, paymentMethod: PaymentMethod?, listener: OnActionCompleteListener<Boolean>?): Intent {
            // Besides building the intent, this replaces the shared listener even if the intent is
            // never started.
            val intent = Intent(context, PaymentMethodTransferActivity::class.java)
            // onCreate reads it back with getSerializableExtra.
            intent.putExtra(KEY_PAYMENT_METHOD, paymentMethod)
            intent.putExtra(KEY_TITLE, title)
            intent.putExtra(KEY_LAUNCH_TRANSFER_FLOW, true)
            mTransferActionListener = listener
            return intent
        }

        fun retractIntent(context: Context, title: String?, paymentMethod: PaymentMethod?, listener: OnActionCompleteListener<Boolean>?): Intent {
            // Same as transferIntent but sets the retract flag; it too replaces the shared
            // listener.
            val intent = Intent(context, PaymentMethodTransferActivity::class.java)
            intent.putExtra(KEY_PAYMENT_METHOD, paymentMethod)
            intent.putExtra(KEY_TITLE, title)
            intent.putExtra(KEY_LAUNCH_RETRACT_FLOW, true)
            mTransferActionListener = listener
            return intent
        }

        fun acceptIntent(context: Context, title: String?, paymentMethod: PaymentMethod?, listener: OnActionCompleteListener<Boolean>?): Intent {
            // Sets the accept flag; the decline flow is reached from the screen this intent opens.
            val intent = Intent(context, PaymentMethodTransferActivity::class.java)
            intent.putExtra(KEY_PAYMENT_METHOD, paymentMethod)
            intent.putExtra(KEY_TITLE, title)
            intent.putExtra(KEY_LAUNCH_ACCEPT_FLOW, true)
            mTransferActionListener = listener
            return intent
        }
    }
}
