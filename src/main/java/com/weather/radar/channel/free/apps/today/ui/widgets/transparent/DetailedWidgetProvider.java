/*
 * Adds humidity, UV index, moon phase, precipitation and wind to the narrow transparent rendering.
 * It lets the parent build and push the views, then reads the views and weather fields the parent
 * left behind. It writes the extra values, or "--" placeholders, and pushes the same views a
 * second time.
 */
package com.weather.radar.channel.free.apps.today.ui.widgets.transparent;

import android.appwidget.AppWidgetManager;
import android.content.Context;

import com.weather.radar.channel.free.apps.today.R;
import com.weather.radar.channel.free.apps.today.util.WeatherFormatter;

// WidgetTransparentProvider family used by the home screen.
public abstract class DetailedWidgetProvider extends BasicWidgetProvider {

    @Override
    public void updateWidgetInstance(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        // The parent must run first, because it selects the address and fills the views and
        // weather fields this method reads.
        super.updateWidgetInstance(context, appWidgetManager, appWidgetId);
        if (views != null) {
            if (weather != null) {
                // Humidity is a fraction scaled to a rounded percent; for example, 0.634 becomes
                // "63%".
                views.setTextViewText(R.id.tv_humidity, String.valueOf(Math.round((weather.getCurrently().getHumidity() * 100)))+"%"); // humidity
                views.setTextViewText(R.id.tv_uv_index, WeatherFormatter.getUvIndexText(context, weather.getCurrently().getUvIndex()));
                views.setImageViewResource(R.id.iv_moon_phases, WeatherFormatter.getMoonPhaseIcon(weather.getDaily().getData().get(0).getMoonPhase()));
                // Builds text like "(<type name>) 37%". The probability is scaled by 100 and cast
                // to int, which truncates, so 0.379 shows as 37.
                StringBuilder precipParams = new StringBuilder();
                precipParams.append("(");
                precipParams.append(WeatherFormatter.getPrecipTypeName(context, weather.getCurrently().getPrecipType()));
                precipParams.append(")");
                try {
                    precipParams.append(" ");
                    precipParams.append((int) ((weather.getCurrently().getPrecipProbability()) * 100));

                } catch (NumberFormatException e) {
                    precipParams.append(" ");
                    precipParams.append("0");
                }
                precipParams.append("%");
                views.setTextViewText(R.id.tv_rain_probability, precipParams.toString());
                views.setTextViewText(R.id.tv_wind, WeatherFormatter.formatWindSpeed(context, weather.getCurrently().getWindSpeed()));
            } else {
                // With no weather, the four text details get placeholders, and the moon icon is
                // left as the layout has it.
                views.setTextViewText(R.id.tv_wind, "--");
                views.setTextViewText(R.id.tv_rain_probability, "--");
                views.setTextViewText(R.id.tv_humidity, "--");
                views.setTextViewText(R.id.tv_uv_index, "--");
            }

            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
    }

}
