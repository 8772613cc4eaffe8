package com.weather.radar.channel.free.apps.today.ui.home.navigation;

import android.content.Intent;

import com.maryuvarova.weathersdk.models.Address;
import com.weather.radar.channel.free.apps.today.ui.base.mvp.core.fragment.FragmentPresenter;
import com.weather.radar.channel.free.apps.today.ui.base.mvp.core.fragment.FragmentView;

import java.util.List;

/**
 * Groups the two navigation-drawer contracts. View2 sets toggles, visibility and loading state on
 * the drawer, while Presenter loads and changes addresses and settings.
 */
public interface NavigationContract {

    /**
     * Implementations must also meet everything FragmentPresenter requires.
     */
    interface View2 extends FragmentPresenter {

        void updateAddressList();

        void setTimestamp(long times);

        void startActivityIntent(Intent intent);

        void startActivityForResult(Intent intent, int requestCode);

        void showAddress(Address address);

        void setLockScreenEnabled(boolean isEnabled);

        void setDailyNotificationEnabled(boolean isEnabled);

        void setOngoingNotificationEnabled(boolean isEnabled);

        void setDailyWeatherNewsEnabled(boolean isEnabled);

        void setDarkBackgroundEnabled(boolean isEnabled);

        long getTimestamp();

        void setMoreAddressVisible(boolean isVisible);

        void showAutoStartDialog();

        void showLoading();

        void hideLoading();

        void showError();
    }

    /**
     * The part of the drawer view that takes the address rows.
     */
    interface View extends FragmentView {

        void setAddresses(List<Address> addresses);
    }

    /**
     * Implementations must also meet everything FragmentView requires.
     */
    interface Presenter extends View {

        void loadSavedAddresses();

        void loadSettings();

        void selectAddress(Address address);

        void setAddressSelected(Address address, boolean needClose);

        void setAddresses(List<Address> addresses);

        /**
         * This takes a boxed Long, so null can reach implementations and must be handled.
         */
        void setAddressId(Long addressId);

        void setAutoStartEnabled(boolean isStart);

        void setSelectedPosition(int position);

        void showToast(String message);

        void setLoadingState(boolean isLoading);

        void setDarkModeEnabled(boolean isEnabled);

        void setDailyNotificationEnabledState(boolean isEnabled);

        void setOngoingNotificationEnabledState(boolean isEnabled);

        void setDailyWeatherNewsEnabledState(boolean isEnabled);

        void onResume();

        void onPause();
    }
}
