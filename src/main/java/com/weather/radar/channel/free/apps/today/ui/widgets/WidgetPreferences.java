/*
 * Reads and writes user choices for widget appearance and click behaviour as named entries in
 * PreferenceStore. Each getter supplies its own default when the key is unset: opacity 0.05, the
 * settings button shown, and the calendar, alarm, location name and date/time options off. The
 * location-name and date/time setters also refresh all widgets through WeatherFormatter, but only
 * when the stored value actually changes.
 */
package com.weather.radar.channel.free.apps.today.ui.widgets;

import android.content.Context;

import com.common.PreferenceStore;
import com.weather.radar.channel.free.apps.today.util.WeatherFormatter;

public class WidgetPreferences {
    public static void setTransparentOpacity(Context context, float opacity){
        PreferenceStore.put(context, "TRANSPARENT_WIDGET_OPACITY", opacity);
    }

    public static float getTransparentOpacity(Context context){
        // Default 0.05 applies until setTransparentOpacity has stored a value.
        return PreferenceStore.get(context, "TRANSPARENT_WIDGET_OPACITY", 0.05f);
    }

    public static void setShowSettingOnWidget(Context context, boolean show){
        PreferenceStore.put(context, "SHOW_SETTING_ON_WIDGET", show);
    }

    public static boolean isShowSettingOnWidget(Context context){
        return PreferenceStore.get(context, "SHOW_SETTING_ON_WIDGET", true);
    }

    public static void setOpenCalendarWhenClickDate(Context context, boolean b){
        PreferenceStore.put(context, "OPEN_CALENDAR_WHEN_CLICK_DATE", b);
    }

    public static boolean isOpenCalendarWhenClickDate(Context context){
        return PreferenceStore.get(context, "OPEN_CALENDAR_WHEN_CLICK_DATE", false);
    }

    public static void setOpenAlarmWhenClickTime(Context context, boolean b){
        PreferenceStore.put(context, "OPEN_ALARM_WHEN_CLICK_TIME", b);
    }

    public static boolean isOpenAlarmWhenClickTime(Context context){
        return PreferenceStore.get(context, "OPEN_ALARM_WHEN_CLICK_TIME", false);
    }

    public static void setShowCurrentLocationName(Context context, boolean b){
        // The old value must be read before the put below, otherwise the change test would always
        // compare the new value with itself.
        boolean v = isShowCurrentLocationName(context);
        PreferenceStore.put(context, "SHOW_CURRENT_LOCATION_NAME", b);

        // Skips the widget refresh when the setting is rewritten with the same value, e.g. false
        // to false.
        if (b != v) {
            WeatherFormatter.updateWidgets(context);
        }
    }

    public static boolean isShowCurrentLocationName(Context context){
        return PreferenceStore.get(context, "SHOW_CURRENT_LOCATION_NAME", false);
    }

    public static void setShowDateTime(Context context, boolean b){
        // Same read-before-write order as setShowCurrentLocationName, so redraws happen only on a
        // real change.
        boolean v = isShowDateTime(context);
        PreferenceStore.put(context, "SHOW_DATE_TIME", b);

        if (b != v) {
            WeatherFormatter.updateWidgets(context);
        }
    }

    public static boolean isShowDateTime(Context context) {
        return PreferenceStore.get(context, "SHOW_DATE_TIME", false);
    }
}
