// Stands in for the weather SDK's current-location loader: device location, reverse geocoding on the weather server, the place and its forecast stored.
package com.maryuvarova.weathersdk.loader;

import android.content.Context;
import android.location.Location;

import com.maryuvarova.weathersdk.WeatherSdk;
import com.maryuvarova.weathersdk.data.AddressRepository;
import com.maryuvarova.weathersdk.events.AutoStartAction;
import com.maryuvarova.weathersdk.location.LocationUtils;
import com.maryuvarova.weathersdk.models.Address;
import com.maryuvarova.weathersdk.network.WeatherApi;

import org.json.JSONObject;

public class WeatherLoader {
    private final Context context;
    private final WeatherLoadListener listener;

    public WeatherLoader(Context context, WeatherLoadListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /** Locates the device (a recent last known fix, else one new fix) and loads that place. */
    public void load(Context context) {
        LocationUtils.requestLocation(context, location -> {
            if (location == null) {
                listener.onError(new IllegalStateException("no device location"));
            } else {
                load(location);
            }
        });
    }

    /** Stores the place at this location as the current-location place with its forecast, then posts CURRENT_LOCATION_DATA_CHANGED. */
    public void load(Location location) {
        AddressRepository store = WeatherSdk.store(context);
        double latitude = location.getLatitude();
        double longitude = location.getLongitude();
        WeatherApi.EXECUTOR.execute(() -> {
            try {
                Address place = WeatherApi.fromJson(WeatherApi.get("/reverse", "lat", latitude, "lon", longitude), Address.class);
                place.setLatitude(latitude);
                place.setLongitude(longitude);
                long id = store.saveCurrentAddress(place);
                JSONObject forecast = WeatherApi.get("/forecast", "lat", latitude, "lon", longitude);
                store.saveWeather(id, 0, forecast.toString());
                WeatherApi.onMain(() -> {
                    WeatherApi.post(AutoStartAction.CURRENT_LOCATION_DATA_CHANGED, id);
                    listener.onSuccess(id);
                });
            } catch (Exception e) {
                WeatherApi.onMain(() -> listener.onError(e));
            }
        });
    }
}
