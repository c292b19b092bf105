/*
 * A tree of read-only models: each payment option pairs a backend service with its gateways, and
 * each gateway lists the tender types it can add. Every class is Serializable, so the whole tree
 * can travel as an intent extra.
 */
package com.belravel.wallet.core.data.config

import com.belravel.wallet.core.data.code.CodeConfig
import com.belravel.wallet.core.data.tendertype.TenderTypeObject
import java.io.Serializable

/** The wallet's configuration for a service: its payment options and its walk-up code. */
class Configuration : Serializable {
    /**
     * Null when the configuration lists no options.
     */
    val paymentOptions: List<PaymentOption>? = null
    val rootCode: CodeConfig? = null

    class PaymentOption : Serializable {
        val backendService: BackendService? = null
        val paymentGateways: List<PaymentGateway>? = null
    }

    class BackendService : Serializable {
        val type: String? = null
        val metaData: BackendServiceMetaData? = null
    }

    class BackendServiceMetaData : Serializable {
        val discountCardBackgroundImage: String? = null
        val sponsorImageUrl: String? = null
    }

    class PaymentGateway : Serializable {
        val type: String = ""
        val tenderTypes: List<TenderTypeObject>? = null
    }
}
