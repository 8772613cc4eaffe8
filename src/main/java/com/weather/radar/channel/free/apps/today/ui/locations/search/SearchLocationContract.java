/*
 * Pairs the search screen's view and presenter interfaces. The presenter receives typed queries,
 * forced searches and the picked result. The view receives results, recent-label visibility as a
 * `View` visibility constant, and the close request.
 */
package com.weather.radar.channel.free.apps.today.ui.locations.search;

import com.maryuvarova.weathersdk.models.search.AddressComponent;
import com.weather.radar.channel.free.apps.today.ui.base.mvp.core.activity.ActivityPresenter;
import com.weather.radar.channel.free.apps.today.ui.base.mvp.core.activity.ActivityView;

import java.util.List;

public interface SearchLocationContract {
    interface View extends ActivityView {

        void showResults(List<AddressComponent> results);

        void setRecentVisibility(int state);

        void closeScreen();
    }

    interface Presenter extends ActivityPresenter {
        void selectAddress(AddressComponent address);

        void onQueryChanged(String query);

        void searchAddress(String query, boolean forceLoad);
    }

}
