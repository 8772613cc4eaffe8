/*
 * Holds the user's temperature and wind-speed unit choices as strings, defaulting to "C" and the
 * Kmh constant's name.
 */
package com.weather.radar.channel.free.apps.today.models;

public class AppSettings {
    public String temperature = "C";
    public String windSpeed = WindSpeed.Kmh.toString();

    public AppSettings() {

    }

    public AppSettings(String temperature, String speed) {
        this.temperature = temperature;
        this.windSpeed = speed;
    }
}
