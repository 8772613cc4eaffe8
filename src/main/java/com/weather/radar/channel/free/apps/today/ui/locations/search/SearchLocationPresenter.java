/*
 * Turns typed queries into address results, preferring the local `SearchCache` and falling back to
 * a network `SearchRequest`, and turns a picked result into a saved `Address`. `onQueryChanged`
 * feeds a subject debounced by 600 ms; the query that survives is stored in `lastQuery` and looked
 * up in the cache. A cache hit is shown with the recent label visible. A miss starts a network
 * search whose results are written to the cache and then read back from it for display. Lookups
 * finishing for a query other than `lastQuery` are not shown. `attach` must run before
 * `onQueryChanged`, since the subject is created there.
 */
package com.weather.radar.channel.free.apps.today.ui.locations.search;

import com.common.AppUtils;
import com.common.ConnectivityUtils;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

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
import java.util.concurrent.TimeUnit;

public class SearchLocationPresenter extends BaseActivityPresenter<SearchLocationContract.View> implements SearchLocationContract.Presenter {
    /**
     * Created in `attach`; receives every query the view reports.
     */
    private PublishSubject<String> queryDebouncer;
    /**
     * Written on the main thread by the debounce subscriber. Each async lookup compares its own
     * query with this to skip showing stale results.
     */
    private String lastQuery;

    @Override
    public void attach(Context context) {
        super.attach(context);
        setupQueryDebouncer();
    }

    /**
     * method Rx Handlers Debounced Search
     */
    @SuppressLint("CheckResult")
    private void setupQueryDebouncer() {
        queryDebouncer = PublishSubject.create();
        // Typing `"p"`, `"pa"`, `"par"` less than 600 ms apart emits only `"par"`, 600 ms after
        // the last keystroke. `observeOn` the main thread keeps `lastQuery` and the view calls on
        // it.
        queryDebouncer.debounce(600, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(query -> {
                    lastQuery = query;
                    performSearch(query);
                });
    }

    @Override
    public void onQueryChanged(String query) {
        queryDebouncer.onNext(query);
    }

    @SuppressLint("CheckResult")
    private void performSearch(String query) {
        // A blank query shows an empty list with no cache lookup and no loading indicator.
        if (query.trim().isEmpty()) {
            showAddresses(new ArrayList<>());
            return;
        }
        if (getView() != null) {
            getView().showLoading();
        }

        SearchCache.getResults(query)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(addresses -> {
                    if (query.equals(lastQuery)) {
                        // A cache miss, or a detached view, falls through to a network search with
                        // `forceLoad` false, so no offline toast is shown.
                        if (WeatherFormatter.isNullOrEmpty(addresses)
                                || getView() == null
                        ) {
                            if (getView() != null) {
                                getView().setRecentVisibility(View.GONE);
                            }
                            searchAddress(query, false);
                        } else {
                            // On a hit the recent label is shown and loading ends; no network
                            // request is made.
                            getView().setRecentVisibility(View.VISIBLE);
                            getView().showResults(addresses);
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
        // Offline with `forceLoad` shows a toast and stops. Offline without it still goes on to
        // the request.
        if (!ConnectivityUtils.isNetworkAvailable(context) && forceLoad) {
            Toast.makeText(context, ResourceUtils.getString(context, R.string.network_not_found), Toast.LENGTH_LONG).show();
            return;
        }

        if (getView() != null) {
            getView().showLoading();
        }
        // Both callbacks receive the query they answer, which `onError` and the save path use to
        // match against `lastQuery`.
        SearchRequest searchRequest = new SearchRequest(context, new SearchListener() {
            @Override
            public void onSuccess(String searchedQuery, ResultSearch resultSearch) {
                // Results are not shown directly: they are cached first, and `loadSearchResults`
                // reads them back for display.
                saveSearchResults(searchedQuery, resultSearch);
            }

            @Override
            public void onError(String searchedQuery, String error) {
                Logger.logError(error);
                // An error for a query that is no longer the latest is only logged.
                if (getView() != null && TextUtils.equals(searchedQuery, lastQuery)) {
                    getView().hideLoading();
                    getView().setRecentVisibility(View.GONE);
                    getView().showResults(new ArrayList<>());
                }
            }
        });
        searchRequest.search(query);
    }

    @SuppressLint("CheckResult")
    private void saveSearchResults(String query, ResultSearch resultSearch) {
        // Only a non-empty query with a non-null results list is cached. Otherwise loading just
        // ends and the current list stays.
        if (query != null && !query.isEmpty() && resultSearch != null && resultSearch.results != null) {

            SearchCache.saveResults(query, resultSearch)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(o -> {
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
        // `trampoline` subscribes on the calling thread, here the main thread, because this is
        // reached from the save callback that observes on main.
        SearchCache.getResults(query)
                .subscribeOn(Schedulers.trampoline())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(addresses -> {
                    if (query.equals(lastQuery)) {
                        if (getView() != null) {
                            getView().setRecentVisibility(View.GONE);
                            getView().showResults(addresses);
                        }
                        // An empty result for the current query shows the empty list plus a
                        // no-result toast.
                        if (WeatherFormatter.isNullOrEmpty(addresses)) {
                            if (context != null) {
                                AppUtils.showToast(context, ResourceUtils.getString(context, R.string.lbl_no_result_found));
                            }

                        }
                    }
                    // Loading is hidden even when the query is stale and its results were skipped.
                    if (getView() != null) {
                        getView().hideLoading();
                    }
                });

    }

    @Override
    public void selectAddress(AddressComponent resultLocation) {
        // A null pick is ignored. Otherwise a new `Address` is built from the result's coordinates
        // and formatted address, added through the address manager, and the screen closes.
        if (resultLocation != null) {
            Address address = new Address();
            address.setLongitude(resultLocation.geometry.location.lng);
            address.setLatitude(resultLocation.geometry.location.lat);
            address.setAddressName(resultLocation.formatted_address);
            // Added as an ordinary saved location, not as the device's current one.
            address.setIsCurrentAddress(false);
            WeatherSdk.getInstance().getAddressManager().addAddress(address);
            if (getView() != null) {
                getView().closeScreen();
            }
        }
    }

}
