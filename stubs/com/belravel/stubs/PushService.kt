/*
 * Stand-in for the push service (a host outside the app): it hands a push message to the app's
 * receiver as the broadcast MessageReceiver.ACTION_RECEIVE with the message's fields as extras.
 */
package com.belravel.stubs

import android.content.Context
import android.content.Intent
import com.belravel.nba.mobile.messagecentre.MessageReceiver

object PushService {

    /** Sends a push with [alert] and the link [action] to the app of [context]. */
    @JvmStatic
    fun push(context: Context, alert: String, action: String?, title: String? = null) {
        context.sendBroadcast(Intent(MessageReceiver.ACTION_RECEIVE).setPackage(context.packageName)
            .putExtra(MessageReceiver.EXTRA_ALERT, alert).putExtra(MessageReceiver.EXTRA_ACTION, action)
            .putExtra(MessageReceiver.EXTRA_TITLE, title))
    }
}
