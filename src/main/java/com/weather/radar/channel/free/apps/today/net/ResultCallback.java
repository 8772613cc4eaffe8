/*
 * Single-method callback that reports whether a request succeeded, along with its result.
 */
package com.weather.radar.channel.free.apps.today.net;

public interface ResultCallback {
    void onResult(boolean success, Object result);
}
