/*
 * Lets the user type and submit a loyalty voucher code from a home card. bind styles the card,
 * sets labels from the card's extra data, puts focus and the soft keyboard on the input, restores
 * any code cached for this adapter position, and wires the submit button. The cache comes from the
 * shared ViewHolderCacheProvider, so a typed code outlives view recycling. The holder's own
 * coroutine job is cancelled when the view detaches.
 */
package com.belravel.nba.mobile.home.recycler.authgatedviewholders

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView

import com.belravel.common.android.ui.ProgressSpinner
import com.belravel.common.android.ui.getStyledRectangleDrawable
import com.belravel.common.android.ui.hide
import com.belravel.common.android.ui.show
import com.belravel.common.android.util.DLog
import com.belravel.nba.mobile.home.cards.RedesignCardsListPopup
import com.belravel.nba.mobile.home.cards.ShadowCard
import com.belravel.nba.mobile.home.recycler.BaseViewHolder
import com.belravel.nba.mobile.home.recycler.ViewHolderCacheProvider
import com.belravel.nba.mobileapp.R

import java.util.concurrent.CancellationException

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class CardLoyaltyVoucherH22ViewHolder(
    itemView: View,
    viewHolderCache: ViewHolderCacheProvider?,
    private val popup: RedesignCardsListPopup?
) : BaseViewHolder(itemView), CoroutineScope {

    private val voucherLabel: TextView = itemView.findViewById(R.id.card_loyalty_voucher_label)
    internal val voucherInput: EditText = itemView.findViewById(R.id.card_loyalty_voucher_input)
    private val voucherSubmitButton: TextView =
        itemView.findViewById(R.id.card_loyalty_voucher_submit)
    private val spinner: ProgressSpinner = itemView.findViewById(R.id.item_spinner)
    private val spinnerContainer: ViewGroup = itemView.findViewById(R.id.container_spinner_frame)
    /**
     * Parent of this holder's coroutine scope, cancelled in onDetachedFromWindow; nothing in this
     * class replaces it, so after a detach any coroutine started in this scope is cancelled at
     * once.
     */
    private var parentJob: Job = Job()
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + parentJob

    /**
     * Keyed by adapter position; construction throws IllegalArgumentException when the provider is
     * null or yields a null cache.
     */
    internal val voucherCache: MutableMap<Int, String> = viewHolderCache?.h22LoyaltyVoucherCache
        ?: throw IllegalArgumentException("Must provide voucher cache")

    override fun bind(card: ShadowCard) {
        updateStyling(card.style)
        bindLoyaltyVoucherCardData(card)
    }

    fun bindLoyaltyVoucherCardData(card: ShadowCard) {
        cardView.redesignAnalyticsReporter.buildAnalyticsTypeMinor(
            card.contentType,
            card.analyticsId,
            card.carouselPosition,
            ""
        ).also { value ->
            overrideAnalyticsTypeMinor(value)
        }

        // Each bind asks for focus: requestFocusFromTouch is tried only when requestFocus fails,
        // and the keyboard opens only if one of them succeeds.
        if (voucherInput.requestFocus() || voucherInput.requestFocusFromTouch()) {
            DLog.v("H22", "Has focus")
            showKeyboard()
        }

        // A label changes only when its key is present; null extra data, an empty map or a missing
        // key leaves the current text.
        card.additionalCardData?.let { additionalCardData ->
            if (additionalCardData.isNotEmpty()) {
                if (additionalCardData.containsKey("cardLabel")) {
                    voucherLabel.text = additionalCardData["cardLabel"]
                }

                if (additionalCardData.containsKey("buttonLabel")) {
                    voucherSubmitButton.text = additionalCardData["buttonLabel"]
                }
            }
        }

        // A code is restored only when the cache holds a non-empty value for this position;
        // otherwise the field is not touched.
        if (voucherCache.containsKey(adapterPosition) && !voucherCache[adapterPosition].isNullOrEmpty()) {
            DLog.v("H22: Fetch value from cache")
            voucherInput.setText(
                voucherCache[adapterPosition],
                TextView.BufferType.EDITABLE
            )
        }

        voucherSubmitButton.setOnClickListener {
            hideKeyboard()
            showSpinner()
            submitVoucher()
        }
    }

    /**
     * Text that is only whitespace is not empty here, but an empty field shows the invalid voucher
     * popup and caches nothing. Otherwise the redemption is launched and the code is stored under
     * the current position, and the spinner is hidden as soon as the launch call returns, not when
     * the request ends.
     */
    private fun submitVoucher() {
        if (voucherInput.text.toString().isEmpty()) {
            hideSpinner()
            showPopup(
                context.getString(com.belravel.nfl.bears.R.string.invalid_voucher_popup_title),
                context.getString(com.belravel.nfl.bears.R.string.invalid_voucher_popup_message)
            )
        } else {
            redeemVoucher(voucherInput.text.toString())
            voucherCache[adapterPosition] = voucherInput.text.toString()
            hideSpinner()
        }
    }

    private fun redeemVoucher(code: String) {
        // Launched on GlobalScope with the main dispatcher, so it is not a child of parentJob and
        // detaching the view does not cancel it.
        GlobalScope.launch(Dispatchers.Main) {
            redeemVoucherRequest(code, this@CardLoyaltyVoucherH22ViewHolder)
        }
    }

    private fun showKeyboard() {
        val imm: InputMethodManager =
            context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(voucherInput, InputMethodManager.SHOW_IMPLICIT)
    }

    private fun hideKeyboard() {
        val imm: InputMethodManager =
            context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(voucherInput.windowToken, 0)
    }

    /**
     * Does nothing when no popup was supplied; a null title falls back to the h22 label string and
     * a null message to an empty string.
     */
    internal fun showPopup(title: String?, message: String?) {
        popup?.showMessagePopup(title ?: context.getString(com.belravel.nfl.bears.R.string.h22_text_label), message ?: "")
    }

    /**
     * The scope job is cancelled, then focus leaves the input and the keyboard is closed for its
     * window token.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        parentJob.cancel(CancellationException("H22 Card VH detached/destroyed"))
        voucherInput.clearFocus()
        hideKeyboard()
    }

    private fun showSpinner() {
        spinnerContainer.show()
        spinner.startAnimation()
    }

    private fun hideSpinner() {
        spinnerContainer.hide()
        spinner.stopAnimation()
    }

    override fun updateCardPrimaryTextColor(color: Int) {
        voucherLabel.setTextColor(color)
        voucherInput.setTextColor(color)
    }

    override fun updateCardSecondaryTextColor(color: Int) {
        voucherInput.setHintTextColor(color)
    }

    override fun updateCardPrimaryTintTextColor(color: Int) {
        voucherSubmitButton.setTextColor(color)
    }

    override fun updateCardPrimaryTintColor(color: Int) {
        // The button is filled and stroked in the tint color, while the input gets a white fill
        // with a tint border; both use stroke width 1 and corner radius 5.
        voucherSubmitButton.background = getStyledRectangleDrawable(GradientDrawable(), fillColor = color, strokeColor = color, strokeWidth = 1, cornerRadius = 5)

        voucherInput.background = getStyledRectangleDrawable(GradientDrawable(), fillColor = Color.WHITE, strokeColor = color, strokeWidth = 1, cornerRadius = 5)
    }
}
