package com.weather.radar.channel.free.apps.today.ui.home.hourly;

import android.os.Bundle;

import com.maryuvarova.weathersdk.models.weather.Hourly;
import com.weather.radar.channel.free.apps.today.ui.base.mvp.core.fragment.FragmentPresenter;
import com.weather.radar.channel.free.apps.today.ui.base.mvp.core.fragment.FragmentView;

/**
 * MVP contract between HourlyByTimeFragment and HourlyByTimePresenter.
 */
public interface HourlyByTimeContract {

    interface View extends FragmentView {
        // Shows weather by hour detail (all hours), in the place's time zone and with the day's
        // moon phase
        void showHourly(Hourly hourly, String timezone, double moonPhase);

        /**
         * header is the whole header line, with title and date.
         */
        void showHeader(String addressName, String header);
    }


    interface Presenter extends FragmentPresenter {
        /**
         * Expects the Bundle built by HourlyByTimeFragment.newInstance.
         */
        void loadArguments(Bundle bundle);
    }
}
