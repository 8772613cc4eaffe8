/*
 * Gives each daily-widget collection request a new DailyWidgetFactory, built from this service as
 * context and the request intent.
 */
package com.weather.radar.channel.free.apps.today.ui.widgets.items;

import android.content.Intent;
import android.widget.RemoteViewsService;

public class WidgetDailyService extends RemoteViewsService {

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new DailyWidgetFactory(this, intent);
    }
}
