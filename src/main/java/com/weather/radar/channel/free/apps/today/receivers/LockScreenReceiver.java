/*
 * Handles each screen-on or screen-off broadcast by competing for audio focus. If the lock-screen
 * setting is off, it stops the lock screen instead. Otherwise it asks for voice-call focus, and
 * the focus listener starts LockScreenService on a full loss, a duckable loss or a gain. It stops
 * the lock screen when a short loss turns out to be a ringing or active call.
 */
package com.weather.radar.channel.free.apps.today.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.text.TextUtils;

import com.common.Logger;
import com.weather.radar.channel.free.apps.today.prefs.AppPreferences;
import com.weather.radar.channel.free.apps.today.services.LockScreenService;
import com.weather.radar.channel.free.apps.today.util.WeatherFormatter;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class LockScreenReceiver extends BroadcastReceiver {

    /**
     * Set by onReceive and read later by the listener and its delayed check, so it must be
     * non-null before requestAudioFocus runs.
     */
    private AudioManager audioManager;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) return;

        // Other actions, including ACTION_USER_PRESENT, fall through with no effect.
        if (TextUtils.equals(intent.getAction(), Intent.ACTION_SCREEN_ON) || TextUtils.equals(intent.getAction(), Intent.ACTION_SCREEN_OFF)) {
            AppPreferences preferences = new AppPreferences(context);
            // A setting that has been turned off takes effect on the next screen event: the lock
            // screen is stopped and no focus is requested.
            if (!preferences.isLockScreenEnabled()) {
                WeatherFormatter.stopLockScreen(context);
                return;
            }

            audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            requestAudioFocus(context);
        }
    }

    private void startLockService(Context context) {
        try {
            // From API 26, a service started from the background must go through
            // startForegroundService. Any start failure is logged, not thrown.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                context.startService(new Intent(context, LockScreenService.class));
            } else {
                context.startForegroundService(new Intent(context, LockScreenService.class));
            }
        } catch (Exception e) {
            Logger.logError(e);
        }
    }

    public void requestAudioFocus(final Context context) {
        AudioManager.OnAudioFocusChangeListener focusChangeListener = focusChange -> {
            if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                startLockService(context);
            } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
                // A short loss is checked again after 100 ms. The lock screen is stopped only if
                // the audio mode is then ringtone or in-call; any other mode leaves things as they
                // are.
                ScheduledExecutorService scheduleTaskExecutor = Executors.newSingleThreadScheduledExecutor();
                scheduleTaskExecutor.schedule(() -> {
                    Logger.log("onAudioFocusChange defer mode = " + audioManager.getMode());
                    switch (audioManager.getMode()) {
                        case AudioManager.MODE_RINGTONE:
                        case AudioManager.MODE_IN_CALL:
                            // Received incoming call
                            WeatherFormatter.stopLockScreen(context);
                            break;
                        default:
                            break;
                    }
                }, 100, TimeUnit.MILLISECONDS);
                // The scheduled check still runs; the thread then ends.
                scheduleTaskExecutor.shutdown();
            } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
                Logger.log("onAudioFocusChange AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK");
                startLockService(context);
            } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
                startLockService(context);
            }
        };
        // Request audio focus
        audioManager.requestAudioFocus(focusChangeListener,
                AudioManager.STREAM_VOICE_CALL,
                AudioManager.AUDIOFOCUS_GAIN);
    }
}
