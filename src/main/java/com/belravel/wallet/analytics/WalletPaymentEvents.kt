package com.belravel.wallet.analytics

class SelectPaymentMethodPage : WalletPage {
    override val pageMinor = "select_payment_method"
    override val pageType = WalletPageType.WALLET_SELECT_PAYMENT_METHOD
}
