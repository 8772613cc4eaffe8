// Stands in for the weather SDK's place search callback (called on the main thread).
package com.maryuvarova.weathersdk.network.listener;

import com.maryuvarova.weathersdk.models.search.ResultSearch;

public interface SearchListener {
    void onSuccess(String searchedQuery, ResultSearch resultSearch);

    void onError(String searchedQuery, String error);
}
