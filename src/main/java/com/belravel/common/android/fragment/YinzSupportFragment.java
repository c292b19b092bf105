package com.belravel.common.android.fragment;

import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

/**
 * Base of the app's fragments that build their own views: a main-thread handler for what they
 * schedule, and the activity they are attached to.
 */
public class YinzSupportFragment extends Fragment {

    /** Runs on the main thread. */
    protected final Handler handler = new Handler(Looper.getMainLooper());

    /** The activity the fragment is attached to, null when it is detached. */
    public FragmentActivity getLifecycleActivity() {
        return getActivity();
    }
}
