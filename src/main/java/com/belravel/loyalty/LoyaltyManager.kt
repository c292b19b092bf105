/*
 * Keeps one shared loyalty session: initialize builds the single instance, and getInstance returns
 * it or throws until then. The ticket and its expiration live in a private SharedPreferences file,
 * and reading the ticket gives it back only while the stored expiration is a number in the future.
 * When a context is given, the constructor creates the API helper and subscribes to the SSO bus
 * and the named loyalty bus. Login fetches a new ticket and logout clears the stored values.
 * Report events are submitted only when they match the earn-opportunity list, while server actions
 * are always submitted. Requests run as coroutines on the IO dispatcher under a supervisor job.
 */
package com.belravel.loyalty

import android.content.Context
import android.content.SharedPreferences

import com.belravel.common.android.util.DLog
import com.belravel.common.android.util.RxBus
import com.belravel.loyalty.events.LoyaltyReportEvent
import com.belravel.loyalty.events.LoyaltyReportServerAction
import com.belravel.loyalty.model.achievement.RequirementAction
import com.belravel.loyalty.network.LoyaltyAPIHelper
import com.belravel.loyalty.network.LoyaltyRequestUtil
import com.belravel.nba.mobile.accounts.BelravelAccountManager
import com.belravel.nba.mobile.accounts.events.UserSSOEvent

import java.util.Locale

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

import rx.subscriptions.CompositeSubscription

/**
 * The constructor is private, so instances come only from initialize in the companion.
 */
class LoyaltyManager private constructor(context: Context?, baseURL: String) {

    private val LOYALTY_PREF_FILE = "Loyalty preferences file"
    private val KEY_LOYALTY_TICKET = "Loyalty ticket key"
    private val KEY_LOYALTY_TICKET_EXPIRATION = "Loyalty ticket expiration key"
    internal val KEY_LOYALTY_CLIENT_SEQ_NUM = "Loyalty Achievement client sequence number"

    companion object
    {
        private var sInstance: LoyaltyManager? = null

        @JvmStatic
        fun initialize(context: Context?, baseURL: String) {
            // Each call builds a new instance and replaces the previous one, whose bus listeners
            // stop.
            sInstance?.mSubscriptions?.unsubscribe()
            sInstance = LoyaltyManager(context, baseURL)
            DLog.v("LoyaltyManager", "Loyalty Instance Initialized")
            // Earn opportunities are requested only for an already authenticated user; until
            // setEarnOpportunities fills the list it stays empty, and shouldTrackEvent then
            // rejects every report event.
            if (BelravelAccountManager.isUserAuthenticated()) {
                DLog.v("Loyalty|Config", "Get Earn opportunities")
                LoyaltyRequestUtil.getActiveEarnEvents(context)
            }
        }

        @JvmStatic
        fun getInstance(): LoyaltyManager {
            // Callers must run initialize first, or this throws IllegalStateException.
            if (sInstance != null) {
                return sInstance as LoyaltyManager
            } else {
                throw IllegalStateException("Loyalty Manager not initialized")
            }
        }
    }

    internal var mContext: Context? = context
    private var mBaseURL: String = baseURL
    private var mAPIHelper: LoyaltyAPIHelper? = null

    private var mLoyaltyTicket: String? = null

    var loyaltyTicket: String?
        get() {
            // Both values are read from preferences on every access, so a ticket expires without
            // any write.
            val ticket = getPreference(KEY_LOYALTY_TICKET)
            val expiration = getPreference(KEY_LOYALTY_TICKET_EXPIRATION)
            return if (ticket.isNullOrEmpty()) {
                ""
            } else {
                // Example: ticket "abc" with expiration "1000" returns "" because 1000 ms after
                // the epoch is long past.
                if (isValid(ticket, expiration)) ticket else ""
            }
        }
        set(value) {
            // A null value is stored as "", which the getter treats as no ticket; the expiration
            // is not touched here and must be set through setLoyaltyExpiration.
            mLoyaltyTicket = value
            savePreference(KEY_LOYALTY_TICKET,  value ?: "" )
        }


    private var earnOpportunities: List<String> = arrayListOf()
    /**
     * SupervisorJob keeps one failed request from cancelling the scope and the other requests in
     * it.
     */
    private val scope = CoroutineScope(Dispatchers.IO+ SupervisorJob())
    // The bus listeners, stopped when initialize replaces this instance.
    private val mSubscriptions = CompositeSubscription()
    init {
        // With a null context nothing is registered and the API helper stays null; preference
        // reads then return null and writes do nothing.
        mContext?.let {
            DLog.v("LoyaltyManager", "Initializing Loyalty API Helper Instance")
            mAPIHelper = LoyaltyAPIHelper.newInstance(mBaseURL, it)
            registerSSOEvents()
            DLog.v("LoyaltyManager", "Register for Earn opportunities")
            registerReportEvents()
            registerServerActions()
        }
    }

    fun getEarnOpportunities(): List<String> {
       return earnOpportunities
    }

    fun setEarnOpportunities(list: List<String>) {
        earnOpportunities = list
    }

