/*
 * Stand-in for the partner SDK's registry of SDK instances, by key.
 */
package com.calnofen.sdk

import android.content.Context

object CalnoFenSDKs {

    private val instances = HashMap<String, CalnoFenSDK>()

    @JvmStatic
    fun setInstance(context: Context, key: String, apiKey: String) {
        instances[key] = CalnoFenSDK(apiKey)
    }

    @JvmStatic
    fun getInstance(key: String): CalnoFenSDK? = instances[key]
}
