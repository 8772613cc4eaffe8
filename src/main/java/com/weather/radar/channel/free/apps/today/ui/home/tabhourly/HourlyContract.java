/*
 * Declares the hourly tab's contract: the presenter receives an address through loadAddress, and
 * the view is handed the timezone, the moon phase and the list of hours to show.
 */
package com.weather.radar.channel.free.apps.today.ui.home.tabhourly;

import com.maryuvarova.weathersdk.models.Address;
import com.maryuvarova.weathersdk.models.weather.DataHour;
import com.weather.radar.channel.free.apps.today.ui.base.mvp.core.fragment.FragmentPresenter;
import com.weather.radar.channel.free.apps.today.ui.base.mvp.core.fragment.FragmentView;

import java.util.List;

public interface HourlyContract {
    interface View extends FragmentView {
            /**
             * 0 as viewMode gives the list 10dp side margins.
             */
            void showHourlyData(List<DataHour> list, int viewMode);
            void setMoonPhase(double moonPhase);

            void setTimezone(String timezone);
    }

    interface Presenter extends FragmentPresenter {

        void loadAddress(Address address);
    }
}
