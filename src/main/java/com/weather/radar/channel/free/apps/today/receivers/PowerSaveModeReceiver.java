package com.weather.radar.channel.free.apps.today.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import com.weather.radar.channel.free.apps.today.util.WeatherFormatter;

/**
 * Registered at runtime by WidgetStore.registerPowerSaveReceiver. Redraws every widget when power
 * saving is turned on or off, so the power-save warning icon follows the mode.
 */
public class PowerSaveModeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !PowerManager.ACTION_POWER_SAVE_MODE_CHANGED.equals(intent.getAction())) return;
        WeatherFormatter.updateWidgets(context);
    }
}
