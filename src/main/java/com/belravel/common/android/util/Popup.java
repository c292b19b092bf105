package com.belravel.common.android.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

/**
 * Dialogs. They may be asked for from any thread: each is shown on the main thread, unless its
 * screen has finished by then.
 */
public class Popup {

    public static void popup(Context context, String title, String message) {
        show(context, new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setPositiveButton(android.R.string.ok, null));
    }

    /** A dialog whose OK button runs listener. */
    public static void popup(Context context, DialogInterface.OnClickListener listener, String title, String message) {
        show(context, new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setPositiveButton(android.R.string.ok, listener));
    }

    /** A dialog with three buttons, each running its action when tapped. */
    public static void actionPopup(Activity activity, String title, String message,
                                   final Runnable action1, String label1,
                                   final Runnable action2, String label2,
                                   final Runnable action3, String label3) {
        show(activity, new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
                .setPositiveButton(label1, (dialog, which) -> action1.run())
                .setNeutralButton(label2, (dialog, which) -> action2.run())
                .setNegativeButton(label3, (dialog, which) -> action3.run()));
    }

    private static void show(final Context context, final AlertDialog.Builder builder) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!(context instanceof Activity) || !((Activity) context).isFinishing()) {
                builder.show();
            }
        });
    }
}
