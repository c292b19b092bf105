package com.belravel.loyalty

import android.content.Context

/**
 * The loyalty programme's manager, reduced to what the build uses so far: the loyalty ticket and
 * its expiry that web pages store. The loyalty area brings in the whole class
 * (waiting/com/belravel/loyalty/LoyaltyManager.kt) in its place.
 */
class LoyaltyManager private constructor(private val context: Context?) {

    private val LOYALTY_PREF_FILE = "Loyalty preferences file"
    private val KEY_LOYALTY_TICKET = "Loyalty ticket key"
    private val KEY_LOYALTY_TICKET_EXPIRATION = "Loyalty ticket expiration key"

    companion object {
        private var sInstance: LoyaltyManager? = null

        @JvmStatic
        fun initialize(context: Context?, baseURL: String) {
            sInstance = LoyaltyManager(context)
        }

        @JvmStatic
        fun getInstance(): LoyaltyManager = sInstance ?: throw IllegalStateException("Loyalty Manager not initialized")
    }

    /** The stored ticket while it is valid, else "". */
    var loyaltyTicket: String?
        get() {
            val ticket = preferences()?.getString(KEY_LOYALTY_TICKET, "")
            val expiration = preferences()?.getString(KEY_LOYALTY_TICKET_EXPIRATION, "")
            return if (com.belravel.wallet.core.util.isTicketValid(ticket, expiration)) ticket else ""
        }
        set(value) {
            preferences()?.edit()?.putString(KEY_LOYALTY_TICKET, value ?: "")?.apply()
        }

    /** Expects epoch milliseconds as text. */
    fun setLoyaltyExpiration(value: String?) {
        preferences()?.edit()?.putString(KEY_LOYALTY_TICKET_EXPIRATION, value ?: "")?.apply()
    }

    private fun preferences() = context?.getSharedPreferences(LOYALTY_PREF_FILE, Context.MODE_PRIVATE)
}
