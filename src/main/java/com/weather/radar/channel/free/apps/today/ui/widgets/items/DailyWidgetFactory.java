/*
 * Supplies the rows of a home-screen collection widget that shows five days of forecast for the
 * address linked to one widget id. The constructor reads the widget id from the intent, the
 * address id stored for it and the unit setting, then sets up the weather SDK and an address
 * navigator. Both onCreate and onDataSetChanged call reloadItems, which picks the widget's address
 * and turns a window of its daily data into WeatherItem objects, or into null placeholders when
 * there is nothing to show. getViewAt builds each row from that list. Paging lives in pageIndex,
 * which is advanced only when WidgetStore.dailyPageRequests holds this widget's id.
 */
package com.weather.radar.channel.free.apps.today.ui.widgets.items;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.common.DateFormatter;
import com.maryuvarova.weathersdk.WeatherSdk;
import com.maryuvarova.weathersdk.models.Address;
import com.maryuvarova.weathersdk.models.weather.DataDay;
import com.maryuvarova.weathersdk.models.weather.WeatherEntity;
import com.weather.radar.channel.free.apps.today.R;
import com.weather.radar.channel.free.apps.today.prefs.AppPreferences;
import com.weather.radar.channel.free.apps.today.ui.widgets.WidgetAddressNavigator;
import com.weather.radar.channel.free.apps.today.ui.widgets.WidgetStore;
import com.weather.radar.channel.free.apps.today.util.WeatherFormatter;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

public class DailyWidgetFactory implements RemoteViewsService.RemoteViewsFactory {

    /**
     * Rows read by getViewAt, cleared and refilled by reloadItems; a null entry means no address
     * or no daily data was found and is drawn as a placeholder.
     */
    private List<WeatherItem> items = new ArrayList<>();
    private Context context;
    private int widgetId;
    /**
     * Starts as the id stored for this widget and is overwritten by each address reloadItems
     * selects; a change of value resets paging, and the value rides in every row's click intent.
     */
    private long addressId;
    private WidgetAddressNavigator addressLoader;
    private AppPreferences settings;
    private boolean fahrenheit;

    private WeatherSdk weatherSdk;
    private String addressName = "";
    /**
     * Replaced by the forecast's own timezone string once daily data loads; getViewAt passes it to
     * DateFormatter for the weekday label.
     */
    private String timeZone = TimeZone.getDefault().getDisplayName();
    /**
     * Which five-day window is shown, 0 being the first; raised in onDataSetChanged and set back
     * to 0 on an address change, a page past the data, or missing data.
     */
    private int pageIndex = 0;
    private RemoteViews remoteViews;

    public DailyWidgetFactory(Context context, Intent intent) {
        this.context = context;
        settings = new AppPreferences(this.context);
        // Without the extra the id is INVALID_APPWIDGET_ID, and the store lookups below are keyed
        // by that value.
        widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        addressId = WidgetStore.loadWidgetAddressId(this.context, widgetId);
        // Holds the Fahrenheit setting as stored. When it is false, getViewAt runs temperatures
        // through fahrenheitToCelsius.
        fahrenheit = settings.isFahrenheitTemperature();
        weatherSdk = new WeatherSdk();
        weatherSdk.init(this.context, "com.weather.radar.channel.free.apps.today");
        addressLoader = new WidgetAddressNavigator(weatherSdk.getAddressManager());
    }

    @Override
    public void onCreate() {
        // First load when the factory is created; later refreshes come through onDataSetChanged.
        reloadItems();
    }

    @Override
    public void onDestroy() {
        // In onDestroy() you should tear down anything that was setup for your data source,
        // eg. cursors, connections, etc.
    }

    @Override
    public int getCount() {
        // Always five rows; when items holds fewer, the extra rows skip the text and icon updates
        // and keep the inflated layout, but still get the click intent.
        return 5;
    }

