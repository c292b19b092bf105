package com.belravel.wallet.core.util

import android.content.Context
import android.content.SharedPreferences

const val PREF_FILE = "WALLET CORE PREFERENCES"
const val KEY_WALLET_TICKET = "WALLET TICKET"
const val KEY_WALLET_TICKET_EXPIRATION = "WALLET TICKET EXPIRATION"

/**
 * Returns whether the ticket is valid or not
 */
fun isTicketValid(ticket: String?, expiration: String?): Boolean {
    return !ticket.isNullOrEmpty() && !expiration.isNullOrEmpty() && try {
        expiration.toLong() > System.currentTimeMillis()
    } catch (e: Exception) {
        e.printStackTrace()
        false
    }
}

/**
 * get value from shared preferences by key
 */
fun getPreference(context: Context?, key: String): String? {
    return context?.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE)?.getString(key, "")
}

/**
 * save value to shared preferences by key
 */
fun savePreference(context: Context?, key: String, value: String) {
    context?.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE)?.edit()?.putString(key, value)?.apply()
}

/**
 * remove value from shared Preferences by key
 */
fun removePreference(context: Context?, key: String) {
    context?.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE)?.edit()?.remove(key)?.apply()
}

fun clearPreferences(context: Context?) {
    removePreference(context, KEY_WALLET_TICKET)
    removePreference(context, KEY_WALLET_TICKET_EXPIRATION)
}

/** The same as clearPreferences(context), in the extension form that callers use. */
@JvmName("clearContextPreferences")
fun Context?.clearPreferences() = clearPreferences(this)
