package com.belravel.nba.mobile.home.recycler;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import com.belravel.common.android.model.DynamicTitleBarData;

/** What the card list hands its cards beside their data: its screen, fragment and title bar. */
public interface MiscDataProvider {

    Activity getActivityRef();

    /** The fragment that shows the cards; results of what a card starts come back to it. */
    Fragment getParentFragmentRef();

    DynamicTitleBarData getDynamicTitleBarData();
}
