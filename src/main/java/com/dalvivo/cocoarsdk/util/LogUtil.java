/*
 * Sends debug and error messages to android.util.Log; the one-argument d always uses the fixed tag
 * COCOARSDK.
 */
package com.dalvivo.cocoarsdk.util;

import android.util.Log;

/**
 * Log wrapper that also takes a null message (logged as "null").
 */
public class LogUtil {
    private static final String TAG = "COCOARSDK";

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
