/*
 * Holds the list given to setData and binds each PaymentMethod to a row. A tap calls toggle, which
 * writes isActive on the PaymentMethod itself and rebinds every row. The selection cap counts only
 * methods whose tender type matches a LIMITED name, ignoring case. Removal does not happen here:
 * the removed listener gets the method and acts on it.
 */
package com.belravel.wallet.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.belravel.wallet.core.data.paymentmethod.PaymentMethod
import com.belravel.wallet.core.data.tendertype.TenderType
import com.belravel.wallet.ui.R
import com.belravel.wallet.ui.util.ImageLoader
import com.belravel.wallet.ui.util.OnItemClickListener
import com.belravel.wallet.ui.util.formatAmount
import com.belravel.wallet.ui.util.hideView
import com.belravel.wallet.ui.util.showView

/**
 * The payment methods to choose from: a tap on a row selects it or takes it off (its isActive). At
 * most maxSelection cards, PayPal and Venmo accounts are selected at once: selecting one more takes
 * the first of them off. A row whose metadata shows the delete button tells the removed listener.
 */
class ExternalPaymentFlowAdapter : RecyclerView.Adapter<ExternalPaymentFlowAdapter.ViewHolder>() {

    private var mPaymentMethods: List<PaymentMethod> = emptyList()
    /**
     * One selected limited method at a time until setMaxSelection changes it.
     */
    private var mMaxSelection = 1
    private var mItemRemovedListener: OnItemClickListener<PaymentMethod>? = null

    fun setData(paymentMethods: MutableList<PaymentMethod>?) {
        // A non-null list is kept as given, not copied, so isActive changes land on the caller's
        // objects.
        mPaymentMethods = paymentMethods.orEmpty()
        notifyDataSetChanged()
    }

    fun setMaxSelection(maxSelection: Int) {
        mMaxSelection = maxSelection
    }

    fun setOnItemRemovedListener(listener: OnItemClickListener<PaymentMethod>?) {
        mItemRemovedListener = listener
    }

    /**
     * A null tender type matches nothing, so such a method is never capped.
     */
    private fun isLimited(paymentMethod: PaymentMethod) =
        LIMITED.any { it.name.equals(paymentMethod.tenderType?.type, ignoreCase = true) }

    private fun toggle(paymentMethod: PaymentMethod) {
        // Only selecting a limited method is capped; taking one off, or a tap on any other type,
        // just flips isActive. Example: with max 2 and cards A and B selected in that list order,
        // selecting PayPal C takes A off, because A is first in list order (not first selected).
        // With max 0 there is nothing to take off, so C still turns on.
        if (!paymentMethod.isActive && isLimited(paymentMethod)) {
            val selected = mPaymentMethods.filter { it.isActive && isLimited(it) }
            if (selected.size >= mMaxSelection) selected.firstOrNull()?.isActive = false
        }
        paymentMethod.isActive = !paymentMethod.isActive
        // Every row is rebound so that the one taken off shows its box unchecked.
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.wallet_item_external_payment_method, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) = holder.bind(mPaymentMethods[position])

    override fun getItemCount() = mPaymentMethods.size

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val mCheck: CheckBox = itemView.findViewById(R.id.wallet_external_payment_item_check)
        private val mLogo: ImageView = itemView.findViewById(R.id.wallet_external_payment_item_logo)
        private val mName: TextView = itemView.findViewById(R.id.wallet_external_payment_item_name)
        private val mDetail: TextView = itemView.findViewById(R.id.wallet_external_payment_item_detail)
        private val mRemove: View = itemView.findViewById(R.id.wallet_external_payment_item_remove)

        fun bind(paymentMethod: PaymentMethod) {
            val metaData = paymentMethod.tenderType?.metaData
            mCheck.isChecked = paymentMethod.isActive
            mName.text = metaData?.name ?: metaData?.label
            // The detail falls back from the redacted card number, to the balance formatted in its
            // currency, to the display text.
            mDetail.text = metaData?.redactedCardNumber ?: metaData?.balance?.let { formatAmount(it, metaData.currencyCode) } ?: metaData?.displayText
            if (metaData?.logoUrl.isNullOrEmpty()) hideView(mLogo)
            else {
                showView(mLogo)
                ImageLoader.getInstance().loadImageFromUrl(mLogo.context, metaData?.logoUrl?.trim(), mLogo)
            }
            // The delete button follows the payment method's own metadata, not its tender type's.
            if (paymentMethod.metaData?.showDeleteButton == true) showView(mRemove) else hideView(mRemove)
            // Listeners are set again on each bind, since a recycled holder would otherwise act on
            // its earlier method.
            mRemove.setOnClickListener { mItemRemovedListener?.onItemClick(paymentMethod) }
            itemView.setOnClickListener { toggle(paymentMethod) }
        }
    }

    companion object {
        private val LIMITED = listOf(TenderType.OPENLOOP, TenderType.PAYPAL, TenderType.VENMO)
    }
}
