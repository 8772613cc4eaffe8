/*
 * Renders one narrow transparent widget instance and pushes it to the AppWidgetManager. It
 * resolves the address stored for the widget id and fills the location name, date, summary, icon,
 * temperatures and clock from that address's cached weather. When the address has no weather it
 * shows "--" placeholders and may start a refresh; when no address resolves, the empty layout is
 * pushed instead. The address, views and weather fields stay set after the call, so subclasses can
 * add views and push again.
 */
package com.weather.radar.channel.free.apps.today.ui.widgets.transparent;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.view.View;
import android.widget.RemoteViews;

import com.common.ConnectivityUtils;
import com.maryuvarova.weathersdk.models.Address;
import com.maryuvarova.weathersdk.models.weather.WeatherEntity;
import com.common.DateFormatter;
import com.weather.radar.channel.free.apps.today.R;
import com.weather.radar.channel.free.apps.today.ui.widgets.WidgetAddressNavigator;
import com.weather.radar.channel.free.apps.today.ui.widgets.WidgetPreferences;
import com.weather.radar.channel.free.apps.today.ui.widgets.WidgetStore;
import com.weather.radar.channel.free.apps.today.ui.widgets.base.BaseWidgetProvider;
import com.weather.radar.channel.free.apps.today.util.DateUtils;
import com.weather.radar.channel.free.apps.today.util.WeatherFormatter;

import java.util.TimeZone;

// WidgetTransparentProvider family used by the home screen.
public abstract class BasicWidgetProvider extends BaseWidgetProvider {
    /**
     * Refilled on every update. A null address sends the call down the empty-layout path, and
     * subclasses read all three fields right after calling this method.
     */
    protected Address address;
    protected RemoteViews views;
    protected WeatherEntity weather;

