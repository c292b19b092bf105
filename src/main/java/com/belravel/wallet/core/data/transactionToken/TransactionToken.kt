package com.belravel.wallet.core.data.transactionToken

import com.belravel.wallet.core.data.paymentmethod.PaymentMethod
import java.math.BigDecimal

/** A payment of amount with the methods chosen, and the token the wallet answers with. */
class TransactionTokenRequest(val amount: BigDecimal?, val paymentMethods: List<PaymentMethod>)

class TransactionTokenResponse(val token: String?)
