/*
 * Gives subclasses shared helpers that act through the host activity or the given context. Spinner
 * calls reach the host only when it is a WalletBaseActivity, and dialogs go through
 * showWalletDialog. mExceptionHandler is a coroutine exception handler that subclasses can pass
 * when they launch. The analytics page is whatever was last set, unless a subclass overrides the
 * getter.
 */
package com.belravel.wallet.ui.fragment;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.belravel.wallet.analytics.WalletPage;
import com.belravel.wallet.ui.activity.WalletBaseActivity;
import com.belravel.wallet.ui.util.WalletViewsKt;

import kotlin.Unit;
import kotlinx.coroutines.CoroutineExceptionHandler;
import kotlinx.coroutines.CoroutineExceptionHandlerKt;

/**
 * The base of the wallet's fragments: a main-thread handler for refreshes, the handler of failed
 * requests, dialogs, the host screen's spinner and the page that analytics reports.
 */
public class WalletBaseFragment extends Fragment {

    /**
     * Bound to the main looper, so work posted from any thread runs on the UI thread.
     */
    protected Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Null until onAttach sets it from the attaching context.
     */
    protected LayoutInflater mInflater;

    private WalletPage mAnalyticsPage;

    /**
     * A failed request is logged and the spinner hidden; nothing is shown to the user. The lambda
     * returns Unit.INSTANCE because the Kotlin function type requires it when called from Java.
     */
    protected final CoroutineExceptionHandler mExceptionHandler =
            CoroutineExceptionHandlerKt.CoroutineExceptionHandler((context, throwable) -> {
                Log.e("WalletFragment", "Wallet request failed", throwable);
                hideSpinner();
                return Unit.INSTANCE;
            });

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mInflater = LayoutInflater.from(context);
    }

    public FragmentActivity getLifecycleActivity() {
        // Null while the fragment is not attached.
        return getActivity();
    }

    public WalletPage getAnalyticsPageInstance() {
        return mAnalyticsPage;
    }

    public void setAnalyticsPageInstance(WalletPage page) {
        mAnalyticsPage = page;
    }

    /** The host screen's spinner, when the host is a wallet screen. */
    public void showSpinner() {
        // instanceof is false for null, so a detached fragment does nothing here.
        if (getActivity() instanceof WalletBaseActivity) ((WalletBaseActivity) getActivity()).showSpinner();
    }

    public void hideSpinner() {
        if (getActivity() instanceof WalletBaseActivity) ((WalletBaseActivity) getActivity()).hideSpinner();
    }

    public void showGenericDialog(Context context, String title, String message, Runnable onOk) {
        WalletViewsKt.showWalletDialog(context, title, message, false, null, onOk);
    }

    /**
     * Passing true adds a Cancel button; the dialog still can't be dismissed other than through
     * its buttons.
     */
    public void showConfirmationDialog(Context context, String title, String message, Runnable onCancel, Runnable onConfirm) {
        WalletViewsKt.showWalletDialog(context, title, message, true, onCancel, onConfirm);
    }
}
