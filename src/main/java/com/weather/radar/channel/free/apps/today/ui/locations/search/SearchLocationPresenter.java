package com.weather.radar.channel.free.apps.today.ui.locations.search;

import a.a.h.b_2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.common.DateFormatter;
import com.common.Logger;
import com.maryuvarova.weathersdk.WeatherSdk;
import com.maryuvarova.weathersdk.database.SearchCache;
import com.maryuvarova.weathersdk.models.Address;
import com.maryuvarova.weathersdk.models.search.AddressComponent;
import com.maryuvarova.weathersdk.models.search.ResultSearch;
import com.maryuvarova.weathersdk.network.listener.SearchListener;
import com.maryuvarova.weathersdk.network.request.SearchRequest;
import com.weather.radar.channel.free.apps.today.R;
import com.weather.radar.channel.free.apps.today.ui.base.mvp.core.activity.BaseActivityPresenter;
import com.weather.radar.channel.free.apps.today.util.ResourceUtils;
import com.weather.radar.channel.free.apps.today.util.WeatherFormatter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class SearchLocationPresenter extends BaseActivityPresenter<SearchLocationContract.View2> implements SearchLocationContract.Presenter {
    private b_2<String> queryDebouncer;
    private String lastQuery;

    @Override
    public void attach(Context context) {
        super.attach(context);
        // The debouncer is created here, so attach must run before onQueryChanged.
        setupQueryDebouncer();
    }

    /**
     * method Rx Handlers Debounced Search
     */
    @SuppressLint("CheckResult")
    private void setupQueryDebouncer() {
        queryDebouncer = b_2.f();
        queryDebouncer.a(600, TimeUnit.MILLISECONDS)
                .b(a.a.i.a_2.b())
                .a(a.a.a.b.a_2.a())
                .a(query -> {
                    // Recorded before searching so that async results for any older query fail the
                    // equals checks below and are dropped.
                    lastQuery = query;
                    performSearch(query);
                });
    }

    @Override
    public void onQueryChanged(String query) {
        queryDebouncer.c_(query);
    }

    @SuppressLint("CheckResult")
    private void performSearch(String query) {
        // A whitespace-only query shows an empty list without a loading indicator.
        if (query.trim().isEmpty()) {
            showAddresses(new ArrayList<>());
            return;
        }
        getView().showLoading();

        SearchCache.getResults(query)
                .b(a.a.i.a_2.b())
                .a(a.a.a.b.a_2.a())
                .a(addresses -> {
                    // Results for a query that is no longer the latest are ignored.
                    if (query.equals(lastQuery)) {
                        // A cache miss, or a null view, falls through to a network search with
                        // forceLoad=false, so no offline toast is shown.
                        if (WeatherFormatter.isEmpty((List<AddressComponent>) addresses)
                                || getView() == null
                        ) {
                            if (getView() != null) {
                                getView().setRecentVisibility(View.GONE);
                            }
                            searchAddress(query, false);
                        } else {
                            getView().setRecentVisibility(View.VISIBLE);
                            getView().showResults((List<AddressComponent>) addresses);
                            getView().hideLoading();
                        }

                    }

                });
    }

    private void showAddresses(ArrayList<AddressComponent> addresses) {
        if (getView() != null) {
            getView().showResults(addresses);
        }
    }

    @Override
    public void searchAddress(String query, boolean forceLoad) {
        // Only a forced search is blocked offline. Typed queries are always sent.
        if (!DateFormatter.isNetworkAvailable(context) && forceLoad) {
            Toast.makeText(context, ResourceUtils.getString2(context, R.string.network_not_found), Toast.LENGTH_LONG).show();
            return;
        }

        if (getView() != null) {
            getView().showLoading();
        }
        SearchRequest geocoder = new SearchRequest(context, new SearchListener() {
            @Override
            public void onSuccess(String searchedQuery, ResultSearch resultSearch) {
                // Network results are written to the cache and then read back, so the shown list
                // always comes from the cache.
                saveSearchResults(searchedQuery, resultSearch);
            }

            @Override
            public void onError(String searchedQuery, String error) {
                Logger.error(error);
                if (getView() != null) {
                    getView().hideLoading();
                    getView().setRecentVisibility(View.GONE);
                    // On error the list is emptied rather than keeping earlier results.
                    getView().showResults(new ArrayList<>());
                }
            }
        });
        geocoder.search(query);
    }

    @SuppressLint("CheckResult")
    private void saveSearchResults(String query, ResultSearch resultSearch) {
        // With a null or empty query, or no results, nothing is cached or shown; only the loading
        // indicator is hidden.
        if (query != null && !query.isEmpty() && resultSearch != null && resultSearch.results != null) {

            SearchCache.saveResults(query, resultSearch)
                    .b(a.a.i.a_2.b())
                    .a(a.a.a.b.a_2.a())
                    .a(o -> {
                        loadSearchResults(query);
                    });

        } else {
            if (getView() != null) {
                getView().hideLoading();
            }
        }

    }

    @SuppressLint("CheckResult")
    private void loadSearchResults(String query) {
        SearchCache.getResults(query)
                .b(a.a.i.a_2.c())
                .a(a.a.a.b.a_2.a())
                .a(addresses -> {
                    if (query.equals(lastQuery)) {
                        if (getView() != null) {
                            getView().setRecentVisibility(View.GONE);
                            getView().showResults(addresses);
                        }
                        // The "no result" toast is shown only for the latest query.
                        if (WeatherFormatter.isEmpty(addresses)) {
                            if (context != null) {
                                DateFormatter.showToast(context, ResourceUtils.getString2(context, R.string.lbl_no_result_found));
                            }

                        }
                    }
                    // Loading is hidden even when the results belong to an older query.
                    if (getView() != null) {
                        getView().hideLoading();
                    }
                });

    }

    @Override
    public void selectAddress(AddressComponent resultLocation) {
        // A null selection is ignored and the screen stays open.
        if (resultLocation != null) {
            Address address = new Address();
            address.setLongitude(resultLocation.geometry.location.lng);
            address.setLatitude(resultLocation.geometry.location.lat);
            address.setAddressName(resultLocation.formatted_address);
            // Addresses added from search are never flagged as the current address.
            address.setIsCurrentAddress(false);
            WeatherSdk.getInstance().getAddressManager().addAddress(address);
            // After the address is stored the view closes itself.
            if (getView() != null) {
                getView().showLoading2();
            }
        }
    }

}
