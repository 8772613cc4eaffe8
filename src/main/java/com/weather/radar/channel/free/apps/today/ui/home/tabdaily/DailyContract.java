/*
 * Declares both sides of the daily-forecast screen: the presenter takes an Address and pushes that
 * address's day list, moon phase and timezone back to the view.
 */
package com.weather.radar.channel.free.apps.today.ui.home.tabdaily;

import com.maryuvarova.weathersdk.models.Address;
import com.maryuvarova.weathersdk.models.weather.DataDay;
import com.weather.radar.channel.free.apps.today.ui.base.mvp.core.fragment.FragmentPresenter;
import com.weather.radar.channel.free.apps.today.ui.base.mvp.core.fragment.FragmentView;

import java.util.List;

public interface DailyContract {
    interface DailyPresenterContract extends FragmentPresenter {

        void loadAddress(Address address);

    }

    interface DailyViewContract extends FragmentView {
        void showDailyData(List<DataDay> dailies);

        /**
         * Receives the moon phase of the first day in the list only.
         */
        void showMoonPhase(double moonPhase);
        void showTimezone(String timezone);
    }
}
