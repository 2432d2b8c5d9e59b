/*
 * Stand-in for the Fawry payment SDK (billing, not rebuilt): only the members the app calls.
 */
package com.emeint.android.fawryplugin.exceptions;

public class FawryException extends Exception {
    public FawryException(String message) {
        super(message);
    }
}
