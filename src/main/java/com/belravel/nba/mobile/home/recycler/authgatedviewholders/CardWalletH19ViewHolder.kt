/*
 * Renders a wallet card in a home-screen list: a scannable code, discount badges, a share, retract
 * or accept action for discounts, the active payment method, and buttons that open the wallet
 * SDK's flows. bind needs the wallet configuration first, then the code and the payment methods.
 * Each is read from the walletData cache when present; otherwise it is fetched through
 * WalletRequestUtil on the main dispatcher, stored back into walletData and then rendered. The
 * refresh button, timed code refreshes and the SDK action callback all clear cached entries and
 * refetch them. Detaching cancels parentJob and drops pending timed refreshes.
 */
package com.belravel.nba.mobile.home.recycler.authgatedviewholders

import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.google.zxing.BarcodeFormat
import com.google.zxing.MultiFormatWriter
import com.journeyapps.barcodescanner.BarcodeEncoder
import com.squareup.picasso.Picasso
import com.belravel.common.android.ui.ProgressSpinner
import com.belravel.common.android.ui.hide
import com.belravel.common.android.ui.makeInvisible
import com.belravel.common.android.ui.show
import com.belravel.nba.mobile.home.cards.RedesignCardsListPopup
import com.belravel.nba.mobile.home.cards.ShadowCard
import com.belravel.nba.mobile.home.recycler.BaseViewHolder
import com.belravel.nba.mobile.home.recycler.MiscDataProvider
import com.belravel.nba.mobile.wallet.RedesignCardWalletData
import com.belravel.nba.mobileapp.R as MobileAppR
import com.belravel.nfl.bears.R
import com.belravel.wallet.core.data.code.Code
import com.belravel.wallet.core.data.code.CodeFormatType
import com.belravel.wallet.core.data.config.Configuration
import com.belravel.wallet.core.data.paymentmethod.PaymentMethod
import com.belravel.wallet.core.data.paymentmethod.PaymentMethods
import com.belravel.wallet.core.data.tendertype.TenderType
import com.belravel.wallet.core.network.WalletRequestUtil
import com.belravel.wallet.ui.WalletSDKManager
import com.belravel.wallet.ui.activity.PaymentMethodTransferActivity
import com.belravel.wallet.ui.util.OnActionCompleteListener

import java.text.NumberFormat
import java.util.concurrent.CancellationException

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Wallet card view holder - H19
 */
