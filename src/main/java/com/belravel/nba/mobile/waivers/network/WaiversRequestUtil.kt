package com.belravel.nba.mobile.waivers.network

import com.belravel.common.android.application.BaseApplication
import com.belravel.common.android.util.DLog
import com.belravel.common.android.util.config.BaseConfig
import com.belravel.nba.mobile.accounts.BelravelAccountManager
import com.belravel.nba.mobile.waivers.model.account.AddSubAccountRequest
import com.belravel.nba.mobile.waivers.model.account.AddSubAccountResponse
import com.belravel.nba.mobile.waivers.model.result.WaiversAPIError
import com.belravel.nba.mobile.waivers.model.waivers.AccountWaiver
import com.belravel.nfl.bears.R
import com.google.gson.Gson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import java.io.File
import java.io.IOException

/**
 * The waivers service's calls, for the signed-in user (its ticket goes with each). Each answers
 * the service's reply, a [WaiversAPIError] when it refused or could not be reached, or null when
 * the reply cannot be read.
 */
object WaiversRequestUtil {

    private val client = OkHttpClient()
    private val gson = Gson()

    /** Adds the child of [request] as a sub-account of the user, for waiver [waiverId]. */
    suspend fun addSubAccount(request: AddSubAccountRequest, waiverId: String?): Any? {
        val path = path(R.string.waivers_subaccount_path) + (waiverId?.let { "?waiverId=$it" } ?: "")
        return post(path, gson.toJson(request).toRequestBody("application/json".toMediaType()), AddSubAccountResponse::class.java)
    }

    /** Signs waiver [waiverId] for the user, or its sub-account [subAccountId], with the signature image in [file]. */
    suspend fun submitSignature(file: File, waiverId: String, subAccountId: String?): Any? {
        val path = path(R.string.waivers_signature_path, waiverId) + (subAccountId?.let { "?subAccountId=$it" } ?: "")
        return post(path, file.asRequestBody("image/png".toMediaType()), AccountWaiver::class.java)
    }

    private fun path(id: Int, vararg args: Any) = BaseApplication.getInstance().getString(id, *args)

    private suspend fun post(path: String, body: RequestBody, type: Class<*>): Any? = withContext(Dispatchers.IO) {
        val request = Request.Builder().url(BaseConfig.getBaseUrl(null) + path).post(body)
        BelravelAccountManager.getCachedAccessTicket().takeIf { it.isNotEmpty() }?.let { request.header(BelravelAccountManager.TICKET_HEADER, it) }
        try {
            client.newCall(request.build()).execute().use { response ->
                val text = response.body?.string().orEmpty()
                runCatching { gson.fromJson(text, if (response.isSuccessful) type else WaiversAPIError::class.java) }.getOrNull()
            }
        } catch (e: IOException) {
            DLog.e("Waivers request failed: $path", e)
            WaiversAPIError(mMessage = "The waivers service cannot be reached.")
        }
    }
}
