/*
 * One widget row: millisecond time, icon and summary text, and minimum and maximum temperatures.
 */
package com.weather.radar.channel.free.apps.today.ui.widgets.items;

public class WeatherItem {
    public long time = 0L;
    public String icon = "";
    public String summary = "";
    public double tempMin;
    public double tempMax;
}
