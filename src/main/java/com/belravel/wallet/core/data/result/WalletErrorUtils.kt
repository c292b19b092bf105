/*
 * Turns a failed Retrofit response into an APIError. It parses the error body as JSON with one
 * shared Gson instance, copies the nested title and message up to the top level, and records the
 * HTTP status code. If anything throws along the way, the stack trace is printed and a generic
 * title and message are set instead.
 */
package com.belravel.wallet.core.data.result

import com.google.gson.Gson

import retrofit2.Response

class WalletErrorUtils() {

    companion object {

        private val mGson = Gson()


        @JvmStatic
        fun parseError(response: Response<*>): APIError {
            var error = APIError()
            try {
                error = mGson.fromJson(response.errorBody()?.string(), APIError::class.java)
                error.mTitle = error.mError?.title
                error.mMessage = error.mError?.message
                error.mCode = response.code()
            } catch (ex: Exception) {
                ex.printStackTrace()
                setGenericError(error)
            }
            return error
        }

        private fun setGenericError(error: APIError) {
            error.mTitle = "Error"
            error.mMessage =
                "Please relaunch the feature. If the problem persists, please close and re-open the app."
        }
    }
}
