/*
 * Stores the message list as one JSON string under a single key of a private SharedPreferences
 * file, with Gson converting both ways. Writes go through sortAndStoreMessageList, which sorts by
 * Message's own ordering first, and reads sort again. markAsRead reads, changes and writes the
 * whole list.
 */
package com.belravel.nba.mobile.messagecentre;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The messages received, newest first, kept as JSON in the app's preferences.
 */
public class MessageCache {

    private static final String PREFERENCES = "MessageCache";
    private static final String MESSAGES = "messages";

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public static List<Message> retrieveMessageList(Context context) {
        // With nothing stored, the default "[]" gives an empty list rather than null.
        List<Message> messages = new Gson().fromJson(preferences(context).getString(MESSAGES, "[]"),
                new TypeToken<ArrayList<Message>>() { }.getType());
        Collections.sort(messages);
        return messages;
    }

    public static void sortAndStoreMessageList(Context context, List<Message> messages) {
        Collections.sort(messages);
        // apply() writes to disk asynchronously, but later reads in the same process already see
        // the new value.
        preferences(context).edit().putString(MESSAGES, new Gson().toJson(messages)).apply();
    }

    public static void clearMessageList(Context context) {
        preferences(context).edit().remove(MESSAGES).apply();
    }

    /** The stored message equal to message is marked seen. */
    public static void markAsRead(Context context, Message message) {
        List<Message> messages = retrieveMessageList(context);
        // indexOf relies on Message.equals; when no stored message matches, nothing is written.
        int index = messages.indexOf(message);
        if (index >= 0) {
            messages.get(index).setSeen(true);
            sortAndStoreMessageList(context, messages);
        }
    }
}
