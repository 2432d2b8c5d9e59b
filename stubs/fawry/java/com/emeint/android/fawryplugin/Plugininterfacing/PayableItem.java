/*
 * Stand-in for the Fawry payment SDK (billing, not rebuilt): only the members the app calls.
 */
package com.emeint.android.fawryplugin.Plugininterfacing;

public interface PayableItem {
    String getPrice();

    String getDescription();

    String getQty();

    String getSku();
}