    @Override
    public RemoteViews getViewAt(int position) {
        // A new RemoteViews is built on every call, and the large-resolution check may swap in the
        // alternate layout, so both layouts must carry the view ids set below.
        remoteViews = new RemoteViews(context.getPackageName(),
                R.layout.widget_daily_item);
        if (WidgetStore.isLargeResolution(context)) {
            remoteViews = new RemoteViews(context.getPackageName(),
                    R.layout.widget_daily_item_s8);
        }
        // Guards positions past the loaded list, for example position 4 when items has three
        // entries.
        if (position <= items.size() - 1) {
            WeatherItem item = items.get(position);

            if (item != null) {
                // The "EEE" pattern asks for the abbreviated weekday name of the item's
                // millisecond time.
                remoteViews.setTextViewText(R.id.tv_day_item_widget_hourly, DateFormatter.format(item.time, timeZone, "EEE"));
                remoteViews.setImageViewResource(R.id.iv_summary_item_widget_hourly, WeatherFormatter.getWeatherIconResId(item.icon, item.summary));
                if (!fahrenheit) {
                    // Math.round gives whole degrees, rounding halves up, so a converted 21.5
                    // shows as 22.
                    remoteViews.setTextViewText(R.id.tv_temp_max_item_widget_hourly, String.valueOf(Math.round(WeatherFormatter.fahrenheitToCelsius(item.tempMax))));
                    remoteViews.setTextViewText(R.id.tv_temp_min_item_widget_hourly, String.valueOf(Math.round(WeatherFormatter.fahrenheitToCelsius(item.tempMin))));
                } else {
                    remoteViews.setTextViewText(R.id.tv_temp_max_item_widget_hourly, String.valueOf(Math.round(item.tempMax)));
                    remoteViews.setTextViewText(R.id.tv_temp_min_item_widget_hourly, String.valueOf(Math.round(item.tempMin)));
                }
            } else {
                // Placeholder for a null entry from fillEmptySlots; the null bitmap clears any
                // icon left in the view.
                remoteViews.setTextViewText(R.id.tv_day_item_widget_hourly, "--");
                remoteViews.setImageViewBitmap(R.id.iv_summary_item_widget_hourly, null);
                remoteViews.setTextViewText(R.id.tv_temp_max_item_widget_hourly, "--");
                remoteViews.setTextViewText(R.id.tv_temp_min_item_widget_hourly, "--");
            }
        }

        // Every row, filled or not, gets this fill-in intent with the address name and id, which
        // Android merges into the collection's pending intent template on tap.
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
        // Ids are row positions, which stay fixed because getCount is constant.
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    private WeatherItem convertDay(DataDay day) {
        WeatherItem item = new WeatherItem();
        item.icon = day.getIcon();
        item.summary = day.getSummary();
        // The day's time is scaled by 1000 into milliseconds using long arithmetic, so
        // 1,700,000,000 becomes 1,700,000,000,000 without int overflow.
        item.time = day.getTime() * 1000L;
        item.tempMin = day.getTemperatureMin();
        item.tempMax = day.getTemperatureMax();
        return item;
    }

    /**
     * Resets paging and appends six null entries after items has been cleared; getViewAt draws
     * each one as a placeholder.
     */
    public void fillEmptySlots() {
        pageIndex = 0;
        for (int i = 0; i <= 5; i++) {
            items.add(null);
        }
    }

    private void reloadItems() {
        // The widget's address is chosen by its stored position through the navigator; a null
        // result falls through to placeholders.
        int addressPosition = WidgetStore.loadWidgetAddressPosition(context, widgetId);
        Address address = addressLoader.selectAddress(context, widgetId, addressPosition);
        // Cleared before any branch, so every path rebuilds the list from nothing.
        items.clear();

        List<WeatherItem> newItems = new ArrayList<>();

        if (address != null) {
            // Switching to a different address starts again at the first page.
            if (addressId != address.getId()) {
                pageIndex = 0;
            }
            addressId = address.getId();
            WeatherEntity weatherEntity = address.getWeatherEntity();
            // Only null is tested here, so an empty daily list passes and yields no items, leaving
            // the rows at their inflated layout.
            if (weatherEntity != null && weatherEntity.getDaily() != null && weatherEntity.getDaily().getData() != null) {
                timeZone = weatherEntity.getTimezone();
                addressName = address.getAddressName();
                // Wraps back to page 0 once the page start reaches the data size: with 12 days,
                // pageIndex 3 gives 15 >= 12 and resets, while pageIndex 2 gives 10 and stays.
                if((pageIndex - 1) * 5 >= weatherEntity.getDaily().getData().size() || pageIndex * 5 >= weatherEntity.getDaily().getData().size()){
                    pageIndex = 0;
                }
                int startIndex = pageIndex * 5;
                int endIndex = (pageIndex +1) * 5;
                // On the last page, shift the start back so the page stays full
                if(endIndex >= weatherEntity.getDaily().getData().size()){
                    // With 12 days and pageIndex 2: start 10, end 15, start becomes 10 - (15 - 11)
                    // = 6, and the loop keeps indexes 6 to 10. Five days or fewer start at 0.
                    startIndex = Math.max(0, startIndex - (endIndex - (weatherEntity.getDaily().getData().size() - 1)));
                }
                // Each kept day is converted in list order, so row 0 holds the window's first day.
                for (int i = startIndex; i <= endIndex; i++) {
                    if(i < weatherEntity.getDaily().getData().size() - 1) {
                        newItems.add(convertDay(weatherEntity.getDaily().getData().get(i)));
                    }
                }
            } else {
                // Daily data is missing, so placeholders are used and paging goes back to 0.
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
        // Re-read on each refresh, so a unit change shows without recreating the factory.
        fahrenheit = settings.isFahrenheitTemperature();
        // A pending request for this widget moves it to the next page
        if(WidgetStore.dailyPageRequests.contains(String.valueOf(widgetId))){
            // The request is removed as it is consumed, so one request moves exactly one page.
            WidgetStore.dailyPageRequests.remove(String.valueOf(widgetId));
            pageIndex++;
        }
        // Rebuilds with the new page; reloadItems may set pageIndex back to 0 if that page runs
        // past the data.
        reloadItems();
    }
}
