/*
 * Defines the two sides of the main screen's view–presenter pair. View holds what the presenter
 * calls: opening settings screens, showing a selected or updated address, hiding the splash,
 * showing the banner and refreshing pages. Presenter holds what the screen calls: permission
 * results, location and exit requests, ad display, background changes and incoming intents.
 */
package com.weather.radar.channel.free.apps.today.ui.home.main;

import android.content.Intent;

import com.maryuvarova.weathersdk.models.Address;
import com.weather.radar.channel.free.apps.today.ui.base.mvp.core.activity.ActivityPresenter;
import com.weather.radar.channel.free.apps.today.ui.base.mvp.core.activity.ActivityView;

public interface MainContract {
  interface View extends ActivityView {
    void openNetworkSettings();

    void openLocationSettings();

    void openAppSettings();

    void openWidgetSettings();

    void onAddressSelected(Address address, boolean openDrawer);

    /**
     * selectFirst receives the presenter's waitingForLocation, which is true when the location button
     * started the request.
     */
    void showAddressUpdated(boolean selectFirst);

    void finish();

    void refreshPages();

    void hideSplash();

    void showBanner();
  }

  interface Presenter extends ActivityPresenter {
    void checkNetworkAndLocation();

    /**
     * grantResults holds platform permission result codes; MainPresenter examines only the first
     * entry.
     */
    void onPermissionResult(int[] grantResults);

    void onLocationRequested();

    void onLocationButtonClicked();

    void onExitRequested();

    void setOpenSettings(boolean isOpenSettings);

    boolean isOpenSettings();

    void onBackgroundStateChanged();

    void maybeShowAd();

    void handleIntent(Intent intent);
  }
}
