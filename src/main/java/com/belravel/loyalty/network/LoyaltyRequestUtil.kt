/*
 * Wraps each loyalty endpoint in a single request function that never throws. It returns the
 * parsed body on success or a LoyaltyAPIError, so callers separate the two with "is" checks.
 * Public calls use LoyaltyManager's API helper, while the internal ticket and event calls take a
 * helper from the caller. Earn events are fetched on a background scope and handed to
 * LoyaltyManager.
 */
package com.belravel.loyalty.network

import android.content.Context

import com.belravel.common.android.util.DLog
import com.belravel.loyalty.LoyaltyManager
import com.belravel.loyalty.model.result.ErrorUtils
import com.belravel.loyalty.model.result.LoyaltyAPIError
import com.belravel.loyalty.model.rewards.RewardRedeemRequest
import com.belravel.loyalty.model.ticket.LoyaltyEventRequest
import com.belravel.loyalty.model.ticket.LoyaltyTicketRequest
import com.belravel.loyalty.model.voucher.VoucherRedeemRequest

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

import retrofit2.Response

/**
 * The loyalty service's calls. Each answers the parsed result, or a LoyaltyAPIError with the
 * service's title and message (or, when no answer came, why).
 */
object LoyaltyRequestUtil {

    /**
     * The SupervisorJob keeps one failed launch from cancelling the other launches on this scope.
     */
    private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())

    /**
     * The return type is Any. It is either the response body of type T or a LoyaltyAPIError.
     */
    internal suspend fun <T> request(helper: LoyaltyAPIHelper?, call: suspend LoyaltyAPIService.() -> Response<T>): Any {
        // Without a helper, no call is made.
        val service = helper?.service ?: return error("Loyalty is not available")
        return try {
            val response = service.call()
            // A successful response with no body, for example a 204, is still turned into an
            // error.
            if (response.isSuccessful) response.body() ?: error("The loyalty service sent no answer")
            else ErrorUtils.parseError(response)
        } catch (e: Exception) {
            DLog.e("Loyalty request failed", e)
            error("There was a problem while fetching data")
        }
    }

    private fun error(message: String) = LoyaltyAPIError().apply {
        mTitle = "Error"
        mMessage = message
    }

    /**
     * This uses whatever helper LoyaltyManager holds at call time.
     */
    private suspend fun <T> request(call: suspend LoyaltyAPIService.() -> Response<T>): Any =
        request(LoyaltyManager.getInstance().getAPIHelper(), call)

    /** Fetches the events that earn points and hands them to the LoyaltyManager. */
    fun getActiveEarnEvents(context: Context?) {
        if (context == null) return
        scope.launch {
            val events = request { getEarnEvents() }
            // An error result is not a List, so the current earn opportunities stay unchanged.
            // Elements that are not strings are dropped.
            if (events is List<*>) LoyaltyManager.getInstance().setEarnOpportunities(events.filterIsInstance<String>())
        }
    }

    internal suspend fun getTicket(helper: LoyaltyAPIHelper?, accessTicket: String, ticket: String?) =
        request(helper) { getTicket(accessTicket, LoyaltyTicketRequest(ticket)) }

    internal suspend fun submitEvent(helper: LoyaltyAPIHelper?, event: LoyaltyEventRequest) = request(helper) { submitEvent(event) }

    suspend fun getLoyaltyProgram() = request { getProgram() }

    suspend fun getReward(id: String): Any? = request { getReward(id) }

    suspend fun redeemReward(id: String, request: RewardRedeemRequest) = request { redeemReward(id, request) }

    /**
     * A null recipient is sent as {"recipient": ""}.
     */
    suspend fun operateRedeemedReward(id: String, operation: String, recipient: String?) =
        request { operateRedeemedReward(id, operation, mapOf("recipient" to recipient.orEmpty())) }

    suspend fun getLoyaltyAuctions() = request { getAuctions() }

    suspend fun redeemVoucher(code: String) = request { redeemVoucher(VoucherRedeemRequest(code)) }
}
