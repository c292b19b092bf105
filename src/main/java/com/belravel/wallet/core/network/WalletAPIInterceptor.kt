package com.belravel.wallet.core.network

import android.os.Build
import android.util.Log

import com.belravel.wallet.core.WalletCoreManager

import kotlinx.coroutines.runBlocking

import okhttp3.Interceptor
import okhttp3.Response

private const val TAG = "WalletAPIInterceptor"
/**
 * On every request this adds JSON headers, the app, device and ticket IDs when present, and fixed
 * client query parameters. On a 401 it refreshes the wallet ticket and retries once.
 */
class WalletAPIInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): okhttp3.Response {
        // Request customization: add request headers
        val requestBuilder = chain.request().newBuilder()
            .addHeader("Accept", "application/json")
            .addHeader("Content-Type", "application/json")

        val appID = WalletCoreManager.instance?.appID
        val oldWalletTicket = WalletCoreManager.instance?.walletTicket
        val deviceID = WalletCoreManager.instance?.deviceID

        if(!appID.isNullOrEmpty()){
            Log.d(TAG, "App ID available, added $appID")
            requestBuilder.addHeader("X-BelraVel-AppID", appID)
        }

        if (!deviceID.isNullOrEmpty()) {
            Log.d(TAG, "Device ID available, added $deviceID")
            requestBuilder.addHeader("X-BelraVel-DeviceID", deviceID)
        }

        if (!oldWalletTicket.isNullOrEmpty()) {
            Log.d(TAG, "Ticket available, added")
            requestBuilder.addHeader("X-BelraVel-Ticket", oldWalletTicket)
        }

        //Adding additional query param to the url
        val httpUrl = chain.request().url
        // addQueryParameter appends, so a URL that already has one of these names ends up with
        // both values.
        val newQueryUrl = httpUrl.newBuilder()
            .addQueryParameter("os", "Android")
            .addQueryParameter("ff", "mobile")
            .addQueryParameter("os_version", Build.VERSION.RELEASE)
            .addQueryParameter("version", "1.7.0")
            .build()

        Log.d(TAG, "Request Url: $newQueryUrl")

        requestBuilder.url(newQueryUrl)

        // Finally you can build the request
        val request = requestBuilder.build()
        Log.d(TAG,"New Request: ${request.method} ${request.url}")
        // Now you can proceed with the request
        val response = chain.proceed(request)
        Log.d(TAG,"Response: $response")

        // Check the response for a 401 Unauthorized status
        if (response.code == 401) {
            // Obtain a new wallet ticket (runBlocking is used to make this a synchronous block)
            Log.e(TAG, "401 Error")
            // runBlocking holds this OkHttp thread until the ticket request finishes, so the retry
            // below reads the refreshed ticket. The refresh runs only when an auth ticket exists.
            // A failure is logged, and the retry still happens.
            runBlocking {
                try {
                    Log.d(TAG, "Get ticket for auth ticket")
                    val authTicket = WalletCoreManager.instance?.authTicket
                    if (!authTicket.isNullOrEmpty()) {
                        WalletRequestUtil.getWalletTicket(null)
                    }
                } catch (e: Exception) {
                    // Handle the exception
                    Log.e(TAG, "Failed to get ticket request")
                    e.printStackTrace()
                }
            }

            // Close the previous response to free up resources
            Log.d(TAG, "Create Next request, close previous response body")
            // Closing releases the first response's body and connection before the chain proceeds
            // a second time.
            response.close()

            // Add the new wallet ticket header to the original request
            val newWalletTicket = WalletCoreManager.instance?.walletTicket
            Log.d(TAG, "Ticket: " + (if (newWalletTicket.isNullOrEmpty()) "none" else "present"))
            if (!newWalletTicket.isNullOrEmpty()) {
                // Adding authorization header
                requestBuilder.header("X-BelraVel-Ticket", newWalletTicket)
                Log.d(TAG, "Adding authorization header")
            }

            // Build a new request using the updated requestBuilder
            val newRequest = requestBuilder.build()

            Log.d(TAG, "Request after 401: ${newRequest.method} ${newRequest.url}")

            // Proceed with the new request and return its response
            val retryResponse = chain.proceed(newRequest)
            Log.d(
                TAG,
                "Response after 401: $retryResponse"
            )
            // The retry's response is returned whatever its code, so a second 401 reaches the
            // caller.
            return retryResponse
        }

        // If no 401 Unauthorized status, return the original response
        return response
    }
}
