// Stands in for the weather SDK's current-place loader: the device's last known location, without waiting for a new fix.
package com.maryuvarova.weathersdk.data.task;

import android.content.Context;
import android.location.Location;

import com.maryuvarova.weathersdk.data.listener.CurrentAddressListener;
import com.maryuvarova.weathersdk.loader.WeatherLoadListener;
import com.maryuvarova.weathersdk.loader.WeatherLoader;
import com.maryuvarova.weathersdk.location.LocationUtils;
import com.maryuvarova.weathersdk.network.WeatherApi;

public class CurrentAddressLoader {
    private final Context context;
    private final CurrentAddressListener listener;

    public CurrentAddressLoader(Context context, CurrentAddressListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void load() {
        Location location = LocationUtils.getLastLocation(context);
        if (location == null) {
            WeatherApi.onMain(() -> listener.onFailure("no known device location"));
            return;
        }
        new WeatherLoader(context, new WeatherLoadListener() {
            @Override
            public void onSuccess(long addressId) {
                listener.onSuccess("current place loaded", addressId);
            }

            @Override
            public void onError(Exception e) {
                listener.onFailure("current place failed: " + e.getMessage());
            }
        }).load(location);
    }
}
