package com.belravel.wallet.analytics

import com.belravel.wallet.core.data.paymentmethod.PaymentMethod

/** The pages and actions of adding a card and of paying. */
class AddPaymentMethodPage : WalletPage {
    override val pageMinor = "add_payment_method"
    override val pageType = WalletPageType.WALLET_ADD_PAYMENT_METHOD
}

class SelectPaymentMethodPage : WalletPage {
    override val pageMinor = "select_payment_method"
    override val pageType = WalletPageType.WALLET_SELECT_PAYMENT_METHOD
}

/** The action's minor is the tender type chosen to add. */
class AddPaymentMethodAction(paymentMethod: PaymentMethod) : WalletAction {
    override val actionType = WalletActionType.WALLET_ADD_PAYMENT_METHOD
    override val actionMinor = paymentMethod.tenderType?.type
}
