package com.weather.radar.channel.free.apps.today.net;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.common.Logger;
import com.weather.radar.channel.free.apps.today.BaseApplication;

/**
 * Sends a non-cached GET through the shared Volley queue and reports to a ResultCallback. A
 * non-empty body gives (true, body); an empty or null body gives (false, "Server error"); a Volley
 * error gives (false, its string form). Volley delivers these callbacks on the main thread by
 * default.
 */
public class MoreAppsRequest {


    /**
     * With removePrevious set, every queued request with the same tag is cancelled first, so only
     * the newest one reports.
     */
    public void request(Context context, String requestUrl, String requestTag, boolean removePrevious, final ResultCallback callback) {

        StringRequest stringRequest = new StringRequest(
                Request.Method.GET, requestUrl,
                response -> {
                    if (response != null && !response.isEmpty()) {
                        if (callback != null) {
                            callback.onResult(true, response);
                        }
                    } else {
                        if (callback != null) {
                            callback.onResult(false, "Server error");
                        }
                    }
                },
                error -> {
                    if (callback != null) {
                        callback.onResult(false, String.valueOf(error));
                    }
                }
        ) {
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                try {
                    // Decodes the raw bytes as UTF-8 whatever charset the response headers name,
                    // and still keeps the server's cache headers.
                    String utf8String = new String(response.data, "UTF-8");
                    return Response.success(utf8String, HttpHeaderParser.parseCacheHeaders(response));
                } catch (Exception e) {
                }
                return null;
            }
        };

        // Caching is off, so each call goes to the network.
        stringRequest.setShouldCache(false);
        // If the shared queue cannot be reached, the exception is logged and the callback is never
        // called.
        try {
            if (removePrevious) {
                BaseApplication.getInstance().getRequestQueue().cancelAll(requestTag);
            }
            BaseApplication.getInstance().addToRequestQueue(stringRequest, requestTag);
        } catch (Exception e) {
            Logger.logError(e);
        }
    }

}