class CardWalletH19ViewHolder(itemView: View,
                              private val provider: MiscDataProvider?,
                              private val popup: RedesignCardsListPopup?
) : BaseViewHolder(itemView), CoroutineScope {
    /**
     * Coroutine context for this holder: the main dispatcher combined with parentJob, which
     * onDetachedFromWindow cancels.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + parentJob

    private var parentJob = Job()

    /**
     * The view fields below are looked up once in init from the item layout, so the layout must
     * contain every listed id.
     */
    private val bgImageView: ImageView
    private val walletContainer1: ViewGroup
    private val discountContainer1: ViewGroup
    private val codeContainer: ViewGroup
    private val codeImageView: ImageView
    private val userIdView: TextView
    private val discountContainer2: ViewGroup
    private val walletContainer2: ViewGroup
    private val transferContainer: ViewGroup
    private val discountShareContainer: ViewGroup
    private val discountRecipientName: TextView
    private val transferButton: ViewGroup
    private val transferIcon: ImageView
    private val transferLabel: TextView
    private val paymentContainer: ViewGroup
    private val paymentMethodLogo: ImageView
    private val paymentDetailContainer: ViewGroup
    private val paymentDetail1View: TextView
    private val paymentDetail2View: TextView
    private val deLinkPaymentButton: TextView
    private val linkPaymentButton: TextView
    private val transactionButton: TextView
    private val instructionView: TextView
    private val refreshView: TextView
    private val spinner: ProgressSpinner
    private val spinnerContainer: ViewGroup
    /**
     * Cache for the configuration, code and payment methods, taken from
     * RedesignCardWalletData.instance. Values stored here are reused by later binds that read this
     * same object, and a null entry is the signal to fetch again.
     */
    var walletData: RedesignCardWalletData? = RedesignCardWalletData.instance
    /**
     * Runs the code's timed refreshes. Every use goes through a safe call.
     */
    private var handler: Handler? = Handler(Looper.getMainLooper())

    init {
        bgImageView = itemView.findViewById(MobileAppR.id.card_wallet_bg_image)
        walletContainer1 = itemView.findViewById(MobileAppR.id.card_wallet_container1)
        discountContainer1 = itemView.findViewById(MobileAppR.id.card_wallet_discount_container1)
        codeContainer = itemView.findViewById(MobileAppR.id.card_wallet_code_container)
        codeImageView = itemView.findViewById(MobileAppR.id.card_wallet_code_image)
        userIdView = itemView.findViewById(MobileAppR.id.card_wallet_user_id)
        discountContainer2 = itemView.findViewById(MobileAppR.id.card_wallet_discount_container2)
        walletContainer2 = itemView.findViewById(MobileAppR.id.card_wallet_container2)
        transferContainer = itemView.findViewById(MobileAppR.id.card_wallet_transfer_container)
        discountShareContainer = itemView.findViewById(MobileAppR.id.card_wallet_discount_share_container)
        discountRecipientName = itemView.findViewById(MobileAppR.id.card_wallet_discount_recipient_name)
        transferButton = itemView.findViewById(MobileAppR.id.card_wallet_transfer_button)
        transferIcon = itemView.findViewById(MobileAppR.id.card_wallet_transfer_icon)
        transferLabel = itemView.findViewById(MobileAppR.id.card_wallet_transfer_label)
        paymentContainer = itemView.findViewById(MobileAppR.id.card_wallet_payment_container)
        paymentMethodLogo = itemView.findViewById(MobileAppR.id.card_wallet_payment_method_logo)
        paymentDetailContainer = itemView.findViewById(MobileAppR.id.card_wallet_payment_detail_container)
        paymentDetail1View = itemView.findViewById(MobileAppR.id.card_wallet_payment_detail1)
        paymentDetail2View = itemView.findViewById(MobileAppR.id.card_wallet_payment_detail2)
        deLinkPaymentButton = itemView.findViewById(MobileAppR.id.card_wallet_delink_button)
        linkPaymentButton = itemView.findViewById(MobileAppR.id.card_wallet_link_payment_button)
        transactionButton = itemView.findViewById(MobileAppR.id.card_wallet_transactions_button)
        instructionView = itemView.findViewById(MobileAppR.id.card_wallet_instruction)
        refreshView = itemView.findViewById(MobileAppR.id.card_wallet_refresh_button)
        spinner = itemView.findViewById(MobileAppR.id.card_wallet_spinner)
        spinnerContainer = itemView.findViewById(MobileAppR.id.card_wallet_spinner_frame)
    }

    /**
     * Styling is applied first. Content is then bound right away from the cached configuration, or
     * only after getConfig has fetched it.
     */
    override fun bind(card: ShadowCard) {
        updateStyling(card.style)
        if (walletData != null && walletData!!.walletConfig != null) {
            Log.d("H19", "Wallet config data in cache")
            bindWalletItem(walletData!!.walletConfig, card)
        } else {
            getConfig(card)
        }
    }

    /**
     * Fetches the configuration on the main dispatcher and caches it in walletData before binding.
     * A null result does nothing, and any non-Configuration result just hides the spinner.
     */
    private fun getConfig(card: ShadowCard) {
        GlobalScope.launch(Dispatchers.Main) {
            showSpinner()
            Log.d("H19", "Fetch Wallet config data")
            WalletRequestUtil.getConfigurationData(null)?.let {
                when (it) {
                    is Configuration -> {
                        Log.d("H19", "Wallet config data fetch successful")
                        walletData?.walletConfig = it
                        bindWalletItem(it, card)
                        showSpinner()
                    }
                    else -> {
                        hideSpinner()
                    }
                }
            }
        }
    }

    /**
     * Does nothing unless the provider has an activity reference and a configuration exists,
     * because every SDK flow launched below needs that activity. The code and payment-method
     * sections are bound only when the configuration has both a rootCode and a codePath.
     */
    private fun bindWalletItem(walletConfig: Configuration?, card: ShadowCard) {
        if (provider?.activityRef != null && walletConfig != null) {
            overrideAnalyticsTypeMinor(this.cardView.getRedesignAnalyticsReporter().buildAnalyticsTypeMinor(card.contentType, card.analyticsId, card.carouselPosition, ""))
            // Populate wallet background image
            walletConfig.paymentOptions?.let {
                // Each payment option with a non-blank background URL loads into the same image
                // view, so the last such option in the list is the one shown.
                it.forEach { paymentConfig ->
                    if (!paymentConfig.backendService?.metaData?.discountCardBackgroundImage.isNullOrBlank()) {
                        Glide.with(context)
                            .load(paymentConfig.backendService?.metaData?.discountCardBackgroundImage?.trim())
                            .placeholder(R.drawable.discount_card_background_image)
                            .into(bgImageView)
                    }
                }
            }

            // Populate wallet code and state
            walletConfig.rootCode?.let { codeConfig ->
                codeConfig.codePath?.let { codePath ->
                    if (walletData != null && walletData!!.walletCode != null) {
                        Log.d("H19", "Wallet code data in cache")
                        setupCode(walletData!!.walletCode!!, codePath)
                    } else {
                        Log.d("H19", "Fetch Wallet code data")
                        getCodeData(codePath)
                    }

                    // Payment methods are checked only inside the codePath block, so a
                    // configuration without a code path shows no payment section either.
                    if (walletData != null && walletData!!.paymentMethods != null) {
                        Log.d("H19", "Wallet cards in cache")
                        setupPaymentMethods(walletData!!.paymentMethods!!)
                    } else {
                        Log.d("H19", "Fetch Wallet cards")
                        getPaymentMethods()
                    }

                    // Clears both cached entries before refetching. Without this, the fetch
                    // results would be written into a cache that still holds stale data until each
                    // request returns.
                    refreshView.setOnClickListener {
                        walletData?.walletCode = null
                        walletData?.paymentMethods = null
                        getCodeData(codePath)
                        getPaymentMethods()
                    }
                }
            }

            // Populate additional card data
            card.additionalCardData?.let {
                // The instruction text changes only when the card supplies a non-blank "label";
                // otherwise the layout's existing text stays.
                if (!it["label"].isNullOrBlank()) {
                    instructionView.text = it["label"]
                }
            }

            // Linking and de-linking open the same external management flow. Its completion
            // callback refetches payment methods, so the link and de-link buttons update
            // afterwards.
            linkPaymentButton.setOnClickListener {
                WalletSDKManager.getInstance()?.launchExternalManagementFlow(provider?.activityRef, null, actionCompleteListener)
            }

            deLinkPaymentButton.setOnClickListener {
                WalletSDKManager.getInstance()?.launchExternalManagementFlow(provider?.activityRef, null, actionCompleteListener)
            }

            transactionButton.setOnClickListener {
                WalletSDKManager.getInstance()?.launchTransactionFlow(provider?.activityRef, null)
            }
        }
    }

    // Display multi-format code data
    internal fun setupCode(codeData: Code, codePath: String) {
        try {
            hideSpinner()

            // Check refreshability
            if (codeData.requiresRefresh) {
                // Each refresh fetches the code again and comes back here, so a code that keeps
                // requiring refresh reschedules itself every refreshFrequency milliseconds until
                // the handler's callbacks are removed.
                refreshCode(codePath, codeData.refreshFrequency)
            }

            if (codeData.code.isNotEmpty()) {
                // Generate multi-format bitmap
                val bitmap = BarcodeEncoder().createBitmap(
                    MultiFormatWriter().encode(codeData.code, BarcodeFormat.valueOf(codeData.codeFormat), 700, 700)
                )

                // Set bitmap depending on format
                when (CodeFormatType.valueOf(codeData.codeFormat)) {
                    // Only QR codes are displayed; every other format is encoded but never
                    // assigned to the image view.
                    CodeFormatType.QR_CODE -> {
                        show(codeImageView)
                        provider?.activityRef?.runOnUiThread {
                            codeImageView.setImageBitmap(bitmap)
                        }
                    }
                    // @TODO: Add implementation for remaining code formats here
                    else -> {
                        // Currently no implementation for any other code formats
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // Display wallet card(s)
    private fun setupPaymentMethods(cardsData: PaymentMethods) {
        hideSpinner()
        show(transactionButton)
        show(instructionView)

        cardsData.paymentMethods?.let { paymentMethodList ->
            // Filter discount and payment methods
            paymentMethodList.partition { paymentMethod ->
                paymentMethod.tenderType?.type.equals("discount", true)
            }.let { partitionedList ->
                val discountList = partitionedList.first

                // Filter value and no-value discounts
                if (discountList.isNotEmpty()) {
                    show(transferContainer)
                    // A null discount rate is not equal to 0.0, so it counts as a value discount.
                    // For example, rates 10, 0 and null split into value [10, null] and no-value
                    // [0].
                    discountList.partition { discountMethod ->
                        discountMethod.tenderType?.metaData?.discountRate?.toDouble() != 0.0
                    }.let { partitionedDiscounts ->
                        val valueDiscounts = partitionedDiscounts.first
                        val noValueDiscounts = partitionedDiscounts.second

                        if (valueDiscounts.isNotEmpty()) {
                            // setupTransferContainer runs after setupValueDiscounts because its
                            // accept branch dims views that setupValueDiscounts has just filled.
                            setupValueDiscounts(valueDiscounts)
                            setupTransferContainer(valueDiscounts)
                        } else {
                            makeInvisible(discountContainer1)
                            hide(transferContainer)
                        }

                        if (noValueDiscounts.isNotEmpty()) {
                            setupNoValueDiscounts(noValueDiscounts)
                        } else {
                            makeInvisible(discountContainer2)
                        }
                    }
                } else {
                    makeInvisible(discountContainer1)
                    makeInvisible(discountContainer2)
                    hide(transferContainer)
                }

                val paymentList = partitionedList.second
                if (paymentList.isNotEmpty()) {
                    hide(linkPaymentButton)
                    show(paymentContainer)

                    // Find active paymentMethod
                    val active = paymentList.filter {
                        it.isActive == true
                    }
                    if (active.isNotEmpty()) {
                        setupPaymentContainer(active[0])
                    } else {
                        hide(paymentContainer)
                        show(linkPaymentButton)
                    }
                } else {
                    hide(paymentContainer)
                    show(linkPaymentButton)
                }
            }
        }
    }

    /**
     * The count of each flag must be exactly 1, and the flags are checked in the order transfer,
     * retract, accept. Two transferable discounts give a count of 2, which skips transfer and
     * falls to the retract check. The intent always carries the first discount in the list.
     */
    private fun setupTransferContainer(discounts: List<PaymentMethod>) {
        val transferCount = discounts.count { it.metaData?.showTransferButton == true }
        val retractCount = discounts.count { it.metaData?.showRetractButton == true }
        val acceptCount = discounts.count { it.metaData?.showAcceptButton == true }

        show(transferContainer)

        if (transferCount == 1) {
            transferIcon.setImageResource(R.drawable.icon_transfer)
            transferLabel.text = context.getString(R.string.h19_share_label)
            transferButton.setOnClickListener {
                provider?.activityRef?.run {
                    startActivity(PaymentMethodTransferActivity.transferIntent(
                        this, "Share Discount", discounts.get(0), actionCompleteListener
                    ))
                }
            }
        } else if (retractCount == 1) {
            transferIcon.setImageResource(R.drawable.icon_retract)
            transferLabel.text = context.getString(R.string.h19_retract_label)
            transferButton.setOnClickListener {
                provider?.activityRef?.run {
                    startActivity(PaymentMethodTransferActivity.retractIntent(
                        this, "Retract Discount", discounts.get(0), actionCompleteListener
                    ))
                }
            }
        } else if (acceptCount == 1) {
            // The accept branch dims the card and sets isAccepted, which actionCompleteListener
            // later uses to undo the dimming.
            setOverlay()
            walletData?.isAccepted = true
            transferIcon.setImageResource(R.drawable.icon_ribbon)
            transferLabel.text = context.getString(R.string.h19_accept_label)
            transferButton.setOnClickListener {
                provider?.activityRef?.run {
                    startActivity(PaymentMethodTransferActivity.acceptIntent(
                        this, "Accept Discount", discounts.get(0), actionCompleteListener
                    ))
                }
            }
        } else {
            hide(transferContainer)
        }
    }

    /**
     * The recipient name and user id come only from the first discount. Then one badge is inflated
     * per discount, after the container is cleared so rebinding does not duplicate badges.
     */
    private fun setupValueDiscounts(discounts: List<PaymentMethod>) {
        val retractShown = discounts.get(0).metaData?.showRetractButton == true
        if (retractShown) {
            val recipientName = (discounts.get(0).tenderType?.metaData )?.currentCardHolderName
            if (!recipientName.isNullOrEmpty()) {
                show(discountShareContainer)
                discountRecipientName.text = discounts.get(0).tenderType?.metaData?.currentCardHolderName?.trim()
            } else {
                makeInvisible(discountShareContainer)
            }
        } else {
            makeInvisible(discountShareContainer)
        }

        val userId = discounts.get(0).tenderType?.metaData?.name
        if (!userId.isNullOrEmpty()) {
            show(userIdView)
            userIdView.text = context.getString(R.string.h19_user_id_label) + discounts.get(0).tenderType?.metaData?.name
        } else {
            hide(userIdView)
        }

        discountContainer1.removeAllViews()

        discounts.forEach {
            val view = inflater.inflate(R.layout.card_h19_discount_item, discountContainer1, false)
            val valueView = view.findViewById<TextView>(MobileAppR.id.discount_value)

            try {
                // Uses up to two and at least zero fraction digits in the default locale, so 10.0
                // shows as "10%", 12.5 as "12.5%" and 33.333 as "33.33%". If formatting throws,
                // the raw value's string is used instead.
                val formatter = NumberFormat.getInstance()
                formatter.maximumFractionDigits = 2
                formatter.minimumFractionDigits = 0
                valueView.text = formatter.format(it.tenderType?.metaData?.discountRate) + "%"
            } catch (e: Exception) {
                e.printStackTrace()
                valueView.text = (it.tenderType?.metaData )?.discountRate.toString() + "%"
            }

            discountContainer1.addView(view)
        }

        show(discountContainer1)
    }

    /**
     * Clears the container, then adds one logo image per no-value discount. A discount without a
     * logo URL still adds an empty image slot.
     */
    private fun setupNoValueDiscounts(discounts: List<PaymentMethod>) {
        discountContainer2.removeAllViews()

        discounts.forEach {
            val view = inflater.inflate(R.layout.card_h19_discount_image, discountContainer2, false)
            val imageView = view.findViewById<ImageView>(MobileAppR.id.discount_image)

            if (!it.tenderType?.metaData?.logoUrl.isNullOrEmpty()) {
                Picasso.get()
                    .load(it.tenderType?.metaData?.logoUrl?.trim())
                    .into(imageView)
            }

            discountContainer2.addView(imageView)
        }

        show(discountContainer2)
    }

    /**
     * Only OPENLOOP tender types fill the detail lines. With an expiry such as "12/27", the second
     * line reads "EXP. 12/27". Any other type, or a missing type, which is passed to TenderType.of
     * as "", blanks both lines.
     */
    private fun setupPaymentContainer(paymentMethod: PaymentMethod) {
        // Load payment method logo
        if (!paymentMethod.tenderType?.metaData?.logoUrl.isNullOrEmpty()) {
            Picasso.get()
                .load(paymentMethod.tenderType?.metaData?.logoUrl?.trim())
                .into(paymentMethodLogo)
        }

        // Determine payment method type and use corresponding data fields for details
        val type = paymentMethod.tenderType?.type ?: ""
        val cardNo = when (TenderType.of(type)) {
            TenderType.OPENLOOP -> paymentMethod.tenderType?.metaData?.redactedCardNumber
            // Use any other fields for remaining payment types
            else -> ""
        }
        paymentDetail1View.text = cardNo

        val expiry = when (TenderType.of(type)) {
            TenderType.OPENLOOP -> if (!paymentMethod.tenderType?.metaData?.expiryDate.isNullOrEmpty()) {
                "EXP. ${paymentMethod.tenderType?.metaData?.expiryDate}"
            } else {
                ""
            }
            // Use any other fields for remaining payment types
            else -> ""
        }
        paymentDetail2View.text = expiry
    }

    /**
     * Dims the card to 40% opacity while an accept is pending. It must touch the same views as
     * resetOverlay so that the two calls cancel each other out.
     */
    private fun setOverlay() {
        bgImageView.alpha = 0.4f
        codeImageView.alpha = 0.4f
        userIdView.alpha = 0.4f
        discountContainer1.alpha = 0.4f
        discountContainer2.alpha = 0.4f
        discountShareContainer.alpha = 0.4f
        paymentContainer.alpha = 0.4f
        linkPaymentButton.alpha = 0.4f
        transactionButton.alpha = 0.4f
        instructionView.alpha = 0.4f
    }

    private fun resetOverlay() {
        bgImageView.alpha = 1f
        codeImageView.alpha = 1f
        userIdView.alpha = 1f
        discountContainer1.alpha = 1f
        discountContainer2.alpha = 1f
        discountShareContainer.alpha = 1f
        paymentContainer.alpha = 1f
        linkPaymentButton.alpha = 1f
        transactionButton.alpha = 1f
        instructionView.alpha = 1f
    }

    /**
     * A null frequency schedules nothing. Otherwise the delay in milliseconds passes to
     * postDelayed, and once it elapses the cached code is cleared and fetched again.
     */
    private fun refreshCode(codePath: String, refreshFreq: Long?) {
        refreshFreq?.let {
            handler?.postDelayed({
                walletData?.walletCode = null
                getCodeData(codePath)
            }, it)
        }
    }

    // Fetch multi-format code data
    private fun getCodeData(path: String) {
        // Copies the path's query parameters into an insertion-ordered map and passes them with
        // the full path. For example, "codes/root?store=12&lane=3" sends store=12 and lane=3 in
        // that order. Only a Code result is cached and rendered.
        GlobalScope.launch(Dispatchers.Main) {
            path.let {
                showSpinner()
                // Get the query parameters if any
                val uri = Uri.parse(it)
                val queryParams: MutableSet<String>? = uri.queryParameterNames
                Log.d("H19", "Code path query params: ${queryParams?.size}")

                // Create a map of the available key value pairs
                val params = LinkedHashMap<String, String?>()
                queryParams?.forEach { key ->
                    params[key] = uri.getQueryParameter(key)
                }

                // Fetch a wallet code. If dynamic params are defined, and exist, set them.
                WalletRequestUtil.getCode(null, it, params)?.let { code ->
                    when (code) {
                        is Code -> {
                            walletData?.walletCode = code
                            setupCode(code, path)
                        }
                    }
                }
            }
        }
    }

    // Fetch payment methods
    private fun getPaymentMethods() {
        // Shows the spinner, fetches, caches and renders. Only a PaymentMethods result reaches
        // setupPaymentMethods, which is what hides the spinner again.
        GlobalScope.launch(Dispatchers.Main) {
            showSpinner()
            WalletRequestUtil.getPaymentMethods(null)?.let {
                when (it) {
                    is PaymentMethods -> {
                        walletData?.paymentMethods = it
                        setupPaymentMethods(it)
                    }
                }
            }
        }
    }

    /**
     * The spinner's container visibility and its animation are switched together so that no hidden
     * spinner keeps animating.
     */
    internal fun showSpinner() {
        show(spinnerContainer)
        spinner.startAnimation()
    }

    private fun hideSpinner() {
        hide(spinnerContainer)
        spinner.stopAnimation()
    }

    // Reset card(s) to initial state after managing
    private val actionCompleteListener = object : OnActionCompleteListener<Boolean> {
        // Runs whether or not the action finished, because isComplete is not read. It drops the
        // cached payment methods, undoes the accept dimming only when isAccepted is set, and
        // refetches.
        override fun onActionComplete(isComplete: Boolean) {
            Log.d("H19", "Wallet Refresh cards")
            this@CardWalletH19ViewHolder.walletData?.paymentMethods = null
            this@CardWalletH19ViewHolder.walletData?.let {
                if (it.isAccepted) {
                    Log.d("H19", "Accept flow -- reset overlay")
                    resetOverlay()
                    it.isAccepted = false
                }
            }
            getPaymentMethods()
        }
    }

    /**
     * Cancels jobs in this holder's context and removes every pending handler callback, which
     * stops the chain of timed code refreshes.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()

        // Cancel coroutine
        parentJob.cancel(CancellationException("H19 Card VH detached/destroyed"))
        handler?.removeCallbacksAndMessages(null)
    }
}
