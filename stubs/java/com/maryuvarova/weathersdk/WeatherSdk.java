// Stands in for the maker's weather SDK entry point: holds the place store (AddressRepository) of the app.
package com.maryuvarova.weathersdk;

import android.content.Context;

import com.maryuvarova.weathersdk.data.AddressRepository;
import com.maryuvarova.weathersdk.events.AutoStartAction;
import com.maryuvarova.weathersdk.models.Address;
import com.maryuvarova.weathersdk.network.WeatherApi;

public class WeatherSdk {
    private static WeatherSdk instance;
    private Context context;
    private AddressRepository addressManager;

    public static synchronized WeatherSdk getInstance() {
        if (instance == null) instance = new WeatherSdk();
        return instance;
    }

    /** The shared instance's store, set up with this context if the app has not done it. */
    public static AddressRepository store(Context context) {
        WeatherSdk sdk = getInstance();
        if (sdk.addressManager == null) sdk.init(context, context.getPackageName());
        return sdk.addressManager;
    }

    /** Opens the store; appId names the calling app (the weather server asks no key). */
    public synchronized void init(Context context, String appId) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (this.context != app) {
            this.context = app;
            addressManager = new AddressRepository(app);
        }
    }

    /** Closes the store's database; it opens again on the next use. */
    public void release(Context context) {
        if (addressManager != null) addressManager.close();
    }

    public AddressRepository getAddressManager() {
        return addressManager;
    }

    public Context getContext() {
        return context;
    }

    /** The current-location place was located anew: the place lists show its name. */
    public void onCurrentLocationUpdated(Context context) {
        Address current = store(context).getCurrentAddress();
        if (current != null) WeatherApi.post(AutoStartAction.ADDRESS_LIST_CHANGED, current.getId());
    }
}
