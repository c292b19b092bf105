package com.belravel.wallet.ui.adapter

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.belravel.wallet.ui.R

/** A header row of the add-a-payment-method list: the name of the gateway whose options follow. */
internal class HeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private val mHeaderText: TextView = itemView.findViewById(R.id.wallet_item_header_text)

    fun bind(row: AddPaymentMethodAdapter.AdapterRow) {
        mHeaderText.text = row.headerText
    }
}
