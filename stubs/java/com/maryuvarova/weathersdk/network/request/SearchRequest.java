// Stands in for the weather SDK's place search: asks the weather server for the places matching a text.
package com.maryuvarova.weathersdk.network.request;

import android.content.Context;

import com.maryuvarova.weathersdk.models.search.ResultSearch;
import com.maryuvarova.weathersdk.network.WeatherApi;
import com.maryuvarova.weathersdk.network.listener.SearchListener;

public class SearchRequest {
    private final Context context;
    private final SearchListener listener;

    public SearchRequest(Context context, SearchListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void search(String query) {
        WeatherApi.EXECUTOR.execute(() -> {
            try {
                ResultSearch result = WeatherApi.fromJson(WeatherApi.get("/search", "q", query), ResultSearch.class);
                WeatherApi.onMain(() -> listener.onSuccess(query, result));
            } catch (Exception e) {
                WeatherApi.onMain(() -> listener.onError(query, "search failed: " + e.getMessage()));
            }
        });
    }
}
