// Stand-in for MPAndroidChart's AxisBase (the chart library is not served here): axis flags and a fixed range.
package com.github.mikephil.charting.components;

public class AxisBase extends ComponentBase {
    private boolean drawGridLines = true;
    private boolean drawAxisLine = true;
    private Float axisMinimum;
    private Float axisMaximum;

    public void setDrawGridLines(boolean enabled) {
        this.drawGridLines = enabled;
    }

    public void setDrawAxisLine(boolean enabled) {
        this.drawAxisLine = enabled;
    }

    public void setAxisMinimum(float min) {
        this.axisMinimum = min;
    }

    public void setAxisMaximum(float max) {
        this.axisMaximum = max;
    }

    /** The fixed minimum, or null when the data decides. */
    public Float getAxisMinimum() {
        return axisMinimum;
    }

    /** The fixed maximum, or null when the data decides. */
    public Float getAxisMaximum() {
        return axisMaximum;
    }
}
