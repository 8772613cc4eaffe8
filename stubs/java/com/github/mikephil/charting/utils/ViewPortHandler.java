// Stand-in for MPAndroidChart's ViewPortHandler (the chart library is not served here): handed to value formatters.
package com.github.mikephil.charting.utils;

public class ViewPortHandler {
}
