// Replacement for the maker's small library initializer (not served by any registry): counts app launches for RateDialogHelper.
package com.maryuvarova.lib;

import android.content.Context;
import android.content.SharedPreferences;

public class LibInitializer {
    static final String PREFS_NAME = "lib_prefs";
    static final String KEY_LAUNCH_COUNT = "launch_count";

    /** Records one more launch of the app. */
    public static void init(Context context) {
        SharedPreferences prefs = prefs(context);
        prefs.edit().putInt(KEY_LAUNCH_COUNT, prefs.getInt(KEY_LAUNCH_COUNT, 0) + 1).apply();
    }

    static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
