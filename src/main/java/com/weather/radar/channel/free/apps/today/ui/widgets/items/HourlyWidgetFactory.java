/*
 * Supplies the rows of a home-screen collection widget that shows hourly forecasts, five per page,
 * for the address linked to one widget id. The constructor reads the widget id, its stored address
 * id, the unit and 12-hour settings, and sets up the weather SDK and an address navigator. Both
 * onCreate and onDataSetChanged call reloadItems, which selects the address, stores the forecast's
 * hour offset in milliseconds and converts a window of hourly data into WeatherItem objects, or
 * into null placeholders. getViewAt draws each row with an icon, one temperature and the time
 * shifted by that offset. pageIndex advances only when WidgetStore.hourlyPageRequests holds this
 * widget's id.
 */
package com.weather.radar.channel.free.apps.today.ui.widgets.items;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.maryuvarova.weathersdk.WeatherSdk;
import com.maryuvarova.weathersdk.models.Address;
import com.maryuvarova.weathersdk.models.weather.DataHour;
import com.maryuvarova.weathersdk.models.weather.WeatherEntity;
import com.weather.radar.channel.free.apps.today.R;
import com.weather.radar.channel.free.apps.today.prefs.AppPreferences;
import com.weather.radar.channel.free.apps.today.ui.widgets.WidgetAddressNavigator;
import com.weather.radar.channel.free.apps.today.ui.widgets.WidgetStore;
import com.weather.radar.channel.free.apps.today.util.DateUtils;
import com.weather.radar.channel.free.apps.today.util.WeatherFormatter;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

public class HourlyWidgetFactory implements RemoteViewsService.RemoteViewsFactory {

    /**
     * Rows read by getViewAt, cleared and refilled in place by reloadItems; a null entry stands
     * for a missing address or forecast.
     */
    private volatile List<WeatherItem> items = new ArrayList<>();
    private Context context;
    private int widgetId;
    private long addressId;
    private WidgetAddressNavigator addressLoader;
    private AppPreferences settings;
    private boolean fahrenheit;
    /**
     * Selects "hh:mm a" over "HH:mm" for row times; re-read in onDataSetChanged.
     */
    private boolean use12HourFormat;
    /**
     * Forecast offset in milliseconds, 0 until hourly data loads; passed with each item's time to
     * DateUtils.formatWithOffset.
     */
    private int timeOffset = 0;

    private WeatherSdk weatherSdk;
    private String addressName = "";
    private String timeZone = TimeZone.getDefault().getDisplayName();
    /**
     * Which five-hour window is shown; raised in onDataSetChanged and set back to 0 on an address
     * change, a page past the data, or missing data.
     */
    private int pageIndex = 0;
    private RemoteViews remoteViews;

    public HourlyWidgetFactory(Context context, Intent intent) {
        this.context = context;
        settings = new AppPreferences(this.context);
        // Without the extra the id is INVALID_APPWIDGET_ID, and the store lookups below are keyed
        // by that value.
        widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        addressId = WidgetStore.loadWidgetAddressId(this.context, widgetId);
        // Holds the Fahrenheit setting as stored. When it is false, temperatures run through
        // fahrenheitToCelsius.
        fahrenheit = settings.isFahrenheitTemperature();
        use12HourFormat = settings.isFormatTime12h();
        weatherSdk = new WeatherSdk();
        weatherSdk.init(this.context, "com.weather.radar.channel.free.apps.today");
        addressLoader = new WidgetAddressNavigator(weatherSdk.getAddressManager());
    }

    @Override
    public void onCreate() {
        // First load when the factory is created; onDataSetChanged handles later refreshes.
        reloadItems();
    }

    @Override
    public void onDestroy() {
        // In onDestroy() you should tear down anything that was setup for your data source,
        // eg. cursors, connections, etc.
    }

    @Override
    public int getCount() {
        // Always five rows; rows past the end of items keep the inflated layout and only get the
        // click intent.
        return 5;
    }

    @Override
    public RemoteViews getViewAt(int position) {
        // Built fresh on every call; the large-resolution layout must carry the same view ids,
        // since they are set on whichever layout was chosen.
        remoteViews = new RemoteViews(context.getPackageName(),
                R.layout.widget_hourly_item);
        if(WidgetStore.isLargeResolution(context)){
            remoteViews = new RemoteViews(context.getPackageName(),
                    R.layout.widget_hourly_item_s8);
        }
        // Skips positions past the loaded list, for example position 3 when items has two entries.
        if(position <= items.size() - 1) {
            WeatherItem item = items.get(position);

            if (item != null) {
                remoteViews.setImageViewResource(R.id.iv_summary_item_widget_hourly, WeatherFormatter.getWeatherIconResId(item.icon, item.summary));
                if (!fahrenheit) {
                    // Rounded to whole degrees, so a converted 18.4 shows as 18.
                    remoteViews.setTextViewText(R.id.tv_temp_max_item_widget_hourly, String.valueOf(Math.round(WeatherFormatter.fahrenheitToCelsius(item.tempMax))));
                } else {
                    remoteViews.setTextViewText(R.id.tv_temp_max_item_widget_hourly, String.valueOf(Math.round(item.tempMax)));
                }

                // In 12-hour form an offset-adjusted 14:00 is shown as 02:00 with the afternoon
                // marker.
                if (use12HourFormat) {
                    remoteViews.setTextViewText(R.id.tv_day_item_widget_hourly, DateUtils.formatWithOffset(item.time, timeOffset, "hh:mm a"));
                } else {
                    remoteViews.setTextViewText(R.id.tv_day_item_widget_hourly, DateUtils.formatWithOffset(item.time, timeOffset, "HH:mm"));
                }
            } else {
                // Placeholder for a null entry; this layout has only one temperature view to
                // blank.
                remoteViews.setTextViewText(R.id.tv_day_item_widget_hourly, "--");
                remoteViews.setImageViewBitmap(R.id.iv_summary_item_widget_hourly,null);
                remoteViews.setTextViewText(R.id.tv_temp_max_item_widget_hourly, "--");
            }
        }

        // Every row gets the address name and id, which Android merges into the collection's
        // pending intent template when the row is tapped.
        final Intent fillInIntent = new Intent();
        fillInIntent.putExtra("ADDRESS_NAME", addressName);
        fillInIntent.putExtra("ADDRESS_ID", addressId);
        remoteViews.setOnClickFillInIntent(R.id.ll_item_widget_hourly, fillInIntent);

        return remoteViews;
    }

