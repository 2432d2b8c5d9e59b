/*
 * Stand-in for the Fawry payment SDK (billing, not rebuilt): only the members the app calls.
 */
package com.emeint.android.fawryplugin.interfaces;

public interface FawrySdkCallback {
    void onSuccess(String transactionId, Object extra);

    void paymentOperationSuccess(String transactionId, Object extra);

    void onFailure(String reason);

    void paymentOperationFailure(String reason, Object extra);
}
