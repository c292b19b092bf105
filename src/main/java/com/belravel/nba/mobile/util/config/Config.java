package com.belravel.nba.mobile.util.config;

import com.belravel.common.android.util.config.BaseConfig;

/**
 * The app's own settings, beside the shared ones of BaseConfig.
 */
public class Config extends BaseConfig {

    /** The app's id in analytics reports. */
    public static final String APP_ID = "BEARS";

    /** The version of the art bundled with the app. */
    public static final int RESOURCE_VERSION = 1;
}
