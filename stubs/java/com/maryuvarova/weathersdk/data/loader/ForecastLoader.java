// Stands in for the weather SDK's forecast loader: asks the weather server for a place's forecast and stores it.
package com.maryuvarova.weathersdk.data.loader;

import android.content.Context;

import com.maryuvarova.weathersdk.WeatherSdk;
import com.maryuvarova.weathersdk.data.AddressRepository;
import com.maryuvarova.weathersdk.data.listener.ForecastListener;
import com.maryuvarova.weathersdk.events.AutoStartAction;
import com.maryuvarova.weathersdk.models.weather.WeatherEntity;
import com.maryuvarova.weathersdk.network.WeatherApi;

import org.json.JSONObject;

import java.io.IOException;

public class ForecastLoader {
    private final Context context;
    private final ForecastListener listener;

    public ForecastLoader(Context context, ForecastListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /** Loads and stores the forecast of a saved place, then posts WEATHER_DATA_CHANGED. */
    public void load(double latitude, double longitude, long addressId) {
        load(latitude, longitude, addressId, 0);
    }

    /** With dayTimeSec (s, start of a day): loads the hours of that day, read back by getWeatherEntity(addressId, dayTimeSec). */
    public void load(double latitude, double longitude, long addressId, long dayTimeSec) {
        AddressRepository store = WeatherSdk.store(context);
        WeatherApi.EXECUTOR.execute(() -> {
            try {
                if (latitude == 0 && longitude == 0) throw new IOException("place " + addressId + " is not located yet");
                JSONObject reply = dayTimeSec == 0
                        ? WeatherApi.get("/forecast", "lat", latitude, "lon", longitude)
                        : WeatherApi.get("/forecast", "lat", latitude, "lon", longitude, "time", dayTimeSec);
                WeatherApi.fromJson(reply, WeatherEntity.class);
                if (!store.saveWeather(addressId, dayTimeSec, reply.toString())) throw new IOException("no saved place " + addressId);
                WeatherApi.onMain(() -> {
                    if (dayTimeSec == 0) WeatherApi.post(AutoStartAction.WEATHER_DATA_CHANGED, addressId);
                    listener.onSuccess("forecast loaded", addressId);
                });
            } catch (Exception e) {
                WeatherApi.onMain(() -> listener.onFailure("forecast failed: " + e.getMessage(), addressId));
            }
        });
    }
}
