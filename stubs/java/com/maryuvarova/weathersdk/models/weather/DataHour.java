// Stands in for the weather SDK's forecast hour (°F, mph, hPa, inch/h; fractions 0-1; time in s).
package com.maryuvarova.weathersdk.models.weather;

public class DataHour {
    private long time;
    private String summary;
    private String icon;
    private double temperature;
    private double apparentTemperature;
    private double dewPoint;
    private double humidity;
    private double pressure;
    private double windSpeed;
    private double windBearing;
    private double cloudCover;
    private double uvIndex;
    private double ozone;
    private double precipIntensity;
    private double precipProbability;
    private String precipType;

    public long getTime() { return time; }
    public String getSummary() { return summary; }
    public String getIcon() { return icon; }
    public double getTemperature() { return temperature; }
    public double getApparentTemperature() { return apparentTemperature; }
    public double getDewPoint() { return dewPoint; }
    public double getHumidity() { return humidity; }
    public double getPressure() { return pressure; }
    public double getWindSpeed() { return windSpeed; }
    public double getWindBearing() { return windBearing; }
    public double getCloudCover() { return cloudCover; }
    public double getUvIndex() { return uvIndex; }
    public double getOzone() { return ozone; }
    public double getPrecipIntensity() { return precipIntensity; }
    public double getPrecipProbability() { return precipProbability; }
    public String getPrecipType() { return precipType; }
}
