/*
 * Stand-in for the Fawry payment SDK (billing, not rebuilt): only the members the app calls.
 */
package com.emeint.android.fawryplugin.managers;

public class FawryPluginAppClass {
    public static boolean enableLogging = true;
}
