package com.belravel.common.android.analytics;

import java.util.HashMap;

/**
 * Adobe's analytics, which this app does without: it stays off, and screens report through
 * AnalyticsManager.
 */
public class AdobeManager {

    public static boolean ADOBE_ENABLED = false;

    /** A loading screen that names the values of the page it loaded. */
    public interface LoadingAdobeTracker {
        HashMap<String, String> getLoadedAdobeExtraVars();
    }
}
