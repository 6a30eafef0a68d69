package com.dorravex.custom;

import android.util.Log;

/**
 * Debug log of the application. Each line goes to android.util.Log at debug level; a failure while
 * logging is swallowed, so logging never breaks the caller.
 */
public class AppDebugLog {

    private static final String TAG = "DorraVex";

    public static void println(String message) {
        try {
            Log.d(TAG, String.valueOf(message));
        } catch (Throwable e) {
            // logging must never throw
        }
    }
}
