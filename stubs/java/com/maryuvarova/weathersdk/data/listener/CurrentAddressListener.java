// Stands in for the weather SDK's current-place load callback (called on the main thread).
package com.maryuvarova.weathersdk.data.listener;

public interface CurrentAddressListener {
    void onSuccess(String message, long addressId);

    void onFailure(String message);
}