    fun getAPIHelper(): LoyaltyAPIHelper? {
        return mAPIHelper
    }

    fun setLoyaltyExpiration(value: String?) {
        // A null value becomes "", which isValid rejects.
        savePreference(KEY_LOYALTY_TICKET_EXPIRATION, value ?: "" )
    }

    private fun clearLoyaltyPreferences() {
        removePreference(KEY_LOYALTY_TICKET)
        removePreference(KEY_LOYALTY_TICKET_EXPIRATION)
        // Logout also drops the client sequence number, not only the ticket data.
        removePreference(KEY_LOYALTY_CLIENT_SEQ_NUM)
    }

    internal fun getPreference(key: String): String? {
        val preferences = mContext?.getSharedPreferences(LOYALTY_PREF_FILE, Context.MODE_PRIVATE)
        // Gives null without a context and "" for a key that was never written.
        return preferences?.getString(key, "")
    }

    internal fun savePreference(key: String, value: String) {
        mContext?.let {
            val preferences = it.getSharedPreferences(LOYALTY_PREF_FILE, Context.MODE_PRIVATE)
            // apply writes to disk in the background, but later reads in this process see the new
            // value at once.
            preferences?.edit()?.putString(key, value)?.apply()
        }
    }
    private fun removePreference(key: String) {
        mContext?.let {
            val preferences = it.getSharedPreferences(LOYALTY_PREF_FILE, Context.MODE_PRIVATE)
            preferences?.edit()?.remove(key)?.apply()
        }
    }

    // The expiration is stored as epoch milliseconds.
    private fun isValid(ticket: String?, expiration: String?): Boolean {
        if (ticket.isNullOrEmpty() || expiration.isNullOrEmpty())
            return false
        else {
            var tokenDate: Long = 0
            try {
                // A non-numeric value such as "abc" throws NumberFormatException and the ticket
                // counts as invalid.
                tokenDate = expiration.toLong()
            } catch (e: Exception) {
                e.printStackTrace()
                return false
            }
            // Strictly greater, so an expiration equal to the current time already counts as
            // expired.
            return tokenDate > System.currentTimeMillis()
        }
    }

    private fun registerSSOEvents() {
        mSubscriptions.add(RxBus.getInstance().register(
            UserSSOEvent::class.java
        ) {
            if(it.loggedIn)
            {
                fetchNewTicket()
            }
            else
            {
                clearLoyaltyPreferences()
            }
        })
    }

    private fun fetchNewTicket() {
        // The current ticket, "" when missing or expired, is read through the singleton on the
        // calling thread before the request is launched.
        val token = getInstance().loyaltyTicket
        // The handler only prints the error, so a failed request does not crash the app.
        val coroutineExceptionHandler = CoroutineExceptionHandler { _, throwable ->
            throwable.printStackTrace()
        }
        scope.launch(coroutineExceptionHandler) {
            fetchNewTicketRequest(token, this@LoyaltyManager)
        }
    }

    private fun shouldTrackEvent(event: String?): Boolean {
        if(event.isNullOrEmpty())
            return false
        // Matching uses the default locale and expects lowercase list entries: "ABC" becomes "abc"
        // and matches only an entry "abc".
        var lowercaseEvent = event.lowercase(Locale.getDefault())
        return earnOpportunities.contains(lowercaseEvent)
    }

    private fun registerReportEvents() {
        mSubscriptions.add(RxBus.getNamedInstance("LOYALTY_BUS")
            .register(LoyaltyReportEvent::class.java) { event ->
                    mContext?.let { context ->
                        val loyaltyEvent = RequirementAction.getRequirementAction(context,
                            event.event)
                        val params = event.additionalParameters
                        DLog.v("LoyaltyManager", "Received an activity event $loyaltyEvent")
                        if(!loyaltyEvent.isNullOrEmpty())
                        {
                            if(shouldTrackEvent(loyaltyEvent))
                            {
                                DLog.v("LoyaltyManager", "Submitting an activity event $loyaltyEvent")
                                submitEvent(loyaltyEvent, params)
                            }
                        }
                    }
                })
    }

    private fun registerServerActions() {
        mSubscriptions.add(RxBus.getNamedInstance("LOYALTY_BUS").register(LoyaltyReportServerAction::class.java) {
            // The context is ignored here, and it still refers to the server action, which skips
            // the earn-opportunity filter.
            mContext?.let {  _ ->
                val serverEvent = it.event
                val params = it.additionalParameters
                DLog.v("LoyaltyManager", "Received a server action $serverEvent")
                if(!serverEvent.isNullOrEmpty())
                {
                    submitEvent(serverEvent, params)
                }
            }
        })
    }

    private fun submitEvent(event: String, params: Map<String, String>?) {
        val coroutineExceptionHandler = CoroutineExceptionHandler { _, throwable ->
            throwable.printStackTrace()
        }
        // Each submission is its own coroutine on the IO pool, so several events may reach the
        // server in any order.
        scope.launch(coroutineExceptionHandler) {
            submitEventRequest(event, this@LoyaltyManager, params)
        }
    }

}
