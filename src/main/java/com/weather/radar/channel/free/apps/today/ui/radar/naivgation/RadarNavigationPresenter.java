package com.weather.radar.channel.free.apps.today.ui.radar.naivgation;

import android.view.View;

import com.maryuvarova.weathersdk.WeatherSdk;
import com.weather.radar.channel.free.apps.today.ui.home.navigation.HomeNavigationPresenter;

public class RadarNavigationPresenter extends HomeNavigationPresenter {

    @Override
    public void setMoreAddressVisible(boolean visible) {
        // Without a view, the address list is not read at all.
        if (getView() == null) {
            return;
        }

        addresses = WeatherSdk.getInstance().getAddressManager().getAddresses();

        // Only more than three addresses are shown collapsed behind the "more" entry
        int visibility;
        if (addresses != null && addresses.size() > 3) {
            visibility = View.VISIBLE;

            // With more than three addresses the list is shown collapsed to the first three.
            // Otherwise the list goes straight to the view, even when it is null.
            showLoading();
        } else {
            visibility = View.GONE;

            getView().setAddresses(addresses);
        }

        getView().setSelectedPosition(visibility);
    }
}
