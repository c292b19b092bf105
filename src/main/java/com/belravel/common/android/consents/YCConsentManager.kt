/*
 * Keeps the user's consent to the partner experiences as two booleans in private shared
 * preferences, and asks for it with a two-button dialog. Either button writes the same answer to
 * both keys, then the integration manager passes the change to its consent listeners.
 */
package com.belravel.common.android.consents

import android.app.AlertDialog
import android.content.Context
import com.belravel.common.android.thirdparty.YinzThirdPartyIntegrationManager
import com.belravel.nfl.bears.R

/**
 * The user's consents to the partner experiences (Unity, CalnoFen), kept in the app's preferences;
 * the pop-up asks for them and tells the integrations when they change.
 */
class YCConsentManager private constructor(context: Context) {

    companion object {
        private const val PREFERENCES = "consents"
        private const val KEY_UNITY = "unity"
        private const val KEY_CALNOFEN = "calnofen"

        /**
         * Each call builds a new instance; instances share state only through the preferences
         * file.
         */
        @JvmStatic
        fun getInstance(context: Context) = YCConsentManager(context)
    }

    private val preferences = context.applicationContext.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)

    /**
     * False until the user has answered the pop-up.
     */
    fun getUnityConsentStatus() = preferences.getBoolean(KEY_UNITY, false)

    fun getCalnoFenConsentStatus() = preferences.getBoolean(KEY_CALNOFEN, false)

    private fun setConsents(context: Context, granted: Boolean) {
        // apply writes to disk in the background, but the in-memory preferences already hold the
        // new values when the listeners read them.
        preferences.edit().putBoolean(KEY_UNITY, granted).putBoolean(KEY_CALNOFEN, granted).apply()
        YinzThirdPartyIntegrationManager.getInstance().consentUpdated(context)
    }

    fun showPopUp(context: Context) {
        AlertDialog.Builder(context)
            .setTitle(R.string.consent_title)
            .setMessage(R.string.consent_message)
            .setPositiveButton(R.string.consent_allow) { _, _ -> setConsents(context, true) }
            .setNegativeButton(R.string.consent_deny) { _, _ -> setConsents(context, false) }
            .show()
    }
}
