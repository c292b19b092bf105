/*
 * Thin wrappers over android.util.Log: verbose lines under a given tag or the fixed one, and
 * errors with their stack trace.
 */
package com.belravel.common.android.util;

import android.util.Log;

/**
 * The app's log.
 */
public class DLog {

    /**
     * Tag for the one-argument v and for e.
     */
    private static final String TAG = "YC";

    public static void v(String tag, String message) {
        Log.v(tag, message);
    }

    public static void v(String message) {
        Log.v(TAG, message);
    }

    public static void e(String message, Throwable throwable) {
        Log.e(TAG, message, throwable);
    }
}
