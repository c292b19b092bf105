/*
 * Gives each transfer step (transfer, retract, accept, decline) three pages (start, completed and
 * denied) plus a cancel and a confirm action. Each of these is a one-line subclass that only fixes
 * its type. The two base classes read the card's tender type once, at construction, so a page or
 * action already built keeps the minor it was made with even if the payment method changes
 * afterwards.
 */
package com.belravel.wallet.analytics

import com.belravel.wallet.core.data.paymentmethod.PaymentMethod

/** A step of a card's transfer; the page's minor is the card's tender type. */
open class TransferFlowPage(paymentMethod: PaymentMethod, override val pageType: WalletPageType) : WalletPage {
    /**
     * An empty string, not null, when the card has no tender type; TransferFlowAction keeps null
     * in that case, so pages and actions report a missing tender type differently.
     */
    override val pageMinor = paymentMethod.tenderType?.type.orEmpty()
}

/**
 * A page's type is bound only by its subclass, so each WalletPageType step constant here has
 * exactly one class, and a new step needs both a constant and a class.
 */
class TransferPage(pm: PaymentMethod) : TransferFlowPage(pm, WalletPageType.WALLET_TRANSFER)
class TransferCompletedPage(pm: PaymentMethod) : TransferFlowPage(pm, WalletPageType.WALLET_TRANSFER_COMPLETED)
class TransferDeniedPage(pm: PaymentMethod) : TransferFlowPage(pm, WalletPageType.WALLET_TRANSFER_DENIED)
class RetractTransferPage(pm: PaymentMethod) : TransferFlowPage(pm, WalletPageType.WALLET_RETRACT_TRANSFER)
class RetractCompletedPage(pm: PaymentMethod) : TransferFlowPage(pm, WalletPageType.WALLET_RETRACT_COMPLETED)
class RetractDeniedPage(pm: PaymentMethod) : TransferFlowPage(pm, WalletPageType.WALLET_RETRACT_DENIED)
class AcceptTransferPage(pm: PaymentMethod) : TransferFlowPage(pm, WalletPageType.WALLET_ACCEPT_TRANSFER)
class AcceptCompletedPage(pm: PaymentMethod) : TransferFlowPage(pm, WalletPageType.WALLET_ACCEPT_COMPLETED)
class AcceptDeniedPage(pm: PaymentMethod) : TransferFlowPage(pm, WalletPageType.WALLET_ACCEPT_DENIED)
class DeclineTransferPage(pm: PaymentMethod) : TransferFlowPage(pm, WalletPageType.WALLET_DECLINE_TRANSFER)
class DeclineCompletedPage(pm: PaymentMethod) : TransferFlowPage(pm, WalletPageType.WALLET_DECLINE_COMPLETED)
class DeclineDeniedPage(pm: PaymentMethod) : TransferFlowPage(pm, WalletPageType.WALLET_DECLINE_DENIED)

/** A button of the transfer screen; the action's minor is the card's tender type. */
open class TransferFlowAction(paymentMethod: PaymentMethod, override val actionType: WalletActionType) : WalletAction {
    /**
     * Null when the card has no tender type, unlike the page minor, which becomes an empty string.
     */
    override val actionMinor = paymentMethod.tenderType?.type
}

/**
 * Each step has one cancel and one confirm action, each bound to its own WalletActionType in the
 * same way the pages bind their page types.
 */
class CancelTransferAction(pm: PaymentMethod) : TransferFlowAction(pm, WalletActionType.WALLET_TRANSFER_CANCEL)
class ConfirmTransferAction(pm: PaymentMethod) : TransferFlowAction(pm, WalletActionType.WALLET_TRANSFER_CONFIRM)
class CancelTransferRetractionAction(pm: PaymentMethod) : TransferFlowAction(pm, WalletActionType.WALLET_RETRACT_TRANSFER_CANCEL)
class ConfirmTransferRetractionAction(pm: PaymentMethod) : TransferFlowAction(pm, WalletActionType.WALLET_RETRACT_TRANSFER_CONFIRM)
class CancelTransferAcceptanceAction(pm: PaymentMethod) : TransferFlowAction(pm, WalletActionType.WALLET_ACCEPT_TRANSFER_CANCEL)
class ConfirmTransferAcceptanceAction(pm: PaymentMethod) : TransferFlowAction(pm, WalletActionType.WALLET_ACCEPT_TRANSFER_CONFIRM)
class CancelTransferDeclinationAction(pm: PaymentMethod) : TransferFlowAction(pm, WalletActionType.WALLET_DECLINE_TRANSFER_CANCEL)
class ConfirmTransferDeclinationAction(pm: PaymentMethod) : TransferFlowAction(pm, WalletActionType.WALLET_DECLINE_TRANSFER_CONFIRM)
