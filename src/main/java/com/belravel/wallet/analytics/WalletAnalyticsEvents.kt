/*
 * Defines the shape of a wallet action, the wallet page types, and concrete pages and actions.
 * Each fixes its own type and takes its minor either from a constant string or from its
 * constructor data. Every minor is read once at construction, and any minor taken from data may be
 * null.
 */
package com.belravel.wallet.analytics

import com.belravel.wallet.ads.model.WalletSponsorAd
import com.belravel.wallet.core.data.paymentmethod.PaymentMethod

/** A user's action in the wallet, as the analytics callback receives it. */
interface WalletAction {
    val actionType: WalletActionType
    val actionMinor: String?
}

/** The wallet's pages. */
enum class WalletPageType {
    WALLET_WALK_UP,
    WALLET_TRANSACTIONS,
    WALLET_ADD_PAYMENT_METHOD,
    WALLET_SELECT_PAYMENT_METHOD,
    WALLET_TRANSFER,
    WALLET_TRANSFER_COMPLETED,
    WALLET_TRANSFER_DENIED,
    WALLET_RETRACT_TRANSFER,
    WALLET_RETRACT_COMPLETED,
    WALLET_RETRACT_DENIED,
    WALLET_ACCEPT_TRANSFER,
    WALLET_ACCEPT_COMPLETED,
    WALLET_ACCEPT_DENIED,
    WALLET_DECLINE_TRANSFER,
    WALLET_DECLINE_COMPLETED,
    WALLET_DECLINE_DENIED
}

/**
 * These pages carry a constant minor rather than one taken from data.
 */
class WalkUpPage : WalletPage {
    override val pageMinor = "walk_up"
    override val pageType = WalletPageType.WALLET_WALK_UP
}

class TransactionsPage : WalletPage {
    override val pageMinor = "transactions"
    override val pageType = WalletPageType.WALLET_TRANSACTIONS
}

/** The action's minor is the card's tender type. */
class EnablePaymentMethodAction(paymentMethod: PaymentMethod) : WalletAction {
    override val actionType = WalletActionType.WALLET_ENABLE_PAYMENT_METHOD
    /**
     * Null when the card has no tender type; the transfer pages turn that case into an empty
     * string instead.
     */
    override val actionMinor = paymentMethod.tenderType?.type
}

class DisablePaymentMethodAction(paymentMethod: PaymentMethod) : WalletAction {
    override val actionType = WalletActionType.WALLET_DISABLE_PAYMENT_METHOD
    override val actionMinor = paymentMethod.tenderType?.type
}

class ViewTransactionDetailAction(transactionId: String?) : WalletAction {
    override val actionType = WalletActionType.WALLET_TRANSACTIONS_VIEW_DETAIL
    override val actionMinor = transactionId
}

class SponsorBarAdClickAction(ad: WalletSponsorAd?) : WalletAction {
    override val actionType = WalletActionType.AD_SPO_BAR_CLICK
    /**
     * The ad's click-through address, not its image, and null when no ad is given.
     */
    override val actionMinor = ad?.clickthroughUrl
}