    @Override
    public void updateWidgetInstance(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        // Built once from the SDK address manager, then reused for every later widget id this
        // provider instance updates.
        if (navigator == null) {
            navigator = new WidgetAddressNavigator(weatherSdk.getAddressManager());
        }
        int position = WidgetStore.loadWidgetAddressPosition(context, appWidgetId);
        address = navigator.selectAddress(context, appWidgetId, position);
        views = new RemoteViews(context.getPackageName(), getLayoutId(context));
        // Default date for the device time zone with no current data; it is overwritten below once
        // weather is present.
        views.setTextViewText(R.id.tv_widget_date, formatDateLine(context, TimeZone.getDefault().getID(), null));
        applyBackgroundAlpha(context, views, appWidgetId, WidgetPreferences.getTransparentOpacity(context));
        if (address == null) {
            // Everything set on views above is dropped here, and only the empty layout is pushed.
            views = createTransparentEmptyViews(context, appWidgetId);
        } else {
            boolean needUpdate = false;
            weather = address.getWeatherEntity();

            // A current-location address shows the generic label unless the preference to show its
            // real name is on.
            if (address.getIsCurrentAddress() && !WidgetPreferences.isShowCurrentLocationName(context)) {
                views.setTextViewText(
                        R.id.tv_address_name, context.getString(R.string.txt_current_location)
                );
            } else {
                views.setTextViewText(R.id.tv_address_name, address.getAddressName());
            }
            if (weather != null) {
                int timeZoneOffset = getTimezoneOffset(address, weather);

                views.setTextViewText(R.id.tv_widget_date, formatDateLine(context, weather.getTimezone(), weather.getCurrently()));
                views.setTextViewText(R.id.tv_summary, WeatherFormatter.getSummaryText(weather.getCurrently().getSummary(), context));
                views.setImageViewResource(R.id.iv_summary, resolveIconCode(weather.getCurrently().getSummary(), weather.getCurrently().getIcon()));
                // Values are treated as Fahrenheit. Each is rounded to a whole degree, converted,
                // then rounded again, so 71.6 goes in as 72. Max and min read the first daily
                // entry, so the daily list must not be empty.
                if (temperatureUnit.equals("C")) {
                    views.setTextViewText(R.id.tv_temp, String.valueOf(Math.round(WeatherFormatter.fahrenheitToCelsius((Math.round(weather.getCurrently().getTemperature()))))));
                    views.setTextViewText(R.id.tv_temp_max, String.valueOf(Math.round(WeatherFormatter.fahrenheitToCelsius((Math.round(weather.getDaily().getData().get(0).getTemperatureMax()))))));
                    views.setTextViewText(R.id.tv_temp_min, String.valueOf(Math.round(WeatherFormatter.fahrenheitToCelsius((Math.round(weather.getDaily().getData().get(0).getTemperatureMin()))))));
                } else {
                    views.setTextViewText(R.id.tv_temp, String.valueOf(Math.round(Math.round(weather.getCurrently().getTemperature()))));
                    views.setTextViewText(R.id.tv_temp_max, String.valueOf(Math.round(Math.round(weather.getDaily().getData().get(0).getTemperatureMax()))));
                    views.setTextViewText(R.id.tv_temp_min, String.valueOf(Math.round(Math.round(weather.getDaily().getData().get(0).getTemperatureMin()))));
                }
                // The 12-hour clock and its AM/PM marker sit in separate views; other modes blank
                // the marker view. The timezone offset keeps the clock on the location's time.
                if (timeFormat.equals("12h")) {
                    views.setTextViewText(R.id.tv_widget_hour, DateUtils.formatNow(timeZoneOffset, "hh:mm"));
                    views.setTextViewText(R.id.tv_time_type, DateUtils.formatNow(timeZoneOffset, "a"));
                } else {
                    views.setTextViewText(R.id.tv_widget_hour, DateUtils.formatNow(timeZoneOffset, "HH:mm"));
                    views.setTextViewText(R.id.tv_time_type, "");
                }

                refreshIfStale(context, address, weather);
            } else {
                // A refresh is requested only for a widget id that is marked as refreshing, and
                // only while a network is available. Only then does needUpdate turn on.
                if (WidgetStore.isRefreshing(appWidgetId)) {
                    if (ConnectivityUtils.isNetworkAvailable(context)) {
                        requestRefresh(context, address);
                        needUpdate = true;
                    }
                }
                // Without weather, the date line falls back to the device time zone, and the clock
                // shows the current time with no location offset.
                views.setTextViewText(R.id.tv_widget_date, formatDateLine(context, TimeZone.getDefault().getID(), null));
                views.setTextViewText(R.id.tv_summary, "--");
                views.setTextViewText(R.id.tv_temp, "--");
                views.setTextViewText(R.id.tv_temp_max, "--");
                views.setTextViewText(R.id.tv_temp_min, "--");
                // This cloudy icon stands in whenever there is no weather to map.
                views.setImageViewResource(R.id.iv_summary, R.drawable.ic_cloudy_max);
                if (timeFormat.equals("12h")) {
                    views.setTextViewText(R.id.tv_widget_hour, DateFormatter.format(System.currentTimeMillis(), "hh:mm"));
                    views.setTextViewText(R.id.tv_time_type, DateFormatter.format(System.currentTimeMillis(), "a"));
                } else {
                    views.setTextViewText(R.id.tv_widget_hour, DateFormatter.format(System.currentTimeMillis(), "HH:mm"));
                    views.setTextViewText(R.id.tv_time_type, "");
                }
            }

            // The needUpdate visibility changes come after showRefreshProgress, so they take
            // precedence over it for these two views.
            showRefreshProgress(context, appWidgetId);
            if (needUpdate) {
                views.setViewVisibility(R.id.iv_refresh_widget, View.GONE);
                views.setViewVisibility(R.id.iv_refresh_widget_animation, View.VISIBLE);
            }
            // Click intents are bound only on the address path.
            bindClickIntents(context, views, appWidgetId, address);
        }

        // One push covers both paths; on the empty path, views already holds the empty layout.
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

}
