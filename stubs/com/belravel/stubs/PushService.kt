/*
 * Stand-in for the push service (a host outside the app): it hands a push message to the app's
 * receiver as the broadcast ACTION_RECEIVE with the message's fields as extras.
 */
package com.belravel.stubs

import android.content.Context
import android.content.Intent

object PushService {
    const val ACTION_RECEIVE = "com.belravel.push.RECEIVE"
    const val EXTRA_ALERT = "alert"
    const val EXTRA_TAG = "tag"
    const val EXTRA_ACTION = "action"
    const val EXTRA_ATTACHMENT_URL = "attachment_url"
    const val EXTRA_APP_ID = "app_id"
    const val EXTRA_TITLE = "title"

    /** Sends a push with [alert] and the link [action] to the app of [context]. */
    @JvmStatic
    fun push(context: Context, alert: String, action: String?, title: String? = null) {
        context.sendBroadcast(Intent(ACTION_RECEIVE).setPackage(context.packageName)
            .putExtra(EXTRA_ALERT, alert).putExtra(EXTRA_ACTION, action).putExtra(EXTRA_TITLE, title))
    }
}
