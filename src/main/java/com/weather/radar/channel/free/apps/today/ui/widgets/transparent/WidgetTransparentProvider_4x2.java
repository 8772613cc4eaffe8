/*
 * Narrow two-row transparent widget. It supplies its class, a row count of 2 and a size-dependent
 * layout, and rendering comes from DetailedWidgetProvider.
 */
package com.weather.radar.channel.free.apps.today.ui.widgets.transparent;

import android.content.Context;

import com.weather.radar.channel.free.apps.today.R;

// WidgetTransparentProvider_4x2 family used by the home screen.
public class WidgetTransparentProvider_4x2 extends DetailedWidgetProvider {

    @Override
    public Class getWidgetClass() {
        return WidgetTransparentProvider_4x2.class;
    }

    /**
     * First match wins in the order tall, warning, compact; the plain layout is the fallback.
     */
    @Override
    public int getLayoutId(Context context) {
        if (meetsTallHeight(context)) {
            return R.layout.view_widget_transparent_4x2_note8;
        }
        if (meetsWarningHeight(context)) {
            return R.layout.view_widget_transparent_4x2_s8;
        }
        if (shouldUseCompactLayout(context)) {
            return R.layout.view_widget_transparent_4x2_hl;
        }
        return R.layout.view_widget_transparent_4x2;
    }

    @Override
    public int getRowCount() {
        return 2;
    }

}
