/*
 * Builds an OkHttp request and sends it asynchronously. createRequest first appends URL-encoded
 * query parameters to the URL, then merges fixed JSON Accept and Content-Type headers with the
 * caller's headers. It takes the body media type from the merged Content-Type and enqueues the
 * call with the caller's callback. A non-empty body makes the request a POST; otherwise the
 * builder's default GET applies. Header entries that OkHttp rejects are logged and skipped, so
 * they do not fail the request.
 */
package com.belravel.wallet.core.network

import android.util.Log

import java.io.UnsupportedEncodingException
import java.net.URLEncoder

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Headers
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody

class OkHttpRequestUtil(private val mClient: OkHttpClient) {


    fun createRequest(
        url: String?,
        data: ByteArray?,
        rawHeaders: Map<String, String>?,
        queryParams: Map<String, String>?,
        callback: Callback
    ): Call? {
        // A null URL with no parameters returns null here, so no call is made and the caller gets
        // null. A null or empty URL with parameters yields "", which is still handed to
        // Request.Builder.
        val fullUrl = addQueryParameters(url, queryParams) ?: return null

        val builder = Request.Builder().url(fullUrl)

        val headers = validHeadersFrom(rawHeaders)
        // Headers.get returns the last value for a name, and caller headers are added after the
        // defaults. So when both set Content-Type, the caller's value picks the media type.
        val contentType = getMediaTypeFrom(headers)

        builder.headers(headers)
        // Add the body.
        if (data != null && data.isNotEmpty()) {
            builder.post(RequestBody.create(contentType, data))
        }

        val call = mClient.newCall(builder.build())
        // The call runs on OkHttp's dispatcher and reports to callback. The returned Call lets the
        // caller cancel it.
        call.enqueue(callback)
        return call
    }

    private fun validHeadersFrom(rawHeaders: Map<String, String>?): Headers {

        val headerBuilder = Headers.Builder()

        // Optional headers
        if (defaultHeaders().isNotEmpty()) {
            // Headers.Builder.add appends rather than replaces. Defaults go in first and caller
            // entries after, so a caller key that matches a default produces two header lines.
            for ((key, value) in defaultHeaders()) {
                try {
                    headerBuilder.add(key, value)
                } catch (e: Exception) {
                    // Cautiously ignore the header.
                    Log.d("OkHttpRequestUtil", "Ignoring bad header." + e.message)
                }
            }
        }

        if (rawHeaders != null && rawHeaders.isNotEmpty()) {
            for ((key, value) in rawHeaders) {
                try {
                    Log.d("OkHttpRequestUtil","Heartland Key: $key")
                    headerBuilder.add(key, value)
                } catch (e: Exception) {
                    // Cautiously ignore the header.
                    Log.e("OkHttpRequestUtil", "Ignoring bad header." + e.message)
                }
            }
        }
        return headerBuilder.build()
    }

    /**
     * A fresh map is built on each call. LinkedHashMap keeps Accept ahead of Content-Type.
     */
    private fun defaultHeaders(): Map<String, String> {
        val headers: MutableMap<String, String> = LinkedHashMap()
        headers["Accept"] = "application/json"
        headers["Content-Type"] = "application/json"
        return headers
    }

    private fun getMediaTypeFrom(headers: Headers): MediaType? {
        var contentType: MediaType? = null
        val headerValue = headers["Content-Type"]
        // Content-Type can be specified as an empty string.  Best to treat this as its not present.
        if (headerValue != null && headerValue.trim().isNotEmpty()) {
            try {
                contentType = headerValue.toMediaTypeOrNull()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        // Reached when there is no Content-Type, when it is blank, or when toMediaTypeOrNull
        // cannot parse it and returns null. In each case the body is sent as JSON in UTF-8.
        if (contentType == null) {
            contentType = "application/json; charset=utf-8".toMediaTypeOrNull()
        }
        return contentType
    }

    private fun addQueryParameters(url: String?, parameters: Map<String, String>?): String? {
        if (parameters == null || parameters.isEmpty()) {
            return url
        }

        if (url.isNullOrEmpty()) {
            return "";
        }
        val builder = StringBuffer()
        builder.append(url)

        val keys = ArrayList(parameters.keys)

        if (keys.size > 0) {
            if (url.indexOf('?') == -1) {
                builder.append('?')
            } else {
                builder.append('&')
            }
        }
        for (i in 0 until keys.size - 1) {
            val key = keys[i]
            addEncodedParameter(key, parameters[key], builder)
            builder.append('&')
        }
        // keys cannot be empty here because empty maps returned earlier, so the last index is in
        // range. The last pair is written without a trailing '&'.
        val lastKey = keys[keys.size - 1]
        addEncodedParameter(lastKey, parameters[lastKey], builder)

        return builder.toString()
    }

    /**
     * A null value writes nothing, but the loop still adds its '&', giving for example "a=1&&c=3".
     */
    private fun addEncodedParameter(key: String, value: String?, buffer: StringBuffer) {
        if (value != null) {
            try {
                buffer.append(URLEncoder.encode(key, "UTF-8"))
                buffer.append('=')
                buffer.append(URLEncoder.encode(value, "UTF-8"))
            } catch (e: UnsupportedEncodingException) {
                Log.e("OkHttpRequestUtil", "UTF-8 not supported $e")
            }

        }
    }
}
