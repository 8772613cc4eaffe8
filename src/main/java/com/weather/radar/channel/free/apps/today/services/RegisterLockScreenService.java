package com.weather.radar.channel.free.apps.today.services;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.weather.radar.channel.free.apps.today.receivers.LockScreenReceiver;

/**
 * Keeps a LockScreenReceiver registered for screen on/off while it runs. The app starts it when
 * the lock screen is turned on and stops it when it is turned off; onDestroy unregisters the
 * receiver.
 */
public class RegisterLockScreenService extends Service {

    private LockScreenReceiver lockScreenReceiver;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        lockScreenReceiver = new LockScreenReceiver();
        registerReceiver(lockScreenReceiver, filter);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        if (lockScreenReceiver != null) {
            unregisterReceiver(lockScreenReceiver);
            lockScreenReceiver = null;
        }
        super.onDestroy();
    }
}
