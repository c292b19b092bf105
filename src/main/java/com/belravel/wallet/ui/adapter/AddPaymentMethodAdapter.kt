/*
 * Shows a RecyclerView list for adding a payment method, built from AdapterRow items that each
 * hold a header, a payment method or an additional action. getItemViewType turns each row into its
 * RowType value, and onCreateViewHolder turns that value back into a layout and a holder. Header
 * rows get a HeaderViewHolder, while payment-method and additional-action rows share one layout
 * and PaymentOptionViewHolder. setData only swaps the list reference and makes no notify call. The
 * click listener is handed to holders when they are created, so setClickListener must run before
 * the list first lays out its rows.
 */
package com.belravel.wallet.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.belravel.wallet.core.data.paymentmethod.PaymentMethod
import com.belravel.wallet.core.data.tendertype.TenderTypeMetaData
import com.belravel.wallet.ui.R
import com.belravel.wallet.ui.util.OnItemClickListener

internal class AddPaymentMethodAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * A row is meant to carry one of its three fields; rowType() decides how it is drawn from
     * which field is non-null.
     */
    class AdapterRow {
        var headerText: String? = null
        var paymentMethod: PaymentMethod? = null
        var additionalAction: TenderTypeMetaData.AdditionalAction? = null

        /**
         * value is the number returned as the RecyclerView view type, so each constant needs a
         * distinct value.
         */
        enum class RowType private constructor(val value: Int) {
            HEADER(1), PAYMENT_METHOD_ADD(2), ADDITIONAL_ACTION(3);

            companion object {
                // Row types keyed by their view-type value
                private val map = RowType.values().associateBy(RowType::value)
                /**
                 * Returns null for a number that matches no constant, which onCreateViewHolder
                 * turns into an exception.
                 */
                operator fun get(value: Int): RowType? {
                    return map.get(value)
                }
            }
        }

        constructor(paymentMethod: PaymentMethod) : this(null, paymentMethod, null)
        constructor(headerText: String) : this(headerText, null, null)
        constructor(additionalAction: TenderTypeMetaData.AdditionalAction) : this(null, null, additionalAction)
        constructor(headerText: String?, paymentMethod: PaymentMethod?, additionalAction: TenderTypeMetaData.AdditionalAction?) {
            this.headerText = headerText
            this.paymentMethod = paymentMethod
            this.additionalAction = additionalAction
        }

        /**
         * Checks in a fixed order: additional action first, then payment method, otherwise header.
         * For example, a row built with both headerText and paymentMethod reports
         * PAYMENT_METHOD_ADD, and a row with all three fields null reports HEADER.
         */
        fun rowType(): RowType {
            if (null != additionalAction) {
                return RowType.ADDITIONAL_ACTION
            }
            return if (null != paymentMethod) {
                RowType.PAYMENT_METHOD_ADD
            } else RowType.HEADER
        }
    }

    private var rows: List<AdapterRow> = emptyList()
    private var clickListener: OnItemClickListener<PaymentMethod>? = null
    fun setData(list: List<AdapterRow>) {
        rows = list
    }

    fun setClickListener(listener: OnItemClickListener<PaymentMethod>) {
        this.clickListener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val rowType: AdapterRow.RowType? = AdapterRow.RowType[viewType]
        val v: View
        if (rowType == AdapterRow.RowType.HEADER) {
            v = LayoutInflater.from(parent.context).inflate(R.layout.wallet_item_header, parent, false)
            return HeaderViewHolder(v)
        } else if (rowType == AdapterRow.RowType.PAYMENT_METHOD_ADD) {
            v = LayoutInflater.from(parent.context).inflate(R.layout.wallet_item_add_payment_method, parent, false)
            // The listener is read at creation time, so a listener set after this holder exists is
            // not passed to it.
            return PaymentOptionViewHolder(v, clickListener)
        } else if (rowType == AdapterRow.RowType.ADDITIONAL_ACTION) {
            // Additional actions reuse the payment-method layout and holder, so binding cannot
            // tell them apart by holder type.
            v = LayoutInflater.from(parent.context).inflate(R.layout.wallet_item_add_payment_method, parent, false)
            return PaymentOptionViewHolder(v, clickListener)
        }
        // Reached when the view type maps to no RowType.
        throw IllegalArgumentException()
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val row = rows[position]
        if (holder is PaymentOptionViewHolder) {
            // The holder receives only paymentMethod, so for an additional-action row it is given
            // null.
            holder.bind(row.paymentMethod)
        } else if (holder is HeaderViewHolder) {
            // Header holders get the whole row so that they can read headerText.
            holder.bind(row)
        }
    }

    override fun getItemCount(): Int {
        return rows.size
    }

    override fun getItemViewType(position: Int): Int {
        // Because the view type is taken from the row's own fields, rows of different kinds can be
        // mixed in any order in the list.
        return rows[position].rowType().value
    }

}
