/*
 * Null-tolerant wrappers for reading strings, string arrays and colors from a Context's resources,
 * plus a dp-to-pixel conversion that uses the system display density.
 */
package com.weather.radar.channel.free.apps.today.util;

import android.content.Context;
import android.content.res.Resources;

public class ResourceUtils {
    public static String getString(Context context, int resId) {
        if (context == null) return null;
        return context.getResources().getString(resId);
    }

    public static String[] getStringArray(Context context, int resId) {
        if (context == null) return null;
        return context.getResources().getStringArray(resId);
    }

    public static int getColor(Context context, int resId) {
        // A null context yields 0, which as an ARGB color is fully transparent.
        if (context == null) return 0;
        return android.support.v4.content.ContextCompat.getColor(context, resId);
    }

    public static int dpToPx(int dp) {
        // The density comes from system resources rather than any Context, and the cast truncates,
        // so 10 dp at density 1.5 gives 15 px while 3 dp gives 4 px (4.5 truncated).
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

}
