/*
 * Declares the two-way contract for the navigation drawer: the presenter receives user actions and
 * activity results as plain method calls, and pushes state back to the drawer only through the
 * view's setters. The view side is split so that code needing only the address rows can depend on
 * AddressListView rather than on the whole drawer view.
 */
package com.weather.radar.channel.free.apps.today.ui.home.navigation;

import android.content.Intent;

import com.maryuvarova.weathersdk.models.Address;
import com.weather.radar.channel.free.apps.today.ui.base.mvp.core.fragment.FragmentPresenter;
import com.weather.radar.channel.free.apps.today.ui.base.mvp.core.fragment.FragmentView;

import java.util.List;

/**
 * Groups the navigation-drawer contracts. View sets toggles, visibility and the address rows on
 * the drawer, while Presenter loads and changes addresses and settings.
 */
public interface NavigationContract {

    /**
     * Inherits the fragment lifecycle hooks of FragmentPresenter; the methods below add the
     * drawer-specific actions.
     */
    interface Presenter extends FragmentPresenter {

        void onOverlayPermissionResult();

        void setPendingAddressId(long addressId);

        /**
         * Takes the raw result Intent, so the presenter reads the returned extras itself rather
         * than the view parsing them.
         */
        void onRadarResult(Intent intent);

        /**
         * The request code is passed through so one entry point can tell apart the different
         * location screens that were started for a result.
         */
        void onLocationsResult(Intent intent, int requestCode);

        void setCurrentAddress(Address address);

        void setLockScreenEnabled(boolean isEnabled);

        void setDailyNotificationEnabled(boolean isEnabled);

        void setOngoingNotificationEnabled(boolean isEnabled);

        void setDailyWeatherNewsEnabled(boolean isEnabled);

        void setDarkBackgroundEnabled(boolean isEnabled);

        long getCurrentAddressId();

        /**
         * The flag chooses whether, after reloading, the first address in the list becomes the
         * selected one.
         */
        void refreshAddresses(boolean selectFirst);

        void expandAddresses();

        void collapseAddresses();

        void chooseLanguage();

        void selectFirstAddress();
    }

    /**
     * The part of the drawer view that takes the address rows.
     */
    interface AddressListView extends FragmentView {

        void setAddresses(List<Address> addresses);
    }

    interface View extends AddressListView {

        void refreshAddressRows();

        void refreshPages();

        void updateAddress(Address address);

        void setAddressSelected(Address address, boolean openDrawer);

        /**
         * Same signature as the AddressListView method, so an implementation satisfies both with a
         * single method.
         */
        void setAddresses(List<Address> addresses);

        /**
         * Takes a boxed Long, so callers may pass null, unlike the primitive ids used elsewhere in
         * this contract.
         */
        void setAddressId(Long addressId);

        void setDailyNotificationChecked(boolean isChecked);

        void setMoreVisibility(int visibility);

        void showVersion(String version);

        void setLockScreenChecked(boolean isChecked);

        void setOngoingNotificationChecked(boolean isChecked);

        void setDarkBackgroundChecked(boolean isChecked);

        /**
         * Separate from the Checked setters above: this pair controls whether the toggle can be
         * used, not whether it is on.
         */
        void setOngoingNotificationEnabledState(boolean isEnabled);

        void setDailyWeatherNewsEnabledState(boolean isEnabled);

        void onResume();

        void onPause();
    }
}
