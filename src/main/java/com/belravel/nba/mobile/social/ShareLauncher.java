package com.belravel.nba.mobile.social;

import android.app.Activity;
import android.content.Intent;

import com.belravel.common.android.analytics.AnalyticsManager;
import com.belravel.nba.mobile.promotions.model.promotion.Promotion;

/**
 * Shares what a screen shows through the system's share sheet, reporting it under the screen's
 * analytics names.
 */
public class ShareLauncher {

    private final Activity activity;
    private final String analyticsMajor;
    private final String analyticsMinor;
    private String text;

    public ShareLauncher(Activity activity, String analyticsMajor, String analyticsMinor) {
        this.activity = activity;
        this.analyticsMajor = analyticsMajor;
        this.analyticsMinor = analyticsMinor;
    }

    /** An offer is shared by its title. */
    public void setShareData(Promotion promotion) {
        text = promotion == null ? null : promotion.getTitle();
    }

    public void systemShare() {
        AnalyticsManager.registerEvent(analyticsMajor, analyticsMinor, "SHARE");
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
        activity.startActivity(Intent.createChooser(send, null));
    }
}
