/*
 * Shows cards in expanded-layout rows, each bound by PaymentMethodLargeViewHolder with the shared
 * button listener. The isExpanded flag on each PaymentMethod decides whether its info layout
 * shows.
 */
package com.belravel.wallet.ui.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.belravel.wallet.core.data.paymentmethod.PaymentMethod
import com.belravel.wallet.ui.R

/** A list of cards: the open one shows its details and buttons; a tap on another opens it. */
internal class PaymentMethodsAdapter(private val listener: PaymentMethodButtonListener?) :
    RecyclerView.Adapter<PaymentMethodLargeViewHolder>() {

    private var paymentMethods: List<PaymentMethod> = emptyList()

    fun setPaymentMethodList(list: MutableList<PaymentMethod>) {
        // The list is copied, so later changes to the caller's list show only after another call.
        // The PaymentMethod objects are shared, so isExpanded is written on them.
        paymentMethods = list.toList()
        notifyDataSetChanged()
    }

    override fun getItemCount() = paymentMethods.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = PaymentMethodLargeViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.wallet_item_payment_method_expanded, parent, false), listener)

    override fun onBindViewHolder(holder: PaymentMethodLargeViewHolder, position: Int) {
        val paymentMethod = paymentMethods[position]
        holder.bind(paymentMethod)
        if (paymentMethod.isExpanded) holder.showInfoLayout() else holder.hideInfoLayout()
        holder.itemView.setOnClickListener {
            // After a tap exactly the tapped card is expanded, matched by identity; a tap on the
            // open card keeps it open.
            paymentMethods.forEach { it.isExpanded = it === paymentMethod }
            notifyDataSetChanged()
        }
    }
}
