/*
 * Drives the hourly screen. loadArguments resolves the Address from the stored id and copies the
 * day's time and moon phase from the DataDay. It then shows a header made of a localized title and
 * the date in the address's time zone, and starts a forecast load. Both ForecastLoader callbacks
 * read the stored WeatherEntity for that address and day and post it through a Handler; showHourly
 * is called only if the entity is flagged hourly-by-time. dataTime, moonPhase and address carry
 * state between these steps, so loadArguments must run before any load.
 */
package com.weather.radar.channel.free.apps.today.ui.home.hourly;

import android.os.Bundle;
import android.os.Handler;

import com.common.AppUtils;
import com.common.ConnectivityUtils;
import com.common.Logger;
import com.maryuvarova.weathersdk.WeatherSdk;
import com.maryuvarova.weathersdk.data.listener.ForecastListener;
import com.maryuvarova.weathersdk.data.loader.ForecastLoader;
import com.maryuvarova.weathersdk.models.Address;
import com.maryuvarova.weathersdk.models.weather.DataDay;
import com.maryuvarova.weathersdk.models.weather.WeatherEntity;
import com.weather.radar.channel.free.apps.today.R;
import com.weather.radar.channel.free.apps.today.ui.base.mvp.core.fragment.BaseFragmentPresenter;
import com.weather.radar.channel.free.apps.today.util.DateUtils;
import com.weather.radar.channel.free.apps.today.util.WeatherFormatter;

public class HourlyByTimePresenter extends BaseFragmentPresenter<HourlyByTimeContract.View>
    implements HourlyByTimeContract.Presenter {

    /**
     * Day time in seconds, as read from DataDay, multiplied by 1000 for date formatting. It stays
     * 0 when no DataDay was given, and loadData then returns without loading.
     */
    private long dataTime;
    /**
     * Taken from the DataDay and passed unchanged to the view's showHourly.
     */
    private double moonPhase;
    private Address address;

    @Override
    public void loadArguments(Bundle bundle) {
        if (bundle == null || getView() == null || context == null) {
            return;
        }

        if (bundle.containsKey("ADDRESS_ID")) {
            long addressId = bundle.getLong("ADDRESS_ID");
            // If address ends up null, the header is skipped and loadData returns early.
            address = WeatherSdk.getInstance().getAddressManager().getAddress(addressId);
        }

        if (bundle.containsKey("DATA_DAY")) {
            DataDay dataDay = bundle.getParcelable("DATA_DAY");
            if (dataDay != null) {
                dataTime = dataDay.getTime();
                moonPhase = dataDay.getMoonPhase();
            }
        }
        // The header is shown only when the address has a weather entity with current conditions;
        // otherwise the header views keep their previous text.
        if (address != null && address.getWeatherEntity() != null
            && address.getWeatherEntity().getCurrently() != null) {
            // Example: a dataTime of 1,600,000,000 seconds becomes 1,600,000,000,000 ms, formatted
            // in the parsed time zone and appended to the title after one space.
            String header = context.getString(R.string.title_hourly_weather) + " "
                + DateUtils.formatDateInTimeZone(context, dataTime * 1000,
                WeatherFormatter.parseTimeZone(address.getWeatherEntity().getTimezone()));
            getView().showHeader(address.getAddressName(), header);
        }

        loadData();
    }

    private void loadData() {
        // The network check comes first, so without a connection a toast appears and loading is
        // hidden even when the arguments were incomplete.
        if (!ConnectivityUtils.isNetworkAvailable(context)) {
            AppUtils.showToast(context, context.getString(R.string.network_not_found));
            getView().hideLoading();
            return;
        }
        if (dataTime == 0 || address == null || getView() == null) {
            return;
        }
        if (ConnectivityUtils.isNetworkAvailable(context)) {
            getView().showLoading();
        }

        new ForecastLoader(context, new ForecastListener() {
            @Override
            public void onSuccess(String message, long time) {
                // Success and failure both show whatever entity is stored for this address and
                // day, so a previously saved forecast can still appear after a failed fetch.
                if (getView() != null) {
                    getView().hideLoading();
                    WeatherEntity weatherEntity = WeatherSdk.getInstance().getAddressManager()
                        .getWeatherEntity(address.getId(), dataTime);
                    showEntity(weatherEntity);
                }
            }

            @Override
            public void onFailure(String message, long time) {
                if (getView() != null) {
                    getView().hideLoading();
                    WeatherEntity weatherEntity = WeatherSdk.getInstance().getAddressManager()
                        .getWeatherEntity(address.getId(), dataTime);
                    showEntity(weatherEntity);
                }
                Logger.logError(message);
            }
        }).load(address.getLatitude(), address.getLongitude(), address.getId(), dataTime);
    }

    private void showEntity(WeatherEntity entity) {
        // The Handler is bound to the calling thread's Looper, so the update runs on a later turn
        // of that loop, where the view and entity are checked again.
        new Handler().post(() -> {
            if (getView() == null || entity == null) {
                return;
            }

            // Entities not flagged by getIsHourlyByTime are ignored, and nothing new is shown.
            if (entity.getIsHourlyByTime()) {
                getView().showHourly(entity.getHourly(), entity.getTimezone(), moonPhase);
            }
        });
    }
}
