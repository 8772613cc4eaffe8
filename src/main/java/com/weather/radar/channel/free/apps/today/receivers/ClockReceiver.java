/*
 * Reacts to two broadcasts. On the system's once-a-minute time tick it redraws widgets and, if the
 * ongoing notification is on, restarts its service; on REFRESH_ONGOING_NOTIFICATION_WT3 it only
 * restarts the service.
 */
package com.weather.radar.channel.free.apps.today.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.weather.radar.channel.free.apps.today.prefs.AppPreferences;
import com.weather.radar.channel.free.apps.today.services.OnGoingNotificationService;
import com.weather.radar.channel.free.apps.today.util.WeatherFormatter;

public class ClockReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing action returns early, so the later getAction().equals call never runs on null.
        if (intent == null || intent.getAction() == null) return;
        if (Intent.ACTION_TIME_TICK.equals(intent.getAction())) {
            WeatherFormatter.updateWidgets(context);
            if (AppPreferences.getInstance().isOnGoingNotification()) {
                OnGoingNotificationService.startService(context, new Intent());
            }
        } else if (intent.getAction().equals("REFRESH_ONGOING_NOTIFICATION_WT3")) {
            if (AppPreferences.getInstance().isOnGoingNotification()) {
                OnGoingNotificationService.startService(context, new Intent());
            }
        }
    }
}
