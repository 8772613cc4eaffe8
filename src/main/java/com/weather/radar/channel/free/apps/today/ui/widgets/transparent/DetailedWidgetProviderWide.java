/*
 * Adds humidity, UV index, moon phase, precipitation and wind to the wide transparent rendering.
 * After the parent has built and pushed the views, it reads the views and weather fields left set
 * by the parent. It writes the extra values, or "--" placeholders, and pushes the same views once
 * more.
 */
package com.weather.radar.channel.free.apps.today.ui.widgets.transparent;

import android.appwidget.AppWidgetManager;
import android.content.Context;

import com.weather.radar.channel.free.apps.today.R;
import com.weather.radar.channel.free.apps.today.util.WeatherFormatter;

// WidgetTransparentProvider family used by the home screen.
public abstract class DetailedWidgetProviderWide extends BasicWidgetProviderWide {

    @Override
    public void updateWidgetInstance(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        // Must come first, since it chooses the address and sets the views and weather fields used
        // below.
        super.updateWidgetInstance(context, appWidgetManager, appWidgetId);
        if (views != null) {
            if (weather != null) {
                // Humidity is a fraction turned into a rounded percent; for example, 0.634 shows
                // as "63%".
                views.setTextViewText(R.id.tv_humidity, String.valueOf(Math.round(weather.getCurrently().getHumidity() * 100)) + "%"); // humidity
                views.setTextViewText(R.id.tv_uv_index,  WeatherFormatter.getUvIndexText(context, weather.getCurrently().getUvIndex()));
                views.setImageViewResource(R.id.iv_moon_phases, WeatherFormatter.getMoonPhaseIcon(weather.getDaily().getData().get(0).getMoonPhase()));
                // Produces text like "(<type name>) 37%". The probability is multiplied by 100 and
                // cast to int, which truncates, so 0.379 gives 37.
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
                views.setTextViewText(R.id.tv_wind, WeatherFormatter.formatWindSpeed(context, weather.getCurrently().getWindSpeed()) );
            } else {
                // Without weather, the four text details show placeholders, and the moon icon is
                // not touched.
                views.setTextViewText(R.id.tv_wind,  "--");
                views.setTextViewText(R.id.tv_rain_probability,  "--");
                views.setTextViewText(R.id.tv_humidity,  "--" );
                views.setTextViewText(R.id.tv_uv_index,  "--" );
            }

            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
    }

}
