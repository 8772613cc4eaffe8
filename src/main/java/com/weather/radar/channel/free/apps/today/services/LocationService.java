/*
 * Keeps the weather for the current location fresh while the service runs. On every start and
 * every three minutes it starts the location loader, but only when current-location mode is set,
 * permission is held, the network is up and location is on. A successful location load refreshes
 * widgets and the ongoing notification. A move of 2 km or more from the position read before the
 * request triggers a forecast load, whose success refreshes the widgets again.
 */
package com.weather.radar.channel.free.apps.today.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import com.common.ConnectivityUtils;
import com.common.Logger;
import com.common.PermissionUtils;
import com.maryuvarova.weathersdk.data.listener.ForecastListener;
import com.maryuvarova.weathersdk.data.loader.ForecastLoader;
import com.maryuvarova.weathersdk.location.LocationUtils;
import com.maryuvarova.weathersdk.loader.WeatherLoadListener;
import com.maryuvarova.weathersdk.loader.WeatherLoader;
import com.weather.radar.channel.free.apps.today.prefs.AppPreferences;
import com.weather.radar.channel.free.apps.today.ui.widgets.WidgetPreferences;
import com.weather.radar.channel.free.apps.today.util.WeatherFormatter;

public class LocationService extends Service implements WeatherLoadListener, ForecastListener {

    private WeatherLoader locationClient;
    private ForecastLoader weatherClient;
    /**
     * The position read just before each request. If it is null, no forecast reload follows a
     * successful location load.
     */
    private Location lastLocation;
    private AppPreferences settings;
    private Context context;
    private Handler handler;
    /**
     * Runs requestLocationUpdate, which reposts this task, so it repeats every 180000 ms while the
     * service lives.
     */
    private Runnable periodicTask = () -> requestLocationUpdate();

    @Override
    public void onCreate() {
        super.onCreate();

        context = this;
        handler = new Handler();

        settings = new AppPreferences(context);

        locationClient = new WeatherLoader(context, this);
        weatherClient = new ForecastLoader(context, this);
        lastLocation = LocationUtils.getLastLocation(context);

        // The first delayed run; onStartCommand, which follows creation, replaces it with a fresh
        // one.
        handler.postDelayed(periodicTask, 3 * 60 * 1000);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Each start runs an update, which replaces the pending delayed task, so one periodic
        // chain runs however often the service is started.
        requestLocationUpdate();

        // START_STICKY asks the system to recreate the service after it is killed, which restarts
        // the three-minute cycle.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void requestLocationUpdate() {
        // Snapshot taken before requesting, so onSuccess(long) compares the new fix with the position at
        // request time.
        lastLocation = LocationUtils.getLastLocation(context);
        if (settings.isSettingCurrentLocation() &&
                PermissionUtils.hasLocationPermission(context) &&
                ConnectivityUtils.isNetworkAvailable(context) &&
                WeatherFormatter.isLocationEnabled(context)) {
            locationClient.load(context);
        }

        handler.removeCallbacks(periodicTask);
        handler.postDelayed(periodicTask, 3 * 60 * 1000);
    }

    @Override
    public void onSuccess(long id) {
        // Widgets are redrawn here only when they display the location name.
        if (WidgetPreferences.isShowCurrentLocationName(context)) {
            WeatherFormatter.updateWidgets(context);
        }

        if (settings.isOnGoingNotification()) {
            OnGoingNotificationService.startService(context, new Intent());
        }

        if (lastLocation != null) {
            Location location = LocationUtils.getLastLocation(context);
            // distanceTo returns meters, so 2000 is 2 km. A 1500 m move keeps the existing
            // forecast, while a 2500 m move loads one for the new point under the same id.
            if (location != null && location.distanceTo(lastLocation) >= 2000) {
                weatherClient.load(location.getLatitude(), location.getLongitude(), id);
            }
        }
    }

    @Override
    public void onError(Exception e) {
        Logger.logError(e);
    }

    @Override
    public void onSuccess(String message, long id) {
        WeatherFormatter.updateWidgets(context);

        // From API 26 on, the restart in onSuccess(long) is the only one.
        if (settings.isOnGoingNotification() && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            OnGoingNotificationService.startService(context, new Intent());
        }
    }

    @Override
    public void onFailure(String message, long id) {
        Logger.log(message);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Stops the periodic chain; otherwise the handler would keep calling into the destroyed
        // service.
        handler.removeCallbacks(periodicTask);
        Logger.logError("LocationService Destroy");
    }
}
