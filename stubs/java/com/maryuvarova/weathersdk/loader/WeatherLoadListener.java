// Stands in for the weather SDK's current-location load callback (called on the main thread).
package com.maryuvarova.weathersdk.loader;

public interface WeatherLoadListener {
    /** addressId: the current-location place. */
    void onSuccess(long addressId);

    void onError(Exception e);
}
