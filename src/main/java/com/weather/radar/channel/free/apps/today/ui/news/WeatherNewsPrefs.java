/*
 * Keeps the preferences that decide whether the daily weather card may appear: an enabled flag
 * that defaults to true, the date the card was last marked shown, and a counter raised on each
 * display. shouldShowNews() weighs them against the current hour. WeatherNewsDialog.show() calls
 * markShownToday() and incrementTurnOffCount(), and its checkbox calls setNewsEnabled(). It also
 * registers a screen-state receiver at runtime and keeps it in a static field for unregistering.
 */
package com.weather.radar.channel.free.apps.today.ui.news;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.common.DateFormatter;
import com.common.Logger;
import com.common.PreferenceStore;
import com.weather.radar.channel.free.apps.today.receivers.ScreenStateReceiver;

import java.util.Locale;

import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class WeatherNewsPrefs {
    private static ScreenStateReceiver screenReceiver;

    /**
     * False when disabled, when no date was ever stored (today's is stored and showing waits for
     * the next day), or before 05:00; otherwise true only when the stored date is not today. At
     * 07:30 with yesterday stored the result is true, and after markShownToday() it is false until
     * the next day.
     */
    public static boolean shouldShowNews(Context context) {
        boolean enabled = PreferenceStore.get(context, "com.weather.radar.channel.free.apps.todaySHOW_WEATHER_NEWS_ENABLE", true);

        if (!enabled) return false;
        String flagCurrentDate = PreferenceStore.get(context, "com.weather.radar.channel.free.apps.todayFLAG_SHOW_WEATHER_NEWS", "");
        if (flagCurrentDate.isEmpty()) {
            markShownToday(context);
            return false;
        }

        // The hour comes from DateFormatter's two-argument format; "04" parses to 4, which is
        // below 5.
        int hour = Integer.parseInt(DateFormatter.format(System.currentTimeMillis(), "HH"));

        if (hour < 5) return false;

        String dateString = formatDate(System.currentTimeMillis(), "dd/MM/yyyy");
        Logger.info("\n---\nflagToday: " + dateString + "\n" + "flagStored: " + flagCurrentDate + "\n" + "---");

        return !flagCurrentDate.equals(dateString);
    }

    private static String formatDate(long timeMills, String pattern) {
        DateTimeFormatter fmt = DateTimeFormat.forPattern(pattern);
        fmt.withLocale(Locale.ENGLISH);
        return fmt.print(timeMills);
    }

    public static void markShownToday(Context context) {
        PreferenceStore.put(context, "com.weather.radar.channel.free.apps.todayFLAG_SHOW_WEATHER_NEWS",
                formatDate(System.currentTimeMillis(), "dd/MM/yyyy"));
    }

    public static void incrementTurnOffCount(Context context) {
        int countTurnOff = PreferenceStore.get(context, "com.weather.radar.channel.free.apps.todayCOUNT_TURN_OFF_DESCRIPTION", 0);
        PreferenceStore.put(context, "com.weather.radar.channel.free.apps.todayCOUNT_TURN_OFF_DESCRIPTION", countTurnOff + 1);
    }

    public static void setNewsEnabled(Context context, boolean enabled) {
        PreferenceStore.put(context, "com.weather.radar.channel.free.apps.todaySHOW_WEATHER_NEWS_ENABLE", enabled);
    }

    public static boolean isNewsEnabled(Context context) {
        return PreferenceStore.get(context, "com.weather.radar.channel.free.apps.todaySHOW_WEATHER_NEWS_ENABLE", true);
    }

    /**
     * Screen on and off broadcasts reach only receivers registered from code, hence the runtime
     * registration; a second call replaces the held reference, so only the latest receiver can be
     * unregistered here.
     */
    public static void registerScreenReceiver(Context c) {
        try {
            IntentFilter ifi = new IntentFilter();
            ifi.addAction(Intent.ACTION_SCREEN_ON);
            ifi.addAction(Intent.ACTION_SCREEN_OFF);
            ifi.addAction(Intent.ACTION_USER_PRESENT);

            screenReceiver = new ScreenStateReceiver();
            c.registerReceiver(screenReceiver, ifi);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * unregisterReceiver throws for a receiver that is not registered on this context; the catch
     * swallows that, and the reference is then kept.
     */
    public static void unregisterScreenReceiver(Context c) {
        try {
            if (screenReceiver != null) {
                c.unregisterReceiver(screenReceiver);
                screenReceiver = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
