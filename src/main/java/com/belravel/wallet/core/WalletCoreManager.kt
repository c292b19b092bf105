package com.belravel.wallet.core

import android.content.Context
import com.belravel.wallet.core.data.SDKConfig
import com.belravel.wallet.core.network.WalletAPIInterceptor
import com.belravel.wallet.core.network.WalletAPIService
import com.belravel.wallet.core.util.KEY_WALLET_TICKET
import com.belravel.wallet.core.util.KEY_WALLET_TICKET_EXPIRATION
import com.belravel.wallet.core.util.WalletSDKInitListener
import com.belravel.wallet.core.util.WalletTicketUpdateCallback
import com.belravel.wallet.core.util.getPreference
import com.belravel.wallet.core.util.isTicketValid
import com.belravel.wallet.core.util.savePreference
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The wallet SDK's core: the ids each wallet request carries (app, device, wallet ticket), the
 * signed-in account's ticket that a wallet ticket is got with, and the wallet service on the SDK
 * config's baseURL. A wallet ticket is kept in the wallet preferences until it expires.
 */
class WalletCoreManager private constructor(private val context: Context, config: SDKConfig) {

    val appID: String? = config.appID
    var deviceID: String? = null
        private set
    var authTicket: String? = null
        private set
    var walletTicket: String? = getPreference(context, KEY_WALLET_TICKET)
        .takeIf { isTicketValid(it, getPreference(context, KEY_WALLET_TICKET_EXPIRATION)) }
        private set
    private var ticketCallback: WalletTicketUpdateCallback? = null

    internal val service = service(config)

    /**
     * The ticket requests have a client of their own: the requests that wait for a new ticket hold
     * the threads of theirs.
     */
    internal val ticketService = service(config)

    private fun service(config: SDKConfig): WalletAPIService = Retrofit.Builder()
        .baseUrl(config.baseURL)
        .client(OkHttpClient.Builder().addInterceptor(WalletAPIInterceptor()).build())
        .addConverterFactory(GsonConverterFactory.create())
        .build()
        .create(WalletAPIService::class.java)

    /** A new account (or none) gets wallet tickets of its own, so the current one is dropped. */
    fun setAuthTicket(ticket: String?) {
        authTicket = ticket
        walletTicket = null
    }

    fun setDeviceID(deviceID: String?) {
        this.deviceID = deviceID
    }

    fun registerForTicketCallback(callback: WalletTicketUpdateCallback?) {
        ticketCallback = callback
    }

    internal fun saveWalletTicket(ticket: String, expiration: Long) {
        walletTicket = ticket
        savePreference(context, KEY_WALLET_TICKET, ticket)
        savePreference(context, KEY_WALLET_TICKET_EXPIRATION, expiration.toString())
        ticketCallback?.onTicketUpdated(ticket)
    }

    companion object {
        private var sInstance: WalletCoreManager? = null

        val instance: WalletCoreManager?
            @JvmName("currentInstance") get() = sInstance

        @JvmStatic
        fun getInstance(): WalletCoreManager? = sInstance

        /** Sets the core up on the config; a config whose baseURL is no address throws. */
        @JvmStatic
        fun initialize(context: Context, config: SDKConfig, listener: WalletSDKInitListener) {
            sInstance = WalletCoreManager(context.applicationContext, config)
            listener.onSuccess()
        }
    }
}
