/*
 * Gives fragments a layout hook, a fill hook and analytics names. onCreateView inflates
 * getLayoutId() when a subclass returns a non-zero resource, and onViewCreated then calls
 * populateViews, so the views exist before they are filled. The analytics major name is the string
 * of getAnalyticsMajorResource(), or null while that stays 0.
 */
package com.belravel.common.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belravel.common.android.ui.ViewFormatter;

/**
 * Base of the app's fragments: it inflates getLayoutId(), calls populateViews() once the view
 * exists, and names the fragment for analytics by getAnalyticsMajorResource().
 */
public abstract class YinzFragment extends YinzSupportFragment {

    protected LayoutInflater inflate;
    protected final ViewFormatter format = new ViewFormatter();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inflate = LayoutInflater.from(requireContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself; returning null leaves the fragment with no view.
        return getLayoutId() == 0 ? null : inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        populateViews();
    }

    /** Fills the fragment's views. */
    protected abstract void populateViews();

    protected int getLayoutId() {
        return 0;
    }

    public int getAnalyticsMajorResource() {
        return 0;
    }

    public String getAnalyticsMajorString() {
        return getAnalyticsMajorResource() == 0 ? null : getString(getAnalyticsMajorResource());
    }

    public String getAnalyticsMinorString() {
        return null;
    }

    public void postOnUiThread(Runnable runnable) {
        handler.post(runnable);
    }
}
