// Stands in for the weather SDK's search cache: the search results per query text, kept on the device.
package com.maryuvarova.weathersdk.database;

import android.content.Context;
import android.content.SharedPreferences;

import com.maryuvarova.weathersdk.WeatherSdk;
import com.maryuvarova.weathersdk.models.search.AddressComponent;
import com.maryuvarova.weathersdk.models.search.ResultSearch;
import com.maryuvarova.weathersdk.network.WeatherApi;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import io.reactivex.Observable;

public final class SearchCache {
    private SearchCache() {
    }

    /** The cached results of a query; an empty list if it was never searched. */
    public static Observable<List<AddressComponent>> getResults(String query) {
        return Observable.fromCallable(() -> {
            String json = prefs().getString(key(query), null);
            List<AddressComponent> results = json == null ? null : WeatherApi.fromJson(new JSONObject(json), ResultSearch.class).results;
            return results != null ? results : new ArrayList<>();
        });
    }

    /** Emits true once the results are stored. */
    public static Observable<Boolean> saveResults(String query, ResultSearch resultSearch) {
        return Observable.fromCallable(() -> prefs().edit().putString(key(query), WeatherApi.toJson(resultSearch).toString()).commit());
    }

    private static SharedPreferences prefs() {
        return WeatherSdk.getInstance().getContext().getSharedPreferences("weathersdk_search", Context.MODE_PRIVATE);
    }

    private static String key(String query) {
        return query.trim().toLowerCase(Locale.ROOT);
    }
}
