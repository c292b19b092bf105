package com.belravel.common.android.thirdparty

import android.content.Context
import android.content.Intent

/**
 * The registered partner integrations: consent changes reach them, and a link is offered to each
 * in turn.
 */
class YinzThirdPartyIntegrationManager private constructor() {

    companion object {
        private val instance = YinzThirdPartyIntegrationManager()

        @JvmStatic
        fun getInstance() = instance
    }

    private val profileListeners = LinkedHashSet<YinzThirdPartyIntegration>()
    private val consentListeners = LinkedHashSet<YinzThirdPartyIntegration>()

    fun addProfileListener(integration: YinzThirdPartyIntegration) {
        profileListeners += integration
    }

    fun addConsentUpdateListeners(integration: YinzThirdPartyIntegration) {
        consentListeners += integration
    }

    fun consentUpdated(context: Context) = consentListeners.forEach { it.consentUpdated(context) }

    /** The screen of the first integration that takes [intent]'s link, or null. */
    fun handleThirdPartyIntent(context: Context, intent: Intent): Intent? =
        (profileListeners + consentListeners).firstNotNullOfOrNull { it.handleThirdPartyIntent(context, intent) }
}
