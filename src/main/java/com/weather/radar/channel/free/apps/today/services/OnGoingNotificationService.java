/*
 * Posts and refreshes a persistent notification showing the temperature, summary, local time and
 * weather icon for the first saved address. Work arrives through enqueueWork. onHandleWork checks
 * notification permission, initialises the SDK and calls fetchWeather, which shows cached weather
 * and starts a forecast request. It then keeps the worker thread in a loop until the refreshing
 * flag clears. The forecast callbacks store the new entity and post updateNotification 1.5 seconds
 * later on a handler, or cancel the notification when there is no weather. updateNotification
 * builds RemoteViews with tap and refresh intents and picks a numbered drawable for the
 * temperature as the small icon.
 */
package com.weather.radar.channel.free.apps.today.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.JobIntentService;
import android.support.v4.app.NotificationManagerCompat;
import android.view.View;
import android.widget.RemoteViews;

import com.common.ConnectivityUtils;
import com.common.Logger;
import com.maryuvarova.weathersdk.WeatherSdk;
import com.maryuvarova.weathersdk.data.listener.ForecastListener;
import com.maryuvarova.weathersdk.data.loader.ForecastLoader;
import com.maryuvarova.weathersdk.models.Address;
import com.maryuvarova.weathersdk.models.weather.Currently;
import com.maryuvarova.weathersdk.models.weather.WeatherEntity;
import com.weather.radar.channel.free.apps.today.R;
import com.weather.radar.channel.free.apps.today.prefs.AppPreferences;
import com.weather.radar.channel.free.apps.today.util.DateUtils;
import com.weather.radar.channel.free.apps.today.util.LocaleHelper;
import com.weather.radar.channel.free.apps.today.util.ResourceUtils;
import com.weather.radar.channel.free.apps.today.util.NotificationChecker;
import com.weather.radar.channel.free.apps.today.util.WeatherFormatter;
import com.weather.radar.channel.free.apps.today.receivers.ClockReceiver;
import com.weather.radar.channel.free.apps.today.ui.home.main.MainActivity;

import java.util.List;

public class OnGoingNotificationService extends JobIntentService {

    private WeatherSdk weatherManager;

    /**
     * JobIntentService needs the same job id for every enqueueWork call for this class.
     */
    private static final int JOB_ID = 226;
    /**
     * Shared by the post in updateNotification and by every cancel, so each update replaces the
     * single notification.
     */
    private static final int NOTIFICATION_ID = 2221;

    private Address currentAddress = new Address();
    private WeatherEntity weatherEntity;
    private String addressName;
    /**
     * Created when the service object is constructed and bound to that thread's looper, so the
     * delayed updates run there rather than on the worker thread.
     */
    private Handler handler = new Handler();
    /**
     * Written by the forecast callbacks and read by the waiting loop in onHandleWork; volatile
     * makes the writes visible to that loop.
     */
    private volatile boolean refreshing = false;
    private AppPreferences preferences;

