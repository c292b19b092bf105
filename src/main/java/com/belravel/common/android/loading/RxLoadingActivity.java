package com.belravel.common.android.loading;

import com.belravel.common.android.util.DLog;
import com.belravel.common.android.util.config.BaseConfig;
import com.belravel.common.android.xml.Node;

import rx.Observable;

/**
 * A LoadingActivity whose feed path comes from an Observable, on the backend's base URL, and whose
 * data is the class getClazz() built from the feed's root (its Node constructor).
 */
public abstract class RxLoadingActivity<T> extends LoadingActivity {

    private T data;

    protected abstract void onDataAvailable(T data);

    protected abstract Class<T> getClazz();

    protected abstract Observable<String> getLoadingPathObservable();

    @Override
    protected void startLoading() {
        subscriptions.add(getLoadingPathObservable().subscribe(
                path -> loadUrl(BaseConfig.getBaseUrl(overrideLeague) + path),
                error -> DLog.e("No loading path", error)));
    }

    @Override
    protected void loadWithNode(Node node) {
        try {
            data = getClazz().getConstructor(Node.class).newInstance(node);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(getClazz() + " is not built from a feed", e);
        }
    }

    @Override
    protected void populate() {
        super.populate();
        onDataAvailable(data);
    }
}
