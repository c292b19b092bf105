/*
 * Declares the loyalty service's HTTP endpoints for Retrofit as suspend functions returning
 * Response. A non-2xx status does not throw, so callers such as LoyaltyRequestUtil must check
 * isSuccessful. Request and response bodies are converted with Gson.
 */
package com.belravel.loyalty.network

import com.belravel.loyalty.model.auctions.AuctionsResponse
import com.belravel.loyalty.model.program.LoyaltyHubProgram
import com.belravel.loyalty.model.rewards.RedeemedReward
import com.belravel.loyalty.model.rewards.Reward
import com.belravel.loyalty.model.rewards.RewardRedeemRequest
import com.belravel.loyalty.model.rewards.RewardRedeemResponse
import com.belravel.loyalty.model.ticket.LoyaltyEventRequest
import com.belravel.loyalty.model.ticket.LoyaltyTicketRequest
import com.belravel.loyalty.model.ticket.LoyaltyTicketResponse
import com.belravel.loyalty.model.voucher.VoucherRedeemRequest
import com.belravel.loyalty.model.voucher.VoucherRedeemResponse
import com.belravel.nba.mobile.accounts.BelravelAccountManager

import okhttp3.ResponseBody

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path

/** The loyalty service's endpoints, relative to the backend's address. */
interface LoyaltyAPIService {
    /**
     * The account access ticket goes in BelravelAccountManager.TICKET_HEADER. LoyaltyAPIHelper's
     * interceptor still adds the loyalty ticket header when one is held.
     */
    @POST("loyalty/ticket")
    suspend fun getTicket(@Header(BelravelAccountManager.TICKET_HEADER) accessTicket: String, @Body request: LoyaltyTicketRequest): Response<LoyaltyTicketResponse>

    /**
     * Lists the event names that earn points.
     */
    @GET("loyalty/earn-events")
    suspend fun getEarnEvents(): Response<List<String>>

    /**
     * The body is kept raw as a ResponseBody because only success or failure matters.
     */
    @POST("loyalty/events")
    suspend fun submitEvent(@Body request: LoyaltyEventRequest): Response<ResponseBody>

    @GET("loyalty/program")
    suspend fun getProgram(): Response<LoyaltyHubProgram>

    /**
     * The id is inserted into the path segment.
     */
    @GET("loyalty/rewards/{id}")
    suspend fun getReward(@Path("id") id: String): Response<Reward>

    /**
     * The id appears both in the path and, as a field, in the request body built by the caller.
     */
    @POST("loyalty/rewards/{id}/redeem")
    suspend fun redeemReward(@Path("id") id: String, @Body request: RewardRedeemRequest): Response<RewardRedeemResponse>

    /** operation: claim, transfer (to recipient), retract or accept. */
    @POST("loyalty/redeemed/{id}/{operation}")
    suspend fun operateRedeemedReward(@Path("id") id: String, @Path("operation") operation: String, @Body recipient: Map<String, String>): Response<RedeemedReward>

    /**
     * Returns the auction rewards, a sponsor image and an optional refresh interval.
     */
    @GET("loyalty/auctions")
    suspend fun getAuctions(): Response<AuctionsResponse>

    @POST("loyalty/vouchers")
    suspend fun redeemVoucher(@Body request: VoucherRedeemRequest): Response<VoucherRedeemResponse>
}
