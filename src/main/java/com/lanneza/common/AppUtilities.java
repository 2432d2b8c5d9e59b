/*
 * A process-wide singleton for snackbars and the connectivity check, plus static helpers for
 * random codes and a timestamp. Both network checks share isConnected and differ only in whether a
 * snackbar or a toast reports that there is no connection.
 */
package com.lanneza.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.Toast;

import com.google.android.material.snackbar.Snackbar;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Helpers shared by the screens: snackbars, the network check and small generators.
 */
public class AppUtilities {
    private static final String ALPHA_NUMERIC = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
    private static final String NO_NETWORK = "لا يوجد اتصال بالإنترنت";
    private static AppUtilities instance;

    /**
     * Built on first use; synchronized so two threads cannot create two instances.
     */
    public static synchronized AppUtilities getInstance() {
        if (instance == null) {
            instance = new AppUtilities();
        }
        return instance;
    }

    public void showSnackBar(View view, String message) {
        Snackbar.make(view, message, Snackbar.LENGTH_LONG).show();
    }

    /**
     * True when a network is connected; otherwise says so in a snackbar on the given view.
     */
    public boolean checkNetWork(Context context, View view) {
        if (isConnected(context)) {
            return true;
        }
        showSnackBar(view, NO_NETWORK);
        return false;
    }

    /**
     * The same check, told with a toast.
     */
    public boolean checkNetWorkToast(Context context) {
        if (isConnected(context)) {
            return true;
        }
        Toast.makeText(context, NO_NETWORK, Toast.LENGTH_LONG).show();
        return false;
    }

    private boolean isConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service and no active network both count as offline.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static String randomAlphaNumeric(int count) {
        // Each of the count characters comes from the 36 letters and digits, so 8 characters allow
        // 36^8 codes. A count of 0 gives "", and a negative count makes the StringBuilder throw.
        SecureRandom random = new SecureRandom();
        StringBuilder builder = new StringBuilder(count);
        for (int i = 0; i < count; i++) {
            builder.append(ALPHA_NUMERIC.charAt(random.nextInt(ALPHA_NUMERIC.length())));
        }
        return builder.toString();
    }

    public static String getcurrentDateAndTime() {
        // Minute precision on a 24-hour clock; Locale.ENGLISH keeps Latin digits whatever the
        // device language is.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH).format(new Date());
    }
}
