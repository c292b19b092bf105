package com.belravel.loyalty.model.result

import com.google.gson.Gson

import retrofit2.Response

/**
 * Utils class to deserialize error responses to LoyaltyAPIError objects
 */
class ErrorUtils {

    companion object {

        private val mGson = Gson()

        @JvmStatic
        fun parseError(response: Response<*>): LoyaltyAPIError {
            var error = LoyaltyAPIError()

            // string() consumes the error body, so it can be read only once. Any failure keeps the
            // default error with generic text and no status code.
            try {
                // An empty or missing body parses to null; fall back to the default error
                error = mGson.fromJson(response.errorBody()?.string(), LoyaltyAPIError::class.java)
                    ?: throw IllegalStateException("Empty error body")
                error.mTitle = error.mError?.title
                error.mMessage = error.mError?.message
                // The status comes from the HTTP response, not the JSON body.
                error.mCode = response.code()
            } catch (e: Exception) {
                e.printStackTrace()
                error.mTitle = "Error"
                error.mMessage = "There was a problem while fetching data"
            }

            return error
        }
    }
}
