/*
 * Chart value formatter that shows each value as a whole number, adding a suffix character on
 * Lollipop and later; for example 21.5 rounds to 22 and -2.5 to -2.
 */
package com.weather.radar.channel.free.apps.today.chart;

import android.os.Build;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class DegreeFormatter implements IValueFormatter {

    @Override
    public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
        StringBuilder builder = new StringBuilder();
        builder.append(Math.round(value));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.append("\u1D52");
        }
        return builder.toString().trim();

    }

}
