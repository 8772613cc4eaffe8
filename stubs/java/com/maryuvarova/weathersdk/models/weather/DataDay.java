// Stands in for the weather SDK's forecast day (°F, mph, hPa, inch/h; fractions 0-1; times in s).
package com.maryuvarova.weathersdk.models.weather;

import android.os.Parcel;
import android.os.Parcelable;

import com.maryuvarova.weathersdk.network.WeatherApi;

import org.json.JSONException;
import org.json.JSONObject;

public class DataDay implements Parcelable {
    private long time;
    private String summary;
    private String icon;
    private long sunriseTime;
    private long sunsetTime;
    private double moonPhase;
    private double temperatureMin;
    private double temperatureMax;
    private double apparentTemperatureMax;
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
    public long getSunriseTime() { return sunriseTime; }
    public long getSunsetTime() { return sunsetTime; }
    public double getMoonPhase() { return moonPhase; }
    public double getTemperatureMin() { return temperatureMin; }
    public double getTemperatureMax() { return temperatureMax; }
    public double getApparentTemperatureMax() { return apparentTemperatureMax; }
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

    @Override
    public int describeContents() {
        return 0;
    }

    /** Parcelled in its JSON form. */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        try {
            dest.writeString(WeatherApi.toJson(this).toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public static final Creator<DataDay> CREATOR = new Creator<DataDay>() {
        @Override
        public DataDay createFromParcel(Parcel source) {
            try {
                return WeatherApi.fromJson(new JSONObject(source.readString()), DataDay.class);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        public DataDay[] newArray(int size) {
            return new DataDay[size];
        }
    };
}
