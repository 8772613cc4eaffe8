/*
 * Reads display state: the default display's width in pixels, and whether the screen is on,
 * choosing the power manager call by platform level.
 */
package com.weather.radar.channel.free.apps.today.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.common.Logger;

public class ScreenUtils {

    public static int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        // The width is in physical pixels for the current orientation, so it changes when the
        // device rotates.
        wm.getDefaultDisplay().getMetrics(metrics);
        return metrics.widthPixels;
    }

    @SuppressLint("ObsoleteSdkInt")
    public static boolean isScreenOn(Context context) {
        try {
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            // Lollipop and later use isInteractive, and earlier releases use the older isScreenOn
            // call.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                return powerManager.isInteractive();
            } else {
                return powerManager.isScreenOn();
            }
        } catch (Exception e) {
            Logger.logError(e);
            // Any failure, such as a missing power service, reports the screen as off.
            return false;
        }
    }
}
