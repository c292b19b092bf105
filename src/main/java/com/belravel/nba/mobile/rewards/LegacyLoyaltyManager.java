package com.belravel.nba.mobile.rewards;

import android.app.Activity;

import com.belravel.common.android.analytics.AnalyticsManager;

/**
 * The older loyalty program: actions that earn points are reported as analytics events under
 * LEGACY_LOYALTY.
 */
public class LegacyLoyaltyManager {

    public enum UserActionType {
        TWEET,
        SHARE_CONTENT
    }

    public static class UserAction {
        public final UserActionType type;

        public UserAction(UserActionType type) {
            this.type = type;
        }
    }

    public static void reportAction(Activity activity, UserAction action) {
        AnalyticsManager.registerEvent("LEGACY_LOYALTY", activity == null ? null : activity.getClass().getSimpleName(), action.type.name());
    }
}
