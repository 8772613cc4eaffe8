/*
 * Declares the two sides of the Now tab: the view only displays what it is handed, such as weather
 * models, formatted texts, chart items and visibility values, while the presenter takes the user's
 * actions and calls the view back. The radar map is the one place where the two share objects:
 * showRadarMap receives WebView callback types that are nested in TabNowPresenter, and
 * getRadarWebView hands the view's WebView back to the presenter.
 */
package com.weather.radar.channel.free.apps.today.ui.home.tabnow;

import android.webkit.WebView;

import com.maryuvarova.weathersdk.models.Address;
import com.maryuvarova.weathersdk.models.weather.Currently;
import com.maryuvarova.weathersdk.models.weather.DataDay;
import com.maryuvarova.weathersdk.models.weather.DataHour;
import com.weather.radar.channel.free.apps.today.models.BarChartItem;
import com.weather.radar.channel.free.apps.today.ui.base.mvp.core.fragment.FragmentPresenter;
import com.weather.radar.channel.free.apps.today.ui.base.mvp.core.fragment.FragmentView;

import java.util.List;

/**
 * Contract between NowFragment and TabNowPresenter.
 */
public interface TabNowContract {

    /**
     * Every method takes finished values: strings are formatted and lists are built before they
     * reach the view.
     */
    interface NowView extends FragmentView {

        void showDate(Currently current, int timezoneOffset);

        void showCurrently(Currently currently, DataDay today, int timezoneOffset);

        void showSunTimes(String sunrise, String sunset);

        void showHour(String hour, String type);

        void showUvIndex(String text);

        void showChanceOfRain(String text);

        void setTimeZoneId(String timeZoneId);

        void showHourly(List<DataHour> hours);

        void showDaily(List<DataDay> data);

        void showTemperatureChart(List<Integer> temperatures);

        void showChartDaily(List<BarChartItem> data);

        void setFakeRadarMapVisibility(int visibility);

        void setRadarLoadingVisibility(int visibility);

        /**
         * The chrome and page clients are TabNowPresenter's own nested types, so the loading
         * progress of the view's WebView is reported to presenter code.
         */
        void showRadarMap(String forecastRadarMapUrl, TabNowPresenter.ProgressChromeClient progressChromeClient, TabNowPresenter.PageWebViewClient pageWebViewClient);

        void showTimeout();

        void destroyRadarWebView();

        void setLockScreenIcon(boolean isLock);

        void showHourlyForecast(Long addressID, DataDay todayForecast);

        void setContentVisibility(int visibility);

        void resetScroll();

        /**
         * Gives the presenter the view's WebView, the same view that destroyRadarWebView tears
         * down.
         */
        WebView getRadarWebView();

        void setHourlyTimeOffset(int timezoneOffset);

        void setAutoStartManagerVisibility(int visibility);
    }

    /**
     * Actions coming from the Now tab; setAddress chooses the place that loadWeather then works
     * on.
     */
    interface NowPresenter extends FragmentPresenter {

        void loadWeather();

        void setAddress(Address address);

        void toggleLockScreen();

        void refreshLockScreenState();

        void openCurrentlyDialog();

        void openWeatherDetailDialog();

        void onDaySelected(int position);
    }
}
