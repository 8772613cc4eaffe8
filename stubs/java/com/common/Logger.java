// Replacement for the app's outside logging helper (no registry serves it): writes to android.util.Log.
package com.common;

import android.util.Log;

public class Logger {
    private static final String TAG = "WeatherApp";

    /** When false, nothing is logged. */
    public static boolean enabled = true;

    /** Logs a message or object at debug level; a Throwable is logged with its stack trace. */
    public static void log(Object message) {
        if (!enabled) return;
        if (message instanceof Throwable) {
            Log.d(TAG, String.valueOf(((Throwable) message).getMessage()), (Throwable) message);
        } else {
            Log.d(TAG, String.valueOf(message));
        }
    }

    public static void info(String message) {
        if (enabled) Log.i(TAG, String.valueOf(message));
    }

    public static void logError(String message) {
        if (enabled) Log.e(TAG, String.valueOf(message));
    }

    public static void logError(Throwable throwable) {
        if (enabled) Log.e(TAG, String.valueOf(throwable.getMessage()), throwable);
    }
}
