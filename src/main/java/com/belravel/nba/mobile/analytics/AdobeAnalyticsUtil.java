package com.belravel.nba.mobile.analytics;

/**
 * The names that screens hand on for analytics.
 */
public class AdobeAnalyticsUtil {

    /** The extra that names the content a screen shows, for its reports. */
    public static final String EXTRA_ANALYTICS_ID = "Adobe analytics extra analytics id";
}
