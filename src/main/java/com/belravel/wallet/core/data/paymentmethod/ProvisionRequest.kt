package com.belravel.wallet.core.data.paymentmethod

import com.belravel.wallet.core.data.tendertype.TenderTypeObject

/** Body of a new card's provisioning: the tender as the gateway made it (its nonce) and whether to use it. */
class ProvisionRequest(val tenderType: TenderTypeObject?, val isActive: Boolean)
