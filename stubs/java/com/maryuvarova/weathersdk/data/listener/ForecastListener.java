// Stands in for the weather SDK's forecast load callback (called on the main thread).
package com.maryuvarova.weathersdk.data.listener;

public interface ForecastListener {
    void onSuccess(String message, long addressId);

    void onFailure(String message, long addressId);
}
