/*
 * Stand-in for the partner's fan-engagement SDK, which no registry serves: the members that the
 * app calls. It keeps what it is told (identifiers, location tracking, push token) and the last
 * link it was handed, which its web screen opens.
 */
package com.calnofen.sdk

import androidx.lifecycle.LifecycleObserver

class CalnoFenSDK internal constructor(val apiKey: String) : LifecycleObserver {

    var locationEnabled = false
        private set
    var locationTracking = false
        private set
    var ticketmasterID: String? = null
        private set
    var yinzid: String? = null
        private set
    var pushNotificationToken: String? = null
        private set
    val identifiers = HashMap<String, String>()

    /** The last link handed to the SDK: the page that its web screen shows. */
    var url: String? = null
        private set

    fun setLocationEnabled(enabled: Boolean) {
        locationEnabled = enabled
    }

    fun enableLocationTracking() {
        locationTracking = true
    }

    fun disableLocationTracking() {
        locationTracking = false
    }

    fun setArbitraryIdentifiers(values: HashMap<String, String>) = identifiers.putAll(values)

    fun setTicketmasterID(id: String) {
        ticketmasterID = id
    }

    fun setYinzid(id: String) {
        yinzid = id
    }

    fun handleUrl(link: String) {
        url = link
    }

    fun setPushNotificationToken(token: String) {
        pushNotificationToken = token
    }
}
