/*
 * Sends debug and error messages, optionally with a throwable, to android.util.Log, all under the
 * one tag ZCS.
 */
package com.bribeno.cs.util;

import android.util.Log;

public class Logger {
    private static final String TAG = "ZCS";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void e(String msg, Throwable tr) {
        Log.e(TAG, msg, tr);
    }
}
