package com.belravel.common.android.loading;

import android.os.Bundle;

import com.belravel.common.android.network.Connection;
import com.belravel.common.android.network.ConnectionFactory;
import com.belravel.common.android.ui.menu.YinzMenuActivity;
import com.belravel.common.android.util.Popup;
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
        populateTitlebar();
        startLoading();
    }

    protected abstract void populateViews();

    /** Finds the feed's address and calls loadUrl with it. */
    protected abstract void startLoading();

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
