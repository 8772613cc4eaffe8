/*
 * On screen-on or user-present broadcasts, starts the weather news service when news is due and
 * the network is up. It also queues a weather data update when the previous such event was more
 * than a minute earlier.
 */
package com.weather.radar.channel.free.apps.today.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.common.ConnectivityUtils;
import com.common.Logger;
import com.common.PreferenceStore;
import com.weather.radar.channel.free.apps.today.services.GetDataService;
import com.weather.radar.channel.free.apps.today.util.WeatherFormatter;
import com.weather.radar.channel.free.apps.today.services.UpdateDataService;
import com.weather.radar.channel.free.apps.today.ui.news.WeatherNewsPrefs;

public class ScreenStateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Logger.log("action: " + action);
        if (action != null && (action.equals(Intent.ACTION_SCREEN_ON) || action.equals(Intent.ACTION_USER_PRESENT))) {
            fetchWeatherNews(context);
            refreshWeatherIfStale(context);
        }
    }

    /**
     * Starts GetDataService only if it is not already running, so repeated screen events do not
     * queue a second news job; start errors are printed.
     */
    public void fetchWeatherNews(Context context) {
        Logger.log("can Show Weather News: " + WeatherNewsPrefs.shouldShowNews(context));

        if (!WeatherNewsPrefs.shouldShowNews(context)) return;

        if (!ConnectivityUtils.isNetworkAvailable(context)) {
            return;
        }

        try {
            if (!WeatherFormatter.isServiceRunning(context, GetDataService.class)) {
                GetDataService.start(context, new Intent());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void refreshWeatherIfStale(Context context) {
        long last = PreferenceStore.get(context, "last_time_screen_on", 0L);

        // The stamp is written before the check on every event, so events less than a minute apart
        // keep pushing the refresh back. For example, screen-on followed by user-present 5 s later
        // gives 5000 ms, so there is no second update. With no stored stamp, last is 0 and the
        // first event always updates.
        PreferenceStore.put(context, "last_time_screen_on", System.currentTimeMillis());

        if (System.currentTimeMillis() - last > 60000L) {
            Logger.log("LAST_TIME_SCREEN_ON greater than 1 minute");
            UpdateDataService.enqueueUpdate(context, new Intent());
        }
    }
}
