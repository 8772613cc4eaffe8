/*
 * Wide four-row transparent widget. It picks a size-dependent layout and reports a row count of 4.
 * After the wide detailed rendering, it binds remote adapters and notifies a data change for its
 * widget id.
 */
package com.weather.radar.channel.free.apps.today.ui.widgets.transparent;

import android.appwidget.AppWidgetManager;
import android.content.Context;

import com.weather.radar.channel.free.apps.today.R;
import com.weather.radar.channel.free.apps.today.util.WeatherFormatter;

// WidgetTransparentProvider_5x4 family used by the home screen.
public class WidgetTransparentProvider_5x4 extends DetailedWidgetProviderWide {

    @Override
    public Class getWidgetClass() {
        return WidgetTransparentProvider_5x4.class;
    }

    /**
     * Checked in the order tall, warning, compact, with the first match winning; otherwise the
     * plain layout is used.
     */
    @Override
    public int getLayoutId(Context context) {
        if (meetsTallHeight(context)) {
            return R.layout.view_widget_transparent_5x4_note8;
        }
        if (meetsWarningHeight(context)) {
            return R.layout.view_widget_transparent_5x4_s8;
        }
        if (shouldUseCompactLayout(context)) {
            return R.layout.view_widget_transparent_5x4_hl;
        }
        return R.layout.view_widget_transparent_5x4;
    }

    /**
     * The parent chain has already pushed the views twice. This binds the adapters, calls
     * notifyWidgetDataChanged for this id, and pushes a third time so the last update includes the
     * adapter bindings.
     */
    @Override
    public void updateWidgetInstance(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        super.updateWidgetInstance(context, appWidgetManager, appWidgetId);
        if (views != null) {
            bindRemoteAdapters(context, views, appWidgetId);
            WeatherFormatter.notifyWidgetDataChanged(context, appWidgetId);
            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
    }

    @Override
    public int getRowCount() {
        return 4;
    }

}
