/*
 * Defines five wind-speed units whose codes equal their constant names, so toString and getValue
 * give the same text. getList maps each unit through WeatherFormatter.getUnitName, and a list
 * index matches the ordinal.
 */
package com.weather.radar.channel.free.apps.today.models;

import android.content.Context;

import com.weather.radar.channel.free.apps.today.util.WeatherFormatter;

import java.util.ArrayList;
import java.util.List;

public enum WindSpeed {

    Mph("Mph"),
    Kmh("Kmh"),
    Ms("Ms"),
    Knot("Knot"),
    Fts("Fts");

    protected String value;

    public String getValue() {
        return value;
    }

    WindSpeed(String value) {
        this.value = value;
    }

    public static List<String> getList(Context context) {
        List<String> list = new ArrayList<>();
        for (WindSpeed speed : values()) {
            list.add(WeatherFormatter.getUnitName(context, speed));
        }

        return list;
    }
}
