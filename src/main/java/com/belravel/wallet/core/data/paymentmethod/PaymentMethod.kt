package com.belravel.wallet.core.data.paymentmethod

import com.belravel.wallet.core.data.code.Code
import com.belravel.wallet.core.data.tendertype.TenderTypeObject
import java.io.Serializable

/** One card (or other tender) of a member's wallet. */
class PaymentMethod : Serializable {
    var id: String? = null
    /** A PaymentMethodType name. */
    var type: String? = null
    var backendService: String = ""
    var paymentGateway: String = ""
    var tenderType: TenderTypeObject? = null
    var metaData: PaymentMethodMetaData? = null
    var isActive: Boolean = false
    /** Whether the member added it (and so may remove it). */
    var isUserAdded: Boolean = false
    var currencyCode: String? = null
    /** A method for one payment only, such as Google Pay's, which the wallet does not keep. */
    var ephemeral: Boolean = false
    /** Whether the list shows the card open; the screen's own state, never sent. */
    @Transient
    var isExpanded: Boolean = false
    /** Where the card's own code is fetched (path on the wallet server, with its query). */
    var codePath: String? = null
    /** The card's code as last fetched, and whether the list shows its detail; the screen's own state. */
    @Transient
    var paymentCode: Code? = null
    @Transient
    var showDetail: Boolean = false
}
