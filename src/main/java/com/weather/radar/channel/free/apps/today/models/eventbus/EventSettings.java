/*
 * Names the kinds of settings and display changes that MessageEventSettings carries, one constant
 * per change, such as a unit, a format or a feature switch.
 */
package com.weather.radar.channel.free.apps.today.models.eventbus;

public enum  EventSettings {
    DATA_CHANGED,
    WIND_SPEED_UNIT_CHANGED,
    TEMPERATURE_UNIT_CHANGED,
    TIME_FORMAT_CHANGED,
    LOCK_SCREEN_ENABLE,
    USING_GPS_ENABLE,
    ONGOING_NOTIFICATION_ENABLE,
    DAILY_NOTIFICATION_ENABLE,
    LIVE_WALLPAPER_ENABLE,
    TIME_CLOCK,
    DATE_FORMAT_CHANGED,
    PRESSURE_FORMAT_CHANGED,
    PRECIPITATION_FORMAT_CHANGED,
    SCROLL_TAB_NOW_TO_TOP,
    DAILY_WEATHER_NEWS_ENABLE,
}
