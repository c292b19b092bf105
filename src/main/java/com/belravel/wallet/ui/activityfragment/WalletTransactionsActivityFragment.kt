/*
 * Fetches the member's transactions for the service ID in the launching intent and adds one
 * inflated row per transaction to the list. Each row's tenders are added as TenderTypeDetailLayout
 * views. When detail is allowed, a tap on the row calls showDetail, which fetches that
 * transaction's line items and adds them to the row's items group. Both requests run in coroutines
 * started with mExceptionHandler, and an APIError from either is shown in a generic dialog.
 */
package com.belravel.wallet.ui.activityfragment

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.ViewGroup
import android.widget.TextView
import com.belravel.wallet.analytics.TransactionsPage
import com.belravel.wallet.analytics.ViewTransactionDetailAction
import com.belravel.wallet.analytics.WalletAnalyticsManager
import com.belravel.wallet.analytics.WalletPage
import com.belravel.wallet.core.data.result.APIError
import com.belravel.wallet.core.data.transaction.TransactionItemDetails
import com.belravel.wallet.core.data.transaction.Transactions
import com.belravel.wallet.core.network.WalletRequestUtil
import com.belravel.wallet.ui.R
import com.belravel.wallet.ui.WalletSDKManager
import com.belravel.wallet.ui.util.KEY_SERVICE_ID
import com.belravel.wallet.ui.util.LineItemDetailLayout
import com.belravel.wallet.ui.util.TenderTypeDetailLayout
import com.belravel.wallet.ui.util.formatAmount
import com.belravel.wallet.ui.util.formatDate
import com.belravel.wallet.ui.util.showView
import kotlinx.coroutines.launch
import java.math.BigDecimal

/**
 * A member's wallet transactions: each with its date, total and the tenders that paid it. Where
 * the SDK config shows transaction details, a tap on one lists its items.
 */
class WalletTransactionsActivityFragment : WalletBaseActivityFragment() {

    /**
     * Null when the intent has no such extra; it is passed to both requests as it is.
     */
    private var mServiceID: String? = null

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        mServiceID = activity?.intent?.getStringExtra(KEY_SERVICE_ID)
        setContentView(R.layout.wallet_fragment_transactions)
        setTitle(getString(R.string.wallet_transactions_title))
        // If getTransactions throws, hideSpinner below is skipped and the exception goes to
        // mExceptionHandler instead.
        launch(mExceptionHandler) {
            showSpinner()
            val response = WalletRequestUtil.getTransactions(mServiceID)
            hideSpinner()
            // A response that is neither Transactions nor APIError falls through, and nothing is
            // shown.
            when (response) {
                is Transactions -> showTransactions(response.transactions.orEmpty())
                is APIError -> showGenericDialog(context, response.mTitle, response.mMessage, null)
            }
        }
    }

    private fun showTransactions(transactions: List<Transactions.Transaction>) {
        val list = requireView().findViewById<ViewGroup>(R.id.wallet_transactions_list)
        // A null list arrives here as empty through orEmpty, so it shows the empty view too.
        if (transactions.isEmpty()) showView(requireView().findViewById(R.id.wallet_transactions_empty))
        transactions.forEach { transaction ->
            val row = layoutInflater.inflate(R.layout.wallet_item_transaction, list, false)
            row.findViewById<TextView>(R.id.wallet_transaction_title).text = transaction.title
            row.findViewById<TextView>(R.id.wallet_transaction_date).text = transaction.date?.let { formatDate(it, "MMM d, yyyy h:mm a") }
            // A missing total is formatted as zero in the transaction's currency rather than left
            // blank.
            row.findViewById<TextView>(R.id.wallet_transaction_total).text = formatAmount(transaction.total ?: BigDecimal.ZERO, transaction.currencyCode)
            val tenders = row.findViewById<ViewGroup>(R.id.wallet_transaction_tenders)
            transaction.tenders?.forEach { tender ->
                tenders.addView(TenderTypeDetailLayout(requireContext()).apply {
                    setImageUrl(tender.logoUrl)
                    // A tender without an amount gets a null price, not a zero one.
                    setItemPrice(tender.amount?.let { formatAmount(it, transaction.currencyCode) })
                })
            }
            // Comparing with false keeps details on when the config or its flag is null: only an
            // explicit false leaves the row without a tap listener.
            if (WalletSDKManager.getInstance().sdkConfig?.showTransactionDetail != false) {
                row.setOnClickListener { showDetail(transaction, row.findViewById(R.id.wallet_transaction_items)) }
            }
            list.addView(row)
        }
    }

    /** Fetches a transaction's items once and lists them under it. */
    private fun showDetail(transaction: Transactions.Transaction, items: ViewGroup) {
        // A transaction without an ID can't be looked up, so a tap on its row does nothing.
        val id = transaction.transactionId ?: return
        // The check counts rows already added, so later taps after a successful fetch stop here. A
        // tap while the fetch is running, or after a failed or empty one, fetches again.
        if (items.childCount > 0) return
        WalletAnalyticsManager.trackAction(ViewTransactionDetailAction(id), getAnalyticsPageInstance())
        launch(mExceptionHandler) {
            when (val response = WalletRequestUtil.getTransactionDetail(mServiceID, id)) {
                is TransactionItemDetails -> response.lineItems.filterNotNull().forEach { item ->
                    items.addView(LineItemDetailLayout(requireContext()).apply {
                        setItemName(item.name)
                        setItemQuantity(item.quantity?.toString().orEmpty())
                        // An item's own currency wins; without one, the transaction's currency is
                        // used.
                        setItemPrice(item.price?.let { formatAmount(it, item.currencyCode ?: transaction.currencyCode) })
                    })
                }
                is APIError -> showGenericDialog(context, response.mTitle, response.mMessage, null)
            }
        }
    }

    override fun getAnalyticsPageInstance(): WalletPage? = TransactionsPage()

    companion object {
        // The service ID goes in under KEY_SERVICE_ID, where onActivityCreated reads it back.
        fun buildIntent(context: Context?, serviceID: String?): Intent =
            Intent(context, WalletTransactionsActivityFragment::class.java).putExtra(KEY_SERVICE_ID, serviceID)
    }
}
