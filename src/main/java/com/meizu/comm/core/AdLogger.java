/*
 * Thin wrappers over android.util.Log: error, info and debug log under the tag the caller passes,
 * and only log uses the fixed DemoAds tag.
 */
package com.meizu.comm.core;

import android.util.Log;

public class AdLogger {
    private static final String TAG = "DemoAds";

    public static void error(String tag, String message) {
        Log.e(tag, message);
    }

    public static void info(String tag, String message) {
        Log.i(tag, message);
    }

    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }

    public static void log(String message) {
        Log.d(TAG, message);
    }
}
