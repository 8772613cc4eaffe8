// Stand-in for MPAndroidChart's LineDataSet (the chart library is not served here): entries and how to draw them.
package com.github.mikephil.charting.data;

import android.graphics.drawable.Drawable;

import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.List;

public class LineDataSet implements ILineDataSet {
    private List<Entry> values;
    private final String label;
    private int color = 0xFF8CEAFF;
    private float lineWidth = 1f;
    private boolean drawCircles = true;
    private boolean drawFilled = false;
    private Drawable fillDrawable;
    private IValueFormatter valueFormatter;
    private float valueTextSize = 9f;
    private int valueTextColor = 0xFF000000;

    public LineDataSet(List<Entry> values, String label) {
        this.values = values != null ? values : new ArrayList<>();
        this.label = label;
    }

    public void setValues(List<Entry> values) {
        this.values = values != null ? values : new ArrayList<>();
    }

    public void setDrawCircles(boolean enabled) {
        this.drawCircles = enabled;
    }

    public void setDrawFilled(boolean filled) {
        this.drawFilled = filled;
    }

    public void setColor(int color) {
        this.color = color;
    }

    /**
     * MPAndroidChart clamps the width to 0–10 and converts it from dp to pixels; this stub stores
     * it unchanged.
     */
    public void setLineWidth(float width) {
        this.lineWidth = width;
    }

    /** Text size of the drawn values, in dp. */
    public void setValueTextSize(float size) {
        // MPAndroidChart stores this converted to pixels; the stub keeps dp.
        this.valueTextSize = size;
    }

    public void setValueTextColor(int color) {
        this.valueTextColor = color;
    }

    public void setValueFormatter(IValueFormatter formatter) {
        this.valueFormatter = formatter;
    }

    public void setFillDrawable(Drawable drawable) {
        this.fillDrawable = drawable;
    }

    @Override
    public int getEntryCount() {
        return values.size();
    }

    @Override
    public Entry getEntryForIndex(int index) {
        return values.get(index);
    }

    @Override
    public int getColor() {
        return color;
    }

    @Override
    public float getLineWidth() {
        return lineWidth;
    }

    @Override
    public boolean isDrawCirclesEnabled() {
        return drawCircles;
    }

    @Override
    public boolean isDrawFilledEnabled() {
        return drawFilled;
    }

    @Override
    public Drawable getFillDrawable() {
        return fillDrawable;
    }

    @Override
    public IValueFormatter getValueFormatter() {
        // Null until set, unlike MPAndroidChart, which then returns its default formatter.
        return valueFormatter;
    }

    @Override
    public float getValueTextSize() {
        return valueTextSize;
    }

    @Override
    public int getValueTextColor() {
        return valueTextColor;
    }
}
