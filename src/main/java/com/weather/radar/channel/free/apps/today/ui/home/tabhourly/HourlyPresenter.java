/*
 * Turns an address's weather entity into calls on the hourly view: the timezone first, then the
 * first daily entry's moon phase, then the hour list with view mode 0. A null address, entity or
 * hourly block produces an empty list instead. The timezone and moon phase reach the view before
 * the list does.
 */
package com.weather.radar.channel.free.apps.today.ui.home.tabhourly;

import android.content.Context;

import com.maryuvarova.weathersdk.models.Address;
import com.maryuvarova.weathersdk.models.weather.DataDay;
import com.maryuvarova.weathersdk.models.weather.DataHour;
import com.maryuvarova.weathersdk.models.weather.Hourly;
import com.maryuvarova.weathersdk.models.weather.WeatherEntity;
import com.weather.radar.channel.free.apps.today.ui.base.mvp.core.fragment.BaseFragmentPresenter;
import com.weather.radar.channel.free.apps.today.util.WeatherFormatter;

import java.util.ArrayList;
import java.util.List;

public class HourlyPresenter extends BaseFragmentPresenter<HourlyContract.View>
        implements HourlyContract.Presenter {

    @Override
    public void attach(Context context) {
        super.attach(context);
    }

    @Override
    public void loadAddress(Address address) {
        // Without an attached view there is nothing to update, so the call returns at once.
        if (getView() == null) {
            return;
        }
        if (address != null && address.getWeatherEntity() != null
                && address.getWeatherEntity().getHourly() != null) {
            WeatherEntity weatherEntity = address.getWeatherEntity();
            String timezone = weatherEntity.getTimezone();
            getView().setTimezone(timezone);
            // The moon phase is sent only when daily data has at least one entry and that first
            // entry is non-null; otherwise the view keeps whatever moon phase it had before.
            if(weatherEntity.getDaily()!=null&&!WeatherFormatter.isNullOrEmpty(weatherEntity.getDaily()
                    .getData())) {
                DataDay dataDay = weatherEntity.getDaily().getData().get(0);
                if (dataDay != null) {
                    getView().setMoonPhase(dataDay.getMoonPhase());
                }
            }
            Hourly hourly = weatherEntity.getHourly();
            if (hourly != null) {
                List<DataHour> hourlyList = hourly.getData();
                // The list from getData() is passed as it is, with view mode 0, and the return
                // skips the empty-list fallback below.
                getView().showHourlyData(hourlyList, 0);
                return;
            }
        }
        // Reached when the address, its entity or its hourly data is null; an empty list replaces
        // whatever the view showed before.
        getView().showHourlyData(new ArrayList<>(), 0);
    }
}
