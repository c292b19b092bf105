package com.belravel.wallet.core.data.transactionToken

/** Body and answer of the transaction-token request (filled in with the payment flows). */
class TransactionTokenRequest

class TransactionTokenResponse
