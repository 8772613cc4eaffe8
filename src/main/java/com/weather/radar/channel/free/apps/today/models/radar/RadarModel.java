/*
 * Holds a minimum and a maximum temperature as public mutable ints, set together at construction.
 */
package com.weather.radar.channel.free.apps.today.models.radar;

public class RadarModel {
    public int minTemperature;
    public int maxTemperature;

    public RadarModel(int minTemperature, int maxTemperature) {
        this.minTemperature = minTemperature;
        this.maxTemperature = maxTemperature;
    }
}
