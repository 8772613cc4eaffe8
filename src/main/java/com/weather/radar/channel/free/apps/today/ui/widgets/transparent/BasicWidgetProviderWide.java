/*
 * Builds and pushes the RemoteViews for one wide transparent widget instance. It resolves the
 * address stored for the widget id and fills the name, date, summary, icon, temperatures and clock
 * from its cached weather. When there is no weather it shows "--" placeholders, and when no
 * address resolves it swaps in the empty layout. The address, weather and views fields stay set
 * after the call, so subclasses can add detail views and push again.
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
public abstract class BasicWidgetProviderWide extends BaseWidgetProvider {
    /**
     * Refilled on every update; subclasses read address, weather and views right after calling
     * this method.
     */
    protected Address address;
    protected WeatherEntity weather;
    protected RemoteViews views;


    @Override
    public void updateWidgetInstance(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        // Built once from the SDK address manager and kept for later updates of any widget id this
        // instance handles.
        if (navigator == null) {
            navigator = new WidgetAddressNavigator(weatherSdk.getAddressManager());
        }

        int position = WidgetStore.loadWidgetAddressPosition(context, appWidgetId);
        address = navigator.selectAddress(context, appWidgetId, position);
        views = new RemoteViews(context.getPackageName(), getLayoutId(context));

        // Opacity is set before the address check, so on the empty path these settings go away
        // with the discarded views.
        applyBackgroundAlpha(context, views, appWidgetId, WidgetPreferences.getTransparentOpacity(context));

        if (address == null) {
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

            // Default date for the device time zone. It is overwritten when weather exists, and by
            // the fixed pattern below when it does not.
            views.setTextViewText(R.id.tv_widget_date, formatDateLine(context, TimeZone.getDefault().getID(),null));

            if (weather != null) {
                int timeZoneOffset = getTimezoneOffset(address, weather);

                views.setTextViewText(R.id.tv_widget_date, formatDateLine(context, weather.getTimezone(), weather.getCurrently()));
                views.setTextViewText(R.id.tv_summary,WeatherFormatter.getSummaryText(weather.getCurrently().getSummary(), context));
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
                // the marker view. The offset keeps the clock on the location's time.
                if (timeFormat.equals("12h")) {
                    views.setTextViewText(R.id.tv_widget_hour, DateUtils.formatNow(timeZoneOffset, "hh:mm"));
                    views.setTextViewText(R.id.tv_time_type, DateUtils.formatNow(timeZoneOffset, "a"));
                } else {
                    views.setTextViewText(R.id.tv_widget_hour, DateUtils.formatNow(timeZoneOffset, "HH:mm"));
                    views.setTextViewText(R.id.tv_time_type, "");
                }
                refreshIfStale(context, address, weather);
          } else {
               // A refresh is started only when this widget id is marked as refreshing and a
               // network is available. That is the only case where needUpdate becomes true.
               if (WidgetStore.isRefreshing(appWidgetId)) {
                    if (ConnectivityUtils.isNetworkAvailable(context)) {
                        requestRefresh(context, address);
                        needUpdate = true;
                    }
                }
                // Without weather, the date uses the device clock with the full weekday, full
                // month and two-digit day, unlike the formatDateLine text used elsewhere.
                views.setTextViewText(R.id.tv_widget_date, DateFormatter.format(System.currentTimeMillis(), "EEEE, MMMM dd"));
                views.setTextViewText(R.id.tv_summary,"--");
                views.setTextViewText(R.id.tv_temp, "--");
                views.setTextViewText(R.id.tv_temp_max, "--");
                views.setTextViewText(R.id.tv_temp_min, "--");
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
            bindClickIntents(context, views, appWidgetId, address);
        }

        // One push covers both paths; on the empty path, views holds the empty layout.
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }
}