    @Override
    public RemoteViews getLoadingView() {
        // Null lets the widget host show its default loading view.
        return null;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public long getItemId(int position) {
        // Row positions serve as ids and stay fixed because getCount is constant.
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    private WeatherItem convertHour(DataHour hour) {
        WeatherItem item = new WeatherItem();
        item.icon = hour.getIcon();
        item.summary = hour.getSummary();
        // Scaled by 1000 into milliseconds using long arithmetic, so large second values do not
        // overflow int.
        item.time = hour.getTime() * 1000L;
        // An hour has a single temperature, so it fills both fields; getViewAt reads only tempMax.
        item.tempMin = hour.getTemperature();
        item.tempMax = hour.getTemperature();
        return item;
    }

    public void fillEmptySlots() {
        // Resets paging and appends six null entries, each drawn as a placeholder by getViewAt.
        pageIndex = 0;
        for (int i = 0; i <= 5; i++) {
            items.add(null);
        }
    }

    private void reloadItems() {
        int addressPosition = WidgetStore.loadWidgetAddressPosition(context, widgetId);
        // The address is chosen by the widget's stored position; null leads to placeholders.
        Address address = addressLoader.selectAddress(context, widgetId, addressPosition);
        items.clear();

        List<WeatherItem> newItems = new ArrayList<>();
        if (address != null) {
            // A different address than last time starts again at the first page.
            if (addressId != address.getId()) {
                pageIndex = 0;
            }
            addressId = address.getId();
            WeatherEntity weatherEntity = address.getWeatherEntity();
            // isNullOrEmpty sends both a null and an empty hourly list to the placeholders.
            if (weatherEntity != null && weatherEntity.getHourly() != null && !WeatherFormatter.isNullOrEmpty(weatherEntity.getHourly().getData())) {

                // Offset is given in hours; convert it to milliseconds
                try {
                    // A 5.5-hour offset gives 5.5 * 3600 * 1000 = 19,800,000 ms, computed in float
                    // and cast to int.
                    timeOffset = (int) (weatherEntity.getOffset() * 60.0F * 60.0F * 1000.0F);
                } catch (NumberFormatException ignored) {}
                addressName = address.getAddressName();
                // With 48 hours, pageIndex 9 gives 45 and stays, while pageIndex 10 gives 50 >= 48
                // and wraps to 0.
                if ((pageIndex - 1) * 5 >= weatherEntity.getHourly().getData().size() || pageIndex * 5 >= weatherEntity.getHourly().getData().size()) {
                    pageIndex = 0;
                }

                int startIndex = pageIndex * 5;
                int endIndex = (pageIndex + 1) * 5;
                // On the last page, shift the start back so the page stays full
                if (endIndex >= weatherEntity.getHourly().getData().size()) {
                    // With 12 hours and pageIndex 2: start 10, end 15, start becomes 6, and the
                    // loop keeps indexes 6 to 10. Five hours or fewer start at 0.
                    startIndex = Math.max(0, startIndex - (endIndex - (weatherEntity.getHourly().getData().size() - 1)));
                }

                // With 48 hours on pageIndex 9 the start moves from 45 to 42, and the i < size - 1
                // test keeps indexes 42 to 46.
                for (int i = startIndex; i <= endIndex ; i++) {
                    // Any exception while converting ends the loop, keeping the items already
                    // added.
                    try {
                        if (i < weatherEntity.getHourly().getData().size() - 1) {
                            newItems.add(convertHour(weatherEntity.getHourly().getData().get(i)));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        break;
                    }
                }
            } else {
                // Hourly data is missing or empty, so placeholders are used and paging goes back
                // to 0.
                fillEmptySlots();
            }
        } else {
            // No address is linked to this widget, so the same placeholders are used.
            fillEmptySlots();
        }
        items.addAll(newItems);
    }

    @Override
    public void onDataSetChanged() {
        // Both settings are re-read so changes show on the next refresh.
        fahrenheit = settings.isFahrenheitTemperature();
        use12HourFormat = settings.isFormatTime12h();
        // A pending request for this widget moves it to the next page
        if(WidgetStore.hourlyPageRequests.contains(String.valueOf(widgetId))){
            // Consumed as it is read, so one request moves exactly one page.
            WidgetStore.hourlyPageRequests.remove(String.valueOf(widgetId));
            pageIndex++;
        }
        // Rebuilds with the new page, which reloadItems may wrap back to 0.
        reloadItems();
    }
}
