// Replacement for the app's outside preference store (no registry serves it): one SharedPreferences file.
package com.common;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceStore {
    private static final String FILE_NAME = "preference_store";

    public enum Mode {
        MODE_PRIVATE(Context.MODE_PRIVATE);

        final int value;

        Mode(int value) {
            this.value = value;
        }
    }

    private static int mode = Context.MODE_PRIVATE;

    /** Sets the mode the file is opened with. */
    public static void init(Context context, Mode fileMode) {
        mode = fileMode.value;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(FILE_NAME, mode);
    }

    public static String get(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }

    public static int get(Context context, String key, int defValue) {
        return prefs(context).getInt(key, defValue);
    }

    public static long get(Context context, String key, long defValue) {
        return prefs(context).getLong(key, defValue);
    }

    public static float get(Context context, String key, float defValue) {
        return prefs(context).getFloat(key, defValue);
    }

    public static boolean get(Context context, String key, boolean defValue) {
        return prefs(context).getBoolean(key, defValue);
    }

    public static void put(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static void put(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static void put(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).apply();
    }

    public static void put(Context context, String key, float value) {
        prefs(context).edit().putFloat(key, value).apply();
    }

    public static void put(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }
}
