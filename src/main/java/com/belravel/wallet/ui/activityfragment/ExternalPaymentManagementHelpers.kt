package com.belravel.wallet.ui.activityfragment

import android.view.View
import com.belravel.wallet.core.data.config.Configuration
import com.belravel.wallet.core.data.paymentmethod.PaymentMethod
import com.belravel.wallet.core.data.paymentmethod.PaymentMethods
import com.belravel.wallet.core.data.result.APIError
import com.belravel.wallet.ui.R
import com.belravel.wallet.ui.util.OnItemClickListener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

/**
 * The management fragment's first load: the configuration and the cards together, the cards it
 * shows (those the member may remove, as its refresh keeps them), a dialog for a failed request,
 * then the views.
 */
internal class FetchData(private val fragment: ExternalPaymentManagementActivityFragment) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = with(fragment) {
        showSpinner()
        val config = scope.async { loadConfiguration() }
        val cards = scope.async { loadPaymentMethods() }
        var error: APIError? = null
        when (val result = config.await()) {
            is Configuration -> mConfiguration = result
            is APIError -> error = result
        }
        when (val result = cards.await()) {
            is PaymentMethods -> {
                mPaymentMethodData = result
                mPaymentMethods = result.paymentMethods?.filter { it.metaData?.showDeleteButton == true }?.toMutableList()
                if (result.requiresRefresh) refreshPaymentMethodList(result.refreshFrequency)
            }
            is APIError -> error = result
        }
        error?.let { showGenericDialog(context, it.mTitle, it.mMessage, null) }
        setupViews()
    }
}

/** The add row: opens the add-a-card screen, and lists the cards again once a card is added. */
internal class AddPaymentLayoutClickListener(private val fragment: ExternalPaymentManagementActivityFragment) : View.OnClickListener {
    override fun onClick(v: View?) =
        AddPaymentMethodActivityFragment.startModal(fragment, fragment.mServiceID, fragment.mConfiguration) { fragment.getPaymentMethodList() }
}

/** A card's remove button: asks first; OK deletes the card, Cancel lists the cards as they were. */
internal class ItemRemovedListener(private val fragment: ExternalPaymentManagementActivityFragment) : OnItemClickListener<PaymentMethod> {
    override fun onItemClick(t: PaymentMethod) {
        fragment.showConfirmationDialog(fragment.context, fragment.getString(R.string.wallet_delete_payment_method_dialog_title),
            fragment.getString(R.string.wallet_delete_payment_method_dialog_description),
            { fragment.setupPaymentUI() }, { fragment.deletePaymentMethod(t) })
    }
}
