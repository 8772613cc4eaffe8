/*
 * Application subclass that runs once per process to set up shared services before any screen or
 * job uses them. onCreate stores the singleton, registers the job creator, attaches preferences,
 * initialises the weather SDK and preference store, then starts the services and receivers the
 * saved settings ask for and schedules the periodic widget job. It also owns one lazily built
 * Volley queue that request helpers reach through getInstance(), so those helpers depend on
 * onCreate having run first. onTerminate clears the singleton and releases the SDK and ad
 * placement.
 */
package com.weather.radar.channel.free.apps.today;

import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.evernote.android.job.JobManager;
import com.maryuvarova.weathersdk.WeatherSdk;
import com.common.Logger;
import com.common.PreferenceStore;
import com.weather.radar.channel.free.apps.today.job.AppJobCreator;
import com.weather.radar.channel.free.apps.today.job.FrequencyUpdateJob;
import com.weather.radar.channel.free.apps.today.prefs.AppPreferences;
import com.weather.radar.channel.free.apps.today.services.OnGoingNotificationService;
import com.weather.radar.channel.free.apps.today.services.RegisterLockScreenService;
import com.weather.radar.channel.free.apps.today.ui.news.WeatherNewsPrefs;
import com.weather.radar.channel.free.apps.today.ui.widgets.WidgetStore;
import com.weather.radar.channel.free.apps.today.util.storage.AdPlacement;

public class BaseApplication extends android.support.multidex.MultiDexApplication {

    public static final String TAG = "BaseApplication";
    /**
     * Set in onCreate and cleared in onTerminate, so getInstance() returns null outside that span.
     */
    private static BaseApplication sInstance;
    private RequestQueue requestQueue;
    /**
     * Only changed by markActive and markInactive and only read by isActive; nothing in this class
     * sets it by itself.
     */
    private static boolean sActive;


    public static BaseApplication getInstance() {
        return sInstance;
    }

    public static boolean isActive() {
        return sActive;
    }

    public static void markActive() {
        BaseApplication.sActive = true;
    }

    public static void markInactive() {
        BaseApplication.sActive = false;
    }


    /**
     * Built on first use from the application context, so it is not tied to an activity's
     * lifetime; later calls return the same queue.
     */
    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return requestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req, String tag) {
        // A null or empty tag falls back to TAG, so such requests can all be cancelled together
        // with cancelAll(TAG).
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        getRequestQueue().add(req);
    }


    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;

        // A failure here is logged and startup carries on, but the job scheduling at the end of
        // onCreate goes through this manager.
        try {
            JobManager.create(this).addJobCreator(new AppJobCreator());
        } catch (Exception e) {
            Logger.logError(e);
        }

        // Must run before the preference reads below that decide whether the notification and
        // lock-screen services start.
        AppPreferences.getInstance().attachContext(this);

        WeatherSdk.getInstance().init(this, "com.weather.radar.channel.free.apps.today");

        PreferenceStore.init(this, PreferenceStore.Mode.MODE_PRIVATE);

        // Turns Logger output off for the rest of the process, including calls made from other
        // classes.
        Logger.enabled = false;


        if (AppPreferences.getInstance().isOnGoingNotification()) {
            OnGoingNotificationService.startService(this, new Intent());
        }


        WidgetStore.registerClockReceiver(this);
        // Unregistering first keeps a second registration from adding another screen receiver.
        WeatherNewsPrefs.unregisterScreenReceiver(this);
        WeatherNewsPrefs.registerScreenReceiver(this);

        // The power-save receiver is only handled on API 21 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            WidgetStore.unregisterPowerSaveReceiver(this);
            WidgetStore.registerPowerSaveReceiver(this);
        }

        try {
            if (AppPreferences.getInstance().isLockScreenEnabled()) {
                startService(new Intent(this, RegisterLockScreenService.class));
            }
        } catch (Exception e) {
            Logger.logError(e);
        }

        android.support.v7.app.AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        FrequencyUpdateJob.schedule();
    }

    @Override
    public void onTerminate() {
        sInstance = null;
        WeatherSdk.getInstance().release(this);
        AdPlacement.release();
        super.onTerminate();
    }


}
