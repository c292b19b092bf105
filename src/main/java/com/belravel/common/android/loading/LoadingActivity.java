package com.belravel.common.android.loading;

import android.os.Bundle;

import com.belravel.common.android.analytics.AdobeManager;
import com.belravel.common.android.analytics.AnalyticsManager;
import com.belravel.common.android.network.Connection;
import com.belravel.common.android.network.ConnectionFactory;
import com.belravel.common.android.ui.menu.YinzMenuActivity;
import com.belravel.common.android.util.Popup;
import com.belravel.common.android.util.config.BaseConfig;
import com.belravel.common.android.xml.Node;
import com.belravel.common.android.xml.NodeFactory;

import rx.subscriptions.CompositeSubscription;

/**
 * A screen that shows an XML feed: it sets up its views and title bar, fetches the feed with a
 * spinner showing, and hands the parsed root to loadWithNode and then populate, on the main thread.
 */
public abstract class LoadingActivity extends YinzMenuActivity {

    /** Subscriptions that end with the screen. */
    protected final CompositeSubscription subscriptions = new CompositeSubscription();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        populateViews();
        startLoading();
    }

    protected abstract void populateViews();

    /**
     * Finds the feed's address and calls loadUrl with it: getLoadingUrl, or else the path
     * getLoadingPath names followed by getLoadingId, on the backend.
     */
    protected void startLoading() {
        String url = getLoadingUrl();
        if (url == null) {
            String id = getLoadingId();
            url = BaseConfig.getBaseUrl(getOverrideLeagueString()) + getString(getLoadingPath()) + (id == null ? "" : id);
        }
        loadUrl(url);
    }

    protected String getLoadingUrl() {
        return null;
    }

    /** The string resource of the feed's path. */
    protected int getLoadingPath() {
        return 0;
    }

    protected String getLoadingId() {
        return null;
    }

    /** Whether the feed is to be loaded again while the screen shows. */
    public boolean shouldAutoupdate() {
        return false;
    }

    /** What the screen shows, for the page report of loadedAdobeExtraVarsReady. */
    protected String getAdobePageDetail() {
        return null;
    }

    /** What the screen shows, for analytics; null for nothing more than its names. */
    public Object getAnalyticsExtraDataObject() {
        return null;
    }

    /** The loaded page is reported with the values of its LoadingAdobeTracker. */
    protected void loadedAdobeExtraVarsReady() {
        if (this instanceof AdobeManager.LoadingAdobeTracker) {
            AnalyticsManager.registerEvent(getAnalyticsMajorString(), getAdobePageDetail(),
                    ((AdobeManager.LoadingAdobeTracker) this).getLoadedAdobeExtraVars().toString());
        }
    }

    protected abstract void loadWithNode(Node node);

    /** The loaded feed is on screen. */
    protected void populate() {
        hideSpinner();
    }

    protected void loadUrl(final String url) {
        showSpinner();
        new Thread(() -> {
            final Connection connection = ConnectionFactory.getConnectionNoParameters(url);
            final Node node = connection.dataValid ? NodeFactory.nodeFromBytes(connection.data) : null;
            mainHandler.post(() -> {
                if (isDestroyed()) {
                    return;
                }
                if (node == null) {
                    hideSpinner();
                    Popup.popup(this, "Unable to load", Connection.errorPopupMessage(connection));
                    return;
                }
                loadWithNode(node);
                populate();
            });
        }).start();
    }

    @Override
    protected void onDestroy() {
        subscriptions.unsubscribe();
        super.onDestroy();
    }
}
