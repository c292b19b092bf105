package com.belravel.wallet.core.network

import com.belravel.wallet.core.data.transfer.TransferRequest
import com.belravel.wallet.core.WalletCoreManager
import com.belravel.wallet.core.data.paymentmethod.PaymentMethod
import com.belravel.wallet.core.data.paymentmethod.PaymentMethods
import com.belravel.wallet.core.data.paymentmethod.ProvisionRequest
import com.belravel.wallet.core.data.result.APIError
import com.belravel.wallet.core.data.result.WalletErrorUtils
import com.belravel.wallet.core.data.ticket.WalletTicketRequest
import com.belravel.wallet.core.data.ticket.WalletTicketResponse
import com.belravel.wallet.core.data.transactionToken.TransactionTokenRequest
import com.belravel.wallet.core.data.transactionToken.TransactionTokenResponse
import retrofit2.Response
import java.io.IOException
import java.math.BigDecimal

/**
 * The wallet's requests. Each returns the answer's model, or an APIError (the server's error, or
 * one saying that the wallet has not started or could not be reached).
 */
object WalletRequestUtil {

    private suspend fun <T> call(
        service: WalletAPIService? = WalletCoreManager.instance?.service,
        request: suspend WalletAPIService.() -> Response<T>,
    ): Any? {
        service ?: return APIError().apply { mTitle = "Error"; mMessage = "The wallet has not started yet." }
        return try {
            val response = service.request()
            if (response.isSuccessful) response.body() else WalletErrorUtils.parseError(response)
        } catch (e: IOException) {
            APIError().apply { mTitle = "Error"; mMessage = e.message }
        }
    }

    suspend fun getConfigurationData(serviceID: String?) = call { getConfiguration(serviceID.orEmpty()) }

    suspend fun getPaymentMethods(serviceID: String?) = call { getPaymentMethods(serviceID.orEmpty()) }

    /** Sends the cards back with their active states; the answer is the list as it now stands. */
    suspend fun updatePaymentMethods(serviceID: String?, paymentMethods: List<PaymentMethod>?) =
        call { updatePaymentPreferences(serviceID.orEmpty(), PaymentMethods(paymentMethods)) }

    /** deletePath is "backendService/card/id". */
    suspend fun deletePaymentMethod(serviceID: String?, deletePath: String) =
        call { deletePaymentMethod(deletePath, serviceID.orEmpty()) }

    /** codePath may carry its own query, which goes with queryParams; null names and values are left out. */
    suspend fun getCode(serviceID: String?, codePath: String, queryParams: Map<out String?, String?>) =
        call {
            getCode(codePath.substringBefore('?'), serviceID.orEmpty(),
                queryParams.mapNotNull { (key, value) -> if (key != null && value != null) key to value else null }.toMap())
        }

    suspend fun getTransactions(serviceID: String?) = call { getTransactions(serviceID.orEmpty()) }

    suspend fun getTransactionDetail(serviceID: String?, transactionId: String) =
        call { getTransactionDetail(transactionId, serviceID.orEmpty()) }

    /** contextPath is "backendService/paymentGateway": the gateway's set-up (its client token, Google Pay's requests). */
    suspend fun getGatewayContextData(serviceID: String?, contextPath: String) =
        call { getGatewayContext(contextPath, serviceID.orEmpty()) }

    /** provisionPath is "backendService/paymentGateway/tenderType"; the answer is the card as the wallet keeps it. */
    suspend fun provisionPaymentMethod(serviceID: String?, provisionPath: String, paymentMethod: PaymentMethod) =
        call { addPaymentMethod(provisionPath, serviceID.orEmpty(), ProvisionRequest(paymentMethod.tenderType, paymentMethod.isActive)) }

    /** Pays amount with the methods given: the transaction token (a String), or an APIError. */
    suspend fun getTransactionToken(serviceID: String?, amount: BigDecimal?, paymentMethods: List<PaymentMethod>) =
        call { getTransactionToken(serviceID.orEmpty(), TransactionTokenRequest(amount, paymentMethods)) }
            .let { if (it is TransactionTokenResponse) it.token else it }

    /** Gets a wallet ticket for the signed-in account and keeps it. */
    suspend fun getWalletTicket(serviceID: String?): Any? {
        val core = WalletCoreManager.instance
        val result = call(core?.ticketService) { getTicket(serviceID.orEmpty(), WalletTicketRequest(core?.authTicket)) }
        if (result is WalletTicketResponse) core?.saveWalletTicket(result.ticket, result.expiration)
        return result
    }

    /** Transfers: path is "backendService/paymentGateway/id" of the card. */
    suspend fun initiateTransfer(path: String, request: TransferRequest) = call { initiateTransfer(path, request) }

    suspend fun retractTransfer(path: String) = call { retractTransfer(path) }

    suspend fun acceptTransfer(path: String) = call { acceptTransfer(path) }

    suspend fun declineTransfer(path: String) = call { declineTransfer(path) }
}
