/*
 * Defines two precipitation units, each with a short code returned by getValue. getList turns each
 * unit into a display name through WeatherFormatter.getUnitName in declaration order, so a list
 * index matches the unit's ordinal.
 */
package com.weather.radar.channel.free.apps.today.models;

import android.content.Context;

import com.weather.radar.channel.free.apps.today.util.WeatherFormatter;

import java.util.ArrayList;
import java.util.List;

public enum Precipitation {

    mm("mm"),
    in("in");

    protected String value;

    public String getValue() {
        return value;
    }

    Precipitation(String value) {
        this.value = value;
    }

    public static List<String> getList(Context context) {
        List<String> list = new ArrayList<>();
        for (Precipitation precipitation : values()) {
            list.add(WeatherFormatter.getUnitName(context, precipitation));
        }

        return list;
    }
}