    /**
     * Entry point for callers; work is queued rather than run on the calling thread.
     */
    public static void startService(Context context, Intent intent) {
        enqueueWork(context, OnGoingNotificationService.class, JOB_ID, intent);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleHelper.applyLocale(base));
    }

    @Override
    protected void onHandleWork(Intent intent) {

        // When notifications are disabled, nothing is posted or cancelled.
        if (!NotificationChecker.areNotificationsEnabled(this)) {
            this.stopSelf();
            return;
        }

        try {
            weatherManager = new WeatherSdk();
            weatherManager.init(this, "com.weather.radar.channel.free.apps.today");
        } catch (Exception e) {
            e.printStackTrace();
            // A partly initialised SDK is released before stopping.
            if (weatherManager != null) {
                weatherManager.release(this);
            }
            this.stopSelf();
            return;
        }

        preferences = new AppPreferences(this);

        // Without an address manager, the method returns and leaves any existing notification as
        // it is.
        if (weatherManager.getAddressManager() == null) {
            return;
        }

        fetchWeather();
        // Keep the job alive until the forecast request has finished
        while (refreshing) {
        }
    }

    @Override
    public void onDestroy() {
        if (weatherManager != null) {
            weatherManager.release(this);
        }
        super.onDestroy();
    }

    public void fetchWeather() {

        // Reset to null so that an empty or missing address list cancels the notification below.
        currentAddress = null;
        List<Address> addresses = weatherManager.getAddressManager().getAddresses();
        if (addresses != null && !addresses.isEmpty()) {
            currentAddress = addresses.get(0);
        }

        if (currentAddress == null) {
            NotificationManagerCompat.from(this).cancel(NOTIFICATION_ID);
            return;
        }

        // Set before the cached update, so that update shows the refresh animation instead of the
        // refresh button.
        refreshing = true;

        addressName = currentAddress.getAddressName();
        final double latitude = currentAddress.getLatitude();
        final double longitude = currentAddress.getLongitude();

        weatherEntity = currentAddress.getWeatherEntity();
        // With cached weather, the notification is posted at once; without it and offline, the
        // notification is removed.
        if (weatherEntity != null) {
            updateNotification();
        } else {
            if (!ConnectivityUtils.isNetworkAvailable(this)) {
                NotificationManagerCompat.from(this).cancel(NOTIFICATION_ID);
            }
        }

        if (ConnectivityUtils.isNetworkAvailable(this)) {
            new ForecastLoader(this, new ForecastListener() {
                @Override
                public void onSuccess(String message, long addressId) {
                    refreshing = false;

                    // Reads the stored address through WeatherSdk.getInstance() rather than
                    // through the weatherManager field.
                    currentAddress = WeatherSdk.getInstance().getAddressManager().getAddress(addressId);
                    if (currentAddress != null) {
                        weatherEntity = currentAddress.getWeatherEntity();
                    }

                    // Both callbacks clear refreshing before scheduling, so the delayed update
                    // shows the normal refresh button again.
                    scheduleNotificationRefresh();
                }

                @Override
                public void onFailure(String errorMessage, long addressId) {
                    Logger.log(errorMessage);
                    refreshing = false;

                    scheduleNotificationRefresh();
                }
            }).load(latitude, longitude, currentAddress.getId());
        } else {
            refreshing = false;
            scheduleNotificationRefresh();
        }
    }

    /**
     * Posts updateNotification after 1500 ms when weather is available, or cancels the
     * notification at once when none is.
     */
    private void scheduleNotificationRefresh() {

        if (weatherEntity != null) {
            handler.postDelayed(() -> updateNotification(), 1500);
        } else {
            NotificationManagerCompat.from(this).cancel(NOTIFICATION_ID);
        }
    }

    private void updateNotification() {

        // Turning the preference off removes the notification on the next update.
        if (!preferences.isOnGoingNotification()) {
            NotificationManagerCompat.from(this).cancel(NOTIFICATION_ID);
            return;
        }

        // Missing current conditions leave the notification unchanged.
        if (weatherEntity == null || weatherEntity.getCurrently() == null) {
            return;
        }

        try {
            Currently currently = weatherEntity.getCurrently();

            boolean isFahrenheit = preferences.isFahrenheitTemperature();
            String smallText;
            int temperature;
            if (isFahrenheit) {
                // Fahrenheit keeps the stored value and rounds it, for example 71.6 becomes 72.
                // Celsius converts first, then rounds.
                temperature = (int) Math.round(currently.getTemperature());
                smallText = temperature + ResourceUtils.getString(this, R.string.unit_temperature) + "F"
                        + " (" + WeatherFormatter.getSummaryText(currently.getSummary(), this) + ")";
            } else {
                temperature = (int) Math.round(WeatherFormatter.fahrenheitToCelsius(currently.getTemperature()));
                smallText = temperature + ResourceUtils.getString(this, R.string.unit_temperature) + "C"
                        + " (" + WeatherFormatter.getSummaryText(currently.getSummary(), this) + ")";
            }

            final Notification.Builder notification = new Notification.Builder(this);
            RemoteViews contentView =
                    new RemoteViews(getPackageName(), R.layout.custom_layout_notification);

            Intent intent = new Intent(this, MainActivity.class);
            // Tapping the notification opens MainActivity in a fresh task with the shown address
            // id in the extras.
            intent.putExtra("ADDRESS_ID", currentAddress.getId());
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            PendingIntent pendingIntent =
                    PendingIntent.getActivity(this, PendingIntent.FLAG_UPDATE_CURRENT, intent,
                            PendingIntent.FLAG_UPDATE_CURRENT);
            notification.setContentIntent(pendingIntent);

            Intent refreshIntent = new Intent(this, ClockReceiver.class);
            // The refresh button sends this action to ClockReceiver as a broadcast.
            refreshIntent.setAction("REFRESH_ONGOING_NOTIFICATION_WT3");
            PendingIntent refreshPendingIntent =
                    PendingIntent.getBroadcast(this, PendingIntent.FLAG_UPDATE_CURRENT, refreshIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT);
            contentView.setOnClickPendingIntent(R.id.iv_refresh_notification, refreshPendingIntent);

            // The icon name encodes the rounded temperature: 72 °F gives f72, -10 °F gives ft10,
            // 20 °C gives t20 and -5 °C gives t_5.
            final String prefix;
            if (isFahrenheit) {
                if (-130 <= temperature && temperature <= -1) {
                    prefix = "ft";
                } else {
                    prefix = "f";
                }
            } else {
                if (-60 <= temperature && temperature <= -1) {
                    prefix = "t_";
                } else {
                    prefix = "t";
                }
            }
            final String resName = prefix + Math.abs(temperature);
            final int resId =
                    getResources().getIdentifier(resName, "drawable", "com.weather.radar.channel.free.apps.today");
            // When no drawable has that name, the method returns without posting.
            if (resId == 0) {
                return;
            }
            notification.setSmallIcon(resId);
            notification.setAutoCancel(true);
            notification.setContent(contentView);
            notification.setOngoing(true);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                notification.setGroup("com.weather.radar.channel.free.apps.today.OngoingNotification");
            }

            // The clock text uses the forecast's time zone offset, not the device zone.
            int timeOffset = WeatherFormatter.getTimezoneOffset(weatherEntity.getTimezone());
            String timeText;

            if (preferences.isFormatTime12h()) {
                timeText = DateUtils.formatNow(timeOffset, "hh:mm a");
            } else {
                timeText = DateUtils.formatNow(timeOffset, "HH:mm");
            }

            int idRes = WeatherFormatter.getWeatherIconResId(currently.getIcon(), currently.getSummary());

            contentView.setTextViewText(R.id.tv_temperature_second, smallText);
            contentView.setTextViewText(R.id.tv_address_second, addressName);
            contentView.setImageViewResource(R.id.iv_large_weather, idRes);
            contentView.setImageViewResource(R.id.iv_small_weather, idRes);
            contentView.setTextViewText(R.id.tv_time_system, timeText);

            // While a request is running, the static refresh icon is hidden and the animated one
            // is shown.
            if (refreshing) {
                contentView.setViewVisibility(R.id.iv_refresh_notification, View.INVISIBLE);
                contentView.setViewVisibility(R.id.iv_refresh_notification_animation, View.VISIBLE);
            } else {
                contentView.setViewVisibility(R.id.iv_refresh_notification, View.VISIBLE);
                contentView.setViewVisibility(R.id.iv_refresh_notification_animation, View.INVISIBLE);
            }

            Notification notify = notification.build();
            // Assigning the flags replaces those set by the builder, so only no-clear and ongoing
            // remain set.
            notify.flags = Notification.FLAG_NO_CLEAR | Notification.FLAG_ONGOING_EVENT;

            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager == null) {
                return;
            }

            // On O and later, a silent default-importance channel is created before each post.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel notificationChannel = new NotificationChannel(
                        "weather_forecast_ongoing_notification", "Ongoing Notification",
                        NotificationManager.IMPORTANCE_DEFAULT);
                notificationChannel.enableVibration(false);
                notificationChannel.enableLights(false);
                notificationChannel.setSound(null, null);
                notification.setChannelId("weather_forecast_ongoing_notification");

                notificationManager.createNotificationChannel(notificationChannel);
            }

            // Posting with the fixed id replaces any earlier notification from this service.
            notificationManager.notify(NOTIFICATION_ID, notify);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
