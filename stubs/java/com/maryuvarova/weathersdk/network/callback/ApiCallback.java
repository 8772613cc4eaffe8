// Stands in for the weather SDK's place sync callback (called on the main thread).
package com.maryuvarova.weathersdk.network.callback;

public interface ApiCallback {
    /** time: when the sync ended, in ms. */
    void onSuccess(String result, long time);

    void onFailure(String message);
}
