/*
 * Serializable set of nullable flags choosing which payment-method buttons to show, all false by
 * default, plus an optional image URL.
 */
package com.belravel.wallet.core.data.paymentmethod

import java.io.Serializable

class PaymentMethodMetaData : Serializable {
    val imageUrl: String?=null
    var showTransferButton : Boolean?= false
    var showActivateButton : Boolean?=false
    var showDeleteButton : Boolean?=false
    var showRetractButton : Boolean?=false
    var showAcceptButton : Boolean?=false
}
