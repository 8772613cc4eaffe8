/*
 * Defines four pressure units, each with a short code. getList maps each unit through
 * WeatherFormatter.getUnitName in declaration order, so index 0 is mmHg, 1 is inHg, 2 is hPa and 3
 * is mBar, matching each ordinal.
 */
package com.weather.radar.channel.free.apps.today.models;

import android.content.Context;

import com.weather.radar.channel.free.apps.today.util.WeatherFormatter;

import java.util.ArrayList;
import java.util.List;

public enum Pressure {

    mmHg("mmHg"),
    inHg("inHg"),
    hPa("hPa"),
    mBar("mBar");

    protected String value;

    public String getValue() {
        return value;
    }

    Pressure(String value) {
        this.value = value;
    }

    public static List<String> getList(Context context) {
        List<String> list = new ArrayList<>();
        for (Pressure pressure : values()) {
            list.add(WeatherFormatter.getUnitName(context, pressure));
        }

        return list;
    }
}
