package com.belravel.nba.mobile.messagecentre;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.List;

/**
 * The app's receiver of the push service's messages: each one is kept in MessageCache for the
 * message centre.
 */
public class MessageReceiver extends BroadcastReceiver {

    /** The push service's broadcast (the manifest registers the receiver for it) and its extras. */
    public static final String ACTION_RECEIVE = "com.belravel.push.RECEIVE";
    public static final String EXTRA_ALERT = "alert";
    public static final String EXTRA_TAG = "tag";
    public static final String EXTRA_ACTION = "action";
    public static final String EXTRA_ATTACHMENT_URL = "attachment_url";
    public static final String EXTRA_APP_ID = "app_id";
    public static final String EXTRA_TITLE = "title";

    @Override
    public void onReceive(Context context, Intent intent) {
        Message message = Message.compatMessageFrom(intent.getStringExtra(EXTRA_ALERT),
                intent.getStringExtra(EXTRA_TAG), intent.getStringExtra(EXTRA_ACTION),
                intent.getStringExtra(EXTRA_ATTACHMENT_URL), intent.getStringExtra(EXTRA_APP_ID),
                intent.getStringExtra(EXTRA_TITLE));
        List<Message> messages = MessageCache.retrieveMessageList(context);
        messages.add(message);
        MessageCache.sortAndStoreMessageList(context, messages);
    }
}
