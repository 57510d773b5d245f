/*
 * Logs with a caller-supplied tag; each method passes its arguments unchanged to the matching
 * android.util.Log level.
 */
package com.dortaria.frame.androidframe.util.log;

import android.util.Log;

/**
 * Log helper of the frame library.
 */
public class DebugLog {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }
}
