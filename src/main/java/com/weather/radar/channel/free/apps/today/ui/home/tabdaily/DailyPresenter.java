/*
 * Turns an Address into calls on the daily view: first the timezone, then the first day's moon
 * phase, then the whole day list. If there is no view, it does nothing.
 */
package com.weather.radar.channel.free.apps.today.ui.home.tabdaily;

import com.maryuvarova.weathersdk.models.Address;
import com.maryuvarova.weathersdk.models.weather.Daily;
import com.maryuvarova.weathersdk.models.weather.DataDay;
import com.maryuvarova.weathersdk.models.weather.WeatherEntity;
import com.weather.radar.channel.free.apps.today.ui.base.mvp.core.fragment.BaseFragmentPresenter;
import com.weather.radar.channel.free.apps.today.util.WeatherFormatter;

import java.util.ArrayList;
import java.util.List;

public class DailyPresenter extends BaseFragmentPresenter<DailyContract.DailyViewContract> implements DailyContract.DailyPresenterContract {

    @Override
    public void loadAddress(Address address) {
        if (getView() == null) return;
        // Missing address, weather or daily data clears the list rather than leaving stale rows.
        // Timezone and moon phase keep their previous values.
        if (address == null || address.getWeatherEntity() == null
                || address.getWeatherEntity().getDaily() == null) {
            getView().showDailyData(new ArrayList<>());
            return;
        }
        WeatherEntity weather = address.getWeatherEntity();
        String timezone = weather.getTimezone();
        // Sent before the list so that rows bound after showDailyData already format dates with
        // this timezone, which the adapter keeps in a static field.
        getView().showTimezone(timezone);

        if(weather.getDaily() != null && !WeatherFormatter.isNullOrEmpty(weather.getDaily().getData())){
            // Only the first day is used. For data [d0, d1, d2] the view gets d0's moon phase, and
            // a null d0 leaves the previous value in place.
            DataDay day = weather.getDaily().getData().get(0);
            if(day != null)
                getView().showMoonPhase(day.getMoonPhase());
        }
        Daily daily = weather.getDaily();
        if(daily == null){
            getView().showDailyData(new ArrayList<>());
            return;
        }
        List<DataDay> days = daily.getData();
        getView().showDailyData(days);

    }
}
