package com.belravel.common.android.util.config;

import android.content.Context;

import com.belravel.common.android.application.BaseApplication;
import com.belravel.nfl.bears.R;

/**
 * The backend's address. It is the string resource base_url (a setting that points at this
 * machine), unless the system property yc.backend.url gives another one.
 */
public class BaseConfig {

    public static final String BACKEND_URL_PROPERTY = "yc.backend.url";

    /** Whether the app runs as its tablet form; this build is the phone app. */
    public static boolean isTABLET = false;

    /** The id of the link the app shows now, which analytics actions carry. */
    public static String CURRENT_URL_ID = "";

    public static String getBaseUrl(String league) {
        String url = System.getProperty(BACKEND_URL_PROPERTY);
        if (url == null || url.isEmpty()) {
            Context context = BaseApplication.getInstance();
            url = context.getString(R.string.base_url);
        }
        return url.endsWith("/") ? url : url + "/";
    }
}
