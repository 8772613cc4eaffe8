// Stands in for the weather SDK's forecast of one place.
package com.maryuvarova.weathersdk.models.weather;

public class WeatherEntity {
    /** IANA time zone id of the place. */
    private String timezone;
    /** Hours from UTC. */
    private double offset;
    private Currently currently;
    private Hourly hourly;
    private Daily daily;
    /** True for the hours of one day asked by ForecastLoader.load(..., dayTimeSec). */
    private boolean isHourlyByTime;
    /** When it was stored, in ms. */
    private long updated;

    public String getTimezone() { return timezone; }
    public double getOffset() { return offset; }
    public Currently getCurrently() { return currently; }
    public Hourly getHourly() { return hourly; }
    public Daily getDaily() { return daily; }
    public boolean getIsHourlyByTime() { return isHourlyByTime; }
    public long getUpdated() { return updated; }
    public void setUpdated(long updated) { this.updated = updated; }
}
