/*
 * Maps a weather icon key to a widget background drawable resource, falling back to a default
 * background for null or unrecognized keys.
 */
package com.weather.radar.channel.free.apps.today.util;

import com.weather.radar.channel.free.apps.today.R;

public class WidgetBackgrounds {

    public static int getWidgetBackground(String icon) {
        // This check is required because a switch on a null String throws NullPointerException.
        if (icon == null) return R.drawable.default_bg_widget;
        switch (icon) {
            case "rain":
                return R.drawable.rain_widget_bg;
            // Snow maps to snow_bg rather than to a drawable with the widget suffix that the other
            // cases use.
            case "snow":
                return R.drawable.snow_bg;
            case "sleet":
                return R.drawable.sleet_widget_bg;
            case "wind":
                return R.drawable.wind_widget_bg;
            case "fog":
                return R.drawable.fog_widget_bg;
            case "cloudy":
                return R.drawable.cloudy_widget_bg;
            case "partly-cloudy-day":
                return R.drawable.partly_cloudy_day_widget_bg;
            case "partly-cloudy-night":
                return R.drawable.partly_cloudy_night_widget_bg;
            case "clear-day":
                return R.drawable.clear_day_widget_bg;
            case "clear-night":
                return R.drawable.clear_night_widget_bg;
            case "night":
                return R.drawable.night_widget_bg;
            // Matching is exact and case-sensitive, so "Rain" or "clear_day" land here.
            default:
                return R.drawable.default_bg_widget;
        }
    }
}
