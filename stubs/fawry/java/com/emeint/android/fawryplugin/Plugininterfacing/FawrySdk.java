/*
 * Stand-in for the Fawry payment SDK (billing, not rebuilt): only the members the app calls.
 */
package com.emeint.android.fawryplugin.Plugininterfacing;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.emeint.android.fawryplugin.exceptions.FawryException;
import com.emeint.android.fawryplugin.interfaces.FawrySdkCallback;
import com.emeint.android.fawryplugin.models.FawryCardToken;

import java.lang.reflect.Method;
import java.security.SecureRandom;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Keeps the payment or card tokenizer that initialize set up. startPaymentActivity answers unpaid
 * unless a test called payNext() first; then it pays once, with a new transaction number or
 * card token, through the app's own callback or activity result.
 */
public class FawrySdk {
    public enum Styles { STYLE1 }

    public enum Language { AR, EN }

    /** The card the stand-in's tokenizer reports when a test makes it pay. */
    public static final String TEST_CARD_NUMBER = "4005550000000001";

    private static boolean payNext;
    private static Activity pendingActivity;
    private static FawrySdkCallback pendingCallback;
    private static int pendingRequestCode;
    private static boolean pendingCard;

    public static void init(Styles style) {
    }

    /** Only a test calls this: the next startPaymentActivity pays. */
    public static void payNext() {
        payNext = true;
    }

    public static void initialize(Activity activity, String baseUrl, FawrySdkCallback callback, String securityKey,
                                  String merchantRef, List<PayableItem> items, Language language, int requestCode,
                                  Map<String, String> extraHeaders, UUID secureId) throws FawryException {
        if (items == null || items.isEmpty()) {
            throw new FawryException("no items to pay");
        }
        setPending(activity, callback, requestCode, false);
    }

    public static void initializeCardTokenizer(Activity activity, String baseUrl, FawrySdkCallback callback,
                                               String securityKey, String merchantRef, String customerProfileId,
                                               String customerEmail, Language language, int requestCode,
                                               Map<String, String> extraHeaders, UUID secureId) throws FawryException {
        if (customerProfileId == null || customerEmail == null) {
            throw new FawryException("customer profile id and email are needed");
        }
        setPending(activity, callback, requestCode, true);
    }

    public static void startPaymentActivity(Activity activity) {
        if (pendingActivity != activity) {
            return;
        }
        final boolean paid = payNext;
        payNext = false;
        final FawrySdkCallback callback = pendingCallback;
        final int requestCode = pendingRequestCode;
        final boolean card = pendingCard;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (card) {
                Intent data = null;
                if (paid) {
                    String token = UUID.randomUUID().toString().replace("-", "");
                    data = new Intent().putExtra("card_token",
                            new FawryCardToken(token, TEST_CARD_NUMBER.substring(TEST_CARD_NUMBER.length() - 4)));
                }
                deliverResult(activity, requestCode, paid ? Activity.RESULT_OK : Activity.RESULT_CANCELED, data);
            } else if (paid) {
                callback.onSuccess(String.valueOf(100000000 + new SecureRandom().nextInt(900000000)), null);
            } else {
                callback.paymentOperationFailure("unpaid", null);
            }
        });
    }

    public static void resetFawrySDK() {
        setPending(null, null, 0, false);
    }

    private static void setPending(Activity activity, FawrySdkCallback callback, int requestCode, boolean card) {
        pendingActivity = activity;
        pendingCallback = callback;
        pendingRequestCode = requestCode;
        pendingCard = card;
    }

    /** What the system does when the SDK's own screen finishes: the result reaches the caller. */
    private static void deliverResult(Activity activity, int requestCode, int resultCode, Intent data) {
        try {
            Method onActivityResult = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
            onActivityResult.setAccessible(true);
            onActivityResult.invoke(activity, requestCode, resultCode, data);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
