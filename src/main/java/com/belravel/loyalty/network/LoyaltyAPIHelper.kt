/*
 * Builds the Retrofit client for the loyalty service. An OkHttp interceptor adds the member's
 * current loyalty ticket to every outgoing request.
 */
package com.belravel.loyalty.network

import android.content.Context

import com.belravel.loyalty.LoyaltyManager

import okhttp3.OkHttpClient

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The loyalty service's client at baseURL: each request carries the member's loyalty ticket while
 * one is held.
 */
class LoyaltyAPIHelper private constructor(val service: LoyaltyAPIService) {

    companion object {
        const val TICKET_HEADER = "X-Loyalty-Ticket"

        @JvmStatic
        fun newInstance(baseURL: String, context: Context): LoyaltyAPIHelper {
            // The interceptor reads LoyaltyManager's ticket on each request, not once at build
            // time. A ticket obtained after this helper is created is therefore sent without
            // building a new client.
            val client = OkHttpClient.Builder()
                .addInterceptor { chain ->
                    val ticket = LoyaltyManager.getInstance().loyaltyTicket
                    val request = chain.request().newBuilder()
                    // The header is left off when the ticket is null or empty.
                    if (!ticket.isNullOrEmpty()) request.header(TICKET_HEADER, ticket)
                    chain.proceed(request.build())
                }
                .build()
            // Retrofit requires baseURL to end in "/". The relative paths in LoyaltyAPIService
            // resolve against it.
            val retrofit = Retrofit.Builder()
                .baseUrl(baseURL)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
            return LoyaltyAPIHelper(retrofit.create(LoyaltyAPIService::class.java))
        }
    }
}
