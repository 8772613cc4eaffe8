// Stand-in for MPAndroidChart's ILineDataSet (the chart library is not served here): what the chart reads to draw a line.
package com.github.mikephil.charting.interfaces.datasets;

import android.graphics.drawable.Drawable;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IValueFormatter;

public interface ILineDataSet {
    int getEntryCount();

    Entry getEntryForIndex(int index);

    int getColor();

    float getLineWidth();

    boolean isDrawCirclesEnabled();

    boolean isDrawFilledEnabled();

    Drawable getFillDrawable();

    IValueFormatter getValueFormatter();

    float getValueTextSize();

    int getValueTextColor();
}
