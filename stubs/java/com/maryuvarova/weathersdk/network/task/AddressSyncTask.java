// Stands in for the weather SDK's place sync: fills the country code of saved places by reverse geocoding on the weather server.
package com.maryuvarova.weathersdk.network.task;

import android.content.Context;
import android.text.TextUtils;

import com.maryuvarova.weathersdk.WeatherSdk;
import com.maryuvarova.weathersdk.data.AddressRepository;
import com.maryuvarova.weathersdk.models.Address;
import com.maryuvarova.weathersdk.network.WeatherApi;
import com.maryuvarova.weathersdk.network.callback.ApiCallback;

public class AddressSyncTask {
    private final Context context;
    private final ApiCallback callback;

    public AddressSyncTask(Context context, ApiCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    public void start() {
        AddressRepository store = WeatherSdk.store(context);
        WeatherApi.EXECUTOR.execute(() -> {
            try {
                int synced = 0;
                for (Address address : store.getAddresses()) {
                    if (!TextUtils.isEmpty(address.getCountry_code()) || (address.getLatitude() == 0 && address.getLongitude() == 0)) continue;
                    Address found = WeatherApi.fromJson(WeatherApi.get("/reverse", "lat", address.getLatitude(), "lon", address.getLongitude()), Address.class);
                    store.saveCountryCode(address.getId(), found.getCountry_code());
                    synced++;
                }
                String result = synced + " places synced";
                long time = System.currentTimeMillis();
                WeatherApi.onMain(() -> callback.onSuccess(result, time));
            } catch (Exception e) {
                WeatherApi.onMain(() -> callback.onFailure("sync failed: " + e.getMessage()));
            }
        });
    }
}
