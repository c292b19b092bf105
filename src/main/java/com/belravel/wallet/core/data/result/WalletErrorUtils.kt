package com.belravel.wallet.core.data.result

import com.google.gson.Gson

import retrofit2.Response

class WalletErrorUtils() {

    companion object {

        private val mGson = Gson()


        @JvmStatic
        fun parseError(response: Response<*>): APIError {
            var e = APIError()
            try {
                // errorBody().string() consumes the body, so it can be read only once.
                e = mGson.fromJson(response.errorBody()?.string(), APIError::class.java)
                e.mTitle = e.mError?.title
                e.mMessage = e.mError?.message
                e.mCode = response.code()
            } catch (ex: Exception) {
                ex.printStackTrace()
                setGenericError(e)
            }
            return e
        }

        private fun setGenericError(error: APIError) {
            error.mTitle = "Error"
            error.mMessage =
                "Please relaunch the feature. If the problem persists, please close and re-open the app."
        }
    }
}
