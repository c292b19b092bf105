package com.belravel.common.android.interfaces;

/**
 * A screen that is told when an instructional overlay opens over it, and asked to close it.
 */
public interface OverlayFragmentListener {

    void openFragment();

    void closeFragment();
}
