/*
 * Restores the app's background work from saved preferences when a broadcast arrives. It first
 * sets the WebMapOverlays flag, then reads AppPreferences to decide whether to restart the ongoing
 * notification service and its job, and whether to schedule daily notification jobs. It always
 * registers the clock and screen receivers, registers a lock-screen receiver only when that
 * setting is on, and starts LocationService last.
 */
package com.weather.radar.channel.free.apps.today.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.weather.radar.channel.free.apps.today.job.OngoingNotificationJob;
import com.weather.radar.channel.free.apps.today.prefs.AppPreferences;
import com.weather.radar.channel.free.apps.today.services.LocationService;
import com.weather.radar.channel.free.apps.today.services.OnGoingNotificationService;
import com.weather.radar.channel.free.apps.today.ui.news.WeatherNewsPrefs;
import com.weather.radar.channel.free.apps.today.ui.widgets.WidgetStore;
import com.weather.radar.channel.free.apps.today.util.NotificationUtils;
import com.weather.radar.channel.free.apps.today.layers.WebMapOverlays;

public class BootCompletedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (context == null) {
            return;
        }

        WebMapOverlays.enabled = true;

        AppPreferences settings = new AppPreferences(context);
        if (settings.isOnGoingNotification()) {
            OnGoingNotificationService.startService(context, new Intent());
            OngoingNotificationJob.schedule();
        }

        if (settings.isDailyNotification()) {
            NotificationUtils.scheduleDailyNotificationJobs();
        }

        WidgetStore.registerClockReceiver(context.getApplicationContext());
        WeatherNewsPrefs.registerScreenReceiver(context);

        // The registration and the service start share one guard. An exception, such as a refused
        // background service start, is printed and skips whatever steps remained.
        try {
            if (settings.isLockScreenEnabled()) {
                IntentFilter screenStateFilter = new IntentFilter();
                screenStateFilter.addAction(Intent.ACTION_SCREEN_ON);
                screenStateFilter.addAction(Intent.ACTION_SCREEN_OFF);
                screenStateFilter.addAction(Intent.ACTION_USER_PRESENT);
                LockScreenReceiver receiver = new LockScreenReceiver();
                // Registered on the application context because the context given to a manifest
                // broadcast receiver cannot register receivers. The receiver then lives as long as
                // the process.
                context.getApplicationContext().registerReceiver(receiver, screenStateFilter);
            }

            context.startService(new Intent(context, LocationService.class));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
