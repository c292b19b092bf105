/*
 * Retrofit interface for the wallet backend: each suspend method maps to one HTTP endpoint and
 * returns the raw Retrofit Response. Callers therefore check the status and read errorBody
 * themselves; WalletErrorUtils.parseError accepts such a Response. Every call except the four
 * transfer calls sends a serviceID query parameter. Path values marked encoded = true are inserted
 * as given, so a value containing '/' spans several segments. Plain @Path values such as
 * transactionId are percent-encoded, so a '/' in them becomes %2F. Templates starting with '/'
 * resolve against the host of the base URL, which drops any path the base URL carries.
 */
package com.belravel.wallet.core.network

import com.belravel.wallet.core.data.code.Code
import com.belravel.wallet.core.data.config.Configuration
import com.belravel.wallet.core.data.context.PaymentGatewayContext
import com.belravel.wallet.core.data.paymentmethod.PaymentMethod
import com.belravel.wallet.core.data.paymentmethod.PaymentMethods
import com.belravel.wallet.core.data.paymentmethod.ProvisionRequest
import com.belravel.wallet.core.data.ticket.WalletTicketRequest
import com.belravel.wallet.core.data.ticket.WalletTicketResponse
import com.belravel.wallet.core.data.transaction.TransactionItemDetails
import com.belravel.wallet.core.data.transaction.Transactions
import com.belravel.wallet.core.data.transactionToken.TransactionTokenRequest
import com.belravel.wallet.core.data.transactionToken.TransactionTokenResponse
import com.belravel.wallet.core.data.transfer.TransferRequest
import com.belravel.wallet.core.data.transfer.TransferResponse

import okhttp3.ResponseBody

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.QueryMap

/**
 *  Used to connect to wallet api endpoints
 */
interface WalletAPIService {
    // Ticket
    @POST("/ticket")
    suspend fun getTicket(
        @Query("serviceID") serviceId: String,
        @Body ticketRequest: WalletTicketRequest
    ): Response<WalletTicketResponse>

    // Transaction Token
    @POST("/wallet/transactionToken")
    suspend fun getTransactionToken(
        @Query("serviceID") serviceId: String,
        @Body path: TransactionTokenRequest
    ): Response<TransactionTokenResponse>

    // POST Payment Method
    @POST("/wallet/{provisionPath}/provision")
    suspend fun addPaymentMethod(
        @Path(value = "provisionPath", encoded = true) provisionPath: String,
        @Query("serviceID") serviceId: String,
        @Body provisionRequest: ProvisionRequest
    ): Response<PaymentMethod>

    // DELETE Payment Methods
    @DELETE("/wallet/{deletePath}")
    suspend fun deletePaymentMethod(
        @Path(value = "deletePath", encoded = true) deletePath: String,
        @Query("serviceID") serviceId: String
    ): Response<ResponseBody>

    // GET Payment Methods
    @GET("/wallet/cards")
    suspend fun getPaymentMethods(
        @Query("serviceID") serviceId: String
    ): Response<PaymentMethods>

    // GET Payment Gateway Context
    @GET("/wallet/{contextPath}/context")
    suspend fun getGatewayContext(
        @Path(value = "contextPath", encoded = true) contextPath: String,
        @Query("serviceID") serviceId: String
    ): Response<PaymentGatewayContext>

    // PUT Payment Method Preferences
    @PUT("/wallet/cards")
    suspend fun updatePaymentPreferences(
        @Query("serviceID") serviceId: String,
        @Body body: PaymentMethods?
    ): Response<PaymentMethods>

    // GET Configuration
    @GET("/wallet/config")
    suspend fun getConfiguration(
        @Query("serviceID") serviceId: String
    ): Response<Configuration>


    // GET All Transactions (with all backend services)
    @GET("/wallet/transactions")
    suspend fun getTransactions(
        @Query("serviceID") serviceId: String
    ): Response<Transactions>

    // GET Transactions Thread
    @GET("/wallet/transactions/{transactionId}")
    suspend fun getTransactionDetail(
        @Path("transactionId") id: String,
        @Query("serviceID") serviceId: String
    ): Response<TransactionItemDetails>

    // GET All External Transactions (by backendService)
    @GET("/wallet/{backendService}/transactions")
    suspend fun getExternalTransactions(
        @Path("backendService") backendService: String,
        @Query("serviceID") serviceId: String
    ): Response<Transactions>

    // GET External Transactions Detail
    @GET("/wallet/{backendService}/transactions/{transactionId}")
    suspend fun getExternalTransactionDetail(
        @Path("backendService") backendService: String,
        @Path("transactionId") transactionId: String,
        @Query("serviceID") serviceId: String
    ): Response<TransactionItemDetails>


    /**
     * The template is only the placeholder, so codePath supplies the whole relative URL, and it is
     * resolved after substitution. A value starting with '/' replaces the base URL's path; one
     * without a leading '/' is resolved relative to it. queryParams entries follow serviceID:
     * codePath "x/y" with {k: "v"} gives x/y?serviceID=…&k=v.
     */
    @GET("{codePath}")
    suspend fun getCode(
        @Path(value = "codePath", encoded = true) codePath: String,
        @Query("serviceID") serviceId: String,
        @QueryMap queryParams: Map<String, String>
    ): Response<Code>

    // Transfer
    @POST("/wallet/{path}/transfer")
    suspend fun initiateTransfer(
        @Path(value = "path", encoded = true) path: String,
        @Body body: TransferRequest
    ): Response<TransferResponse?>

    @POST("/wallet/{path}/transfer/accept")
    suspend fun acceptTransfer(
        @Path(value = "path", encoded = true) path: String
    ): Response<ResponseBody?>

    /**
     * Same shape as accept. Because path is encoded, "a/b" yields /wallet/a/b/transfer/decline.
     */
    @POST("/wallet/{path}/transfer/decline")
    suspend fun declineTransfer(
        @Path(value = "path", encoded = true) path: String
    ): Response<ResponseBody?>

    /**
     * Retracting a transfer posts to the cancel endpoint; no endpoint named retract is used.
     */
    @POST("/wallet/{path}/transfer/cancel")
    suspend fun retractTransfer(
        @Path(value = "path", encoded = true) path: String
    ): Response<ResponseBody?>

}
