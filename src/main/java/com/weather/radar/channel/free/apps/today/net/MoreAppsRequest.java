package com.weather.radar.channel.free.apps.today.net;

import android.content.Context;

import com.a.a.a.g;
import com.a.a.a.l;
import com.a.a.k;
import com.a.a.o;
import com.common.Logger;
import com.weather.radar.channel.free.apps.today.BaseApplication;

public class MoreAppsRequest {


    public void request(Context context, String requestUrl, String requestTag, boolean removePrevious, final ResultCallback callback) {

        // 0 is the GET request method
        l stringRequest = new l(
                0, requestUrl,
                response -> {
                    // A null or empty body counts as a failure and is reported as "Server error".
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
            protected o<String> a(k response) {
                try {
                    // The body is decoded as UTF-8 whatever the response headers say. A decoding
                    // failure makes this return null.
                    String utf8String = new String(response.b, "UTF-8");
                    return o.a(utf8String, g.a(response));
                } catch (Exception e) {
                }
                return null;
            }
        };

        stringRequest.a(false);
        // getInstance() is null outside the application's onCreate to onTerminate span. The
        // resulting exception is only logged, and the callback is never called.
        try {
            if (removePrevious) {
                BaseApplication.getInstance().getRequestQueue().a(requestTag);
            }
            BaseApplication.getInstance().addToRequestQueue(stringRequest, requestTag);
        } catch (Exception e) {
            Logger.logError(e);
        }
    }

}
