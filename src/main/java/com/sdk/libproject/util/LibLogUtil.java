/*
 * A single static switch controls all three log levels, and setLOG changes it at once for every
 * caller.
 */
package com.sdk.libproject.util;

import android.util.Log;

/**
 * The SDK's log: android.util.Log, written only while the debug mode is on. Off by default, since
 * the SDK logs request parameters and tokens.
 */
public final class LibLogUtil {
    private static boolean sIsLog = false;

    public static void setLOG(boolean isLog) {
        sIsLog = isLog;
    }

    public static void v(String tag, String msg) {
        if (sIsLog) {
            // String.valueOf turns a null message into the text "null", so the call to Log does
            // not fail.
            Log.v(tag, String.valueOf(msg));
        }
    }

    public static void d(String tag, String msg) {
        if (sIsLog) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void e(String tag, String msg) {
        if (sIsLog) {
            Log.e(tag, String.valueOf(msg));
        }
    }
}
