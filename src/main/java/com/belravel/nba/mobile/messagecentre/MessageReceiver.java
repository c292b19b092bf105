package com.belravel.nba.mobile.messagecentre;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.belravel.stubs.PushService;

import java.util.List;

/**
 * The app's receiver of the push service's messages: each one is kept in MessageCache for the
 * message centre.
 */
public class MessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Message message = Message.compatMessageFrom(intent.getStringExtra(PushService.EXTRA_ALERT),
                intent.getStringExtra(PushService.EXTRA_TAG), intent.getStringExtra(PushService.EXTRA_ACTION),
                intent.getStringExtra(PushService.EXTRA_ATTACHMENT_URL), intent.getStringExtra(PushService.EXTRA_APP_ID),
                intent.getStringExtra(PushService.EXTRA_TITLE));
        List<Message> messages = MessageCache.retrieveMessageList(context);
        messages.add(message);
        MessageCache.sortAndStoreMessageList(context, messages);
    }
}
