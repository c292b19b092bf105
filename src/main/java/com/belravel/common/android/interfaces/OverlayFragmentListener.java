package com.belravel.common.android.interfaces;

/**
 * A screen that is told when an instructional overlay opens over it, and asked to close it; a
 * sign-in page that it shows may ask it to load the page again.
 */
public interface OverlayFragmentListener {

    void openFragment();

    void closeFragment();

    void reloadFragment();
}
