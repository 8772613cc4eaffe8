/*
 * Posts a once-a-day weather notification for a requested hour. Each intent carrying HOUR_OF_DAY
 * creates a weather client, compares that hour with the current time and, through notifyIfDue,
 * loads a forecast for the first saved address. The load callback builds the notification and
 * clears waiting. onHandleIntent spins on that flag, so the worker thread stays busy until the
 * callback ends the job, and onDestroy then releases the client.
 */
package com.weather.radar.channel.free.apps.today.services;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.common.DateFormatter;
import com.common.PreferenceStore;
import com.maryuvarova.weathersdk.WeatherSdk;
import com.maryuvarova.weathersdk.data.listener.ForecastListener;
import com.maryuvarova.weathersdk.data.loader.ForecastLoader;
import com.maryuvarova.weathersdk.models.Address;
import com.maryuvarova.weathersdk.models.weather.Currently;
import com.maryuvarova.weathersdk.models.weather.WeatherEntity;
import com.weather.radar.channel.free.apps.today.R;
import com.weather.radar.channel.free.apps.today.prefs.AppPreferences;
import com.weather.radar.channel.free.apps.today.ui.home.main.MainActivity;
import com.weather.radar.channel.free.apps.today.util.LocaleHelper;
import com.weather.radar.channel.free.apps.today.util.WeatherFormatter;

public class DailyNotificationService extends IntentService {

    private Address address;
    private WeatherEntity weatherEntity;
    private WeatherSdk weatherClient;
    /**
     * Volatile because the load callback clears it while the loop in onHandleIntent reads it.
     * Every branch that ends without a load must also clear it, or the loop would never exit.
     */
    private volatile boolean waiting = true;

    public DailyNotificationService() {
        super("com.weather.radar.channel.free.apps.today.services.DailyNotificationService");
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Wrapping the base context applies the app locale, so getString and the summary text come
        // out in the chosen language.
        super.attachBaseContext(LocaleHelper.applyLocale(base));
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null && intent.getExtras() != null && intent.getExtras().containsKey("HOUR_OF_DAY")) {

            weatherClient = new WeatherSdk();
            weatherClient.init(this, "com.weather.radar.channel.free.apps.today");

            int hour = intent.getExtras().getInt("HOUR_OF_DAY");
            // The hour is parsed from the 24-hour HH pattern, so its values run from 0 to 23.
            int currentHour = Integer.parseInt(DateFormatter.format(System.currentTimeMillis(), "HH"));
            int currentMinute = Integer.parseInt(DateFormatter.format(System.currentTimeMillis(), "mm"));

            // The key is today's date as dd/MM/yyyy, a space and the requested hour, so each hour
            // can fire at most once per day.
            String flag = DateFormatter.format(System.currentTimeMillis(), "dd/MM/yyyy") + " " + hour;

            notifyIfDue(hour, currentHour, currentMinute, flag);

        } else {
            // Without the extra nothing is due, so the flag is cleared and the loop below exits at
            // once.
            waiting = false;
        }
        while (waiting) ;
    }

    @Override
    public void onDestroy() {
        if (weatherClient != null) {
            weatherClient.release(this);
        }

        super.onDestroy();
    }

    private void notifyIfDue(int hour, int currentHour, int currentMinute, String key) {
        // Fires only in minutes 0–5 of the hour, e.g. hour 8 from 08:00 to 08:05 inclusive. It
        // also needs today's key for that hour to be unstored and at least one saved address.
        if (hour == currentHour && currentMinute <= 5 && !PreferenceStore.get(this, "com.weather.radar.channel.free.apps.today.DAILY_NOTIFICATION_FLAG", "").equals(key)
                && !weatherClient.getAddressManager().getAddresses().isEmpty()) {
            // The key is saved before the load starts, so another intent in the same window does
            // nothing even if this load fails.
            PreferenceStore.put(this, "com.weather.radar.channel.free.apps.today.DAILY_NOTIFICATION_FLAG", key);

            address = weatherClient.getAddressManager().getAddresses().get(0);
            new ForecastLoader(this, new ForecastListener() {
                @Override
                public void onSuccess(String message, long id) {
                    // The address is read again from the address manager after the load, rather
                    // than reusing the earlier object, before its weather entity is taken.
                    address = weatherClient.getAddressManager().getAddresses().get(0);
                    weatherEntity = address.getWeatherEntity();
                    showNotification();
                    waiting = false;
                }

                @Override
                public void onFailure(String message, long id) {
                    waiting = false;
                }
            }).load(address.getLatitude(), address.getLongitude(), address.getId());
        } else {
            waiting = false;
        }
    }

    private void showNotification() {
        PendingIntent contentIntent;

        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // With no weather entity, nothing is posted, even though the key for this hour is already
        // stored.
        if (weatherEntity != null) {
            Currently currently = weatherEntity.getCurrently();
            // The raw temperature goes through fahrenheitToCelsius for the °C text and is used as
            // is for the °F text, which replaces the message when the user prefers Fahrenheit.
            String message = Math.round(WeatherFormatter.fahrenheitToCelsius(currently.getTemperature())) + "°C" + " (" + WeatherFormatter.getSummaryText(currently.getSummary(), this) + ")";
            boolean isFahrenheit = new AppPreferences(this).isFahrenheitTemperature();
            if (isFahrenheit) {
                message = Math.round(currently.getTemperature()) + "°F" + " (" + WeatherFormatter.getSummaryText(currently.getSummary(), this) + ")";
            }

            int icon = WeatherFormatter.getWeatherIconResId(currently.getIcon(), currently.getSummary());

            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager == null) {
                return;
            }
            Notification notification;

            // FLAG_CANCEL_CURRENT cancels any earlier pending intent with request code 0 before
            // making a new one.
            contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

            Notification.Builder builder = new Notification.Builder(this)
                    .setContentIntent(contentIntent)
                    .setContentTitle(address.getAddressName())
                    .setContentText(message)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setSmallIcon(icon)
                    .setShowWhen(true);

            final String CHANNEL_ID = "CHANNEL_ID_DAILY";
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // A channel is required from API 26. Creating one with an existing id keeps the
                // channel that is already there.
                NotificationChannel channel = new NotificationChannel(CHANNEL_ID, getString(R.string.txt_notification), NotificationManager.IMPORTANCE_HIGH);
                builder.setChannelId(CHANNEL_ID);
                notificationManager.createNotificationChannel(channel);
            }

            // Built after the channel is set so the notification carries it
            notification = builder.build();
            notification.flags = Notification.FLAG_AUTO_CANCEL;

            // The id is fixed, so a new daily notification replaces the previous one if it is
            // still shown.
            notificationManager.notify(1100, notification);
        }
    }
}
