/*
 * Stand-in for the Fawry payment SDK (billing, not rebuilt): only the members the app calls.
 */
package com.emeint.android.fawryplugin.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * Shows an AlertDialog; the exception overload uses the error's message, an "ok" button and no
 * title.
 */
public class UiUtils {

    public static void showDialog(Activity activity, Exception error, boolean cancelable) {
        showDialog(activity, null, error.getMessage(), "ok", null, null, null, cancelable);
    }

    public static void showDialog(Activity activity, String title, String message, String positiveText,
                                  String negativeText, DialogInterface.OnClickListener positiveListener,
                                  DialogInterface.OnClickListener negativeListener, boolean cancelable) {
        new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
                .setPositiveButton(positiveText, positiveListener)
                .setNegativeButton(negativeText, negativeListener)
                .setCancelable(cancelable).show();
    }
}
