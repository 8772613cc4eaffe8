/*
 * Robolectric tests of background work: the refresh when the screen turns on, location tracking,
 * restoring state after boot, the periodic clock job and the store helpers. Setup, the local
 * weather server and the await, enqueued, runJob and runWork helpers come from
 * NotificationJobsTest. Statics are reset before the server starts. Events records each
 * AutoStartEvent action posted on the default EventBus, so tests can count data changes. Locations
 * are supplied through the shadow LocationManager, and the main looper is idled so that timers and
 * broadcasts run.
 */
package com.weather.radar.channel.free.apps.today.services;

import static com.weather.radar.channel.free.apps.today.services.NotificationJobsTest.await;
import static com.weather.radar.channel.free.apps.today.services.NotificationJobsTest.clearEnqueued;
import static com.weather.radar.channel.free.apps.today.services.NotificationJobsTest.enqueued;
import static com.weather.radar.channel.free.apps.today.services.NotificationJobsTest.runJob;
import static com.weather.radar.channel.free.apps.today.services.NotificationJobsTest.runWork;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import com.evernote.android.job.Job;
import com.evernote.android.job.JobManager;
import com.maryuvarova.weathersdk.WeatherSdk;
import com.maryuvarova.weathersdk.events.AutoStartAction;
import com.maryuvarova.weathersdk.events.AutoStartEvent;
import com.maryuvarova.weathersdk.models.Address;
import com.weather.radar.channel.free.apps.today.net.MoreAppsHelper;
import com.weather.radar.channel.free.apps.today.prefs.AppPreferences;
import com.weather.radar.channel.free.apps.today.receivers.ClockReceiver;
import com.weather.radar.channel.free.apps.today.receivers.LockScreenReceiver;
import com.weather.radar.channel.free.apps.today.receivers.ScreenStateReceiver;
import com.weather.radar.channel.free.apps.today.ui.news.WeatherNewsPrefs;
import com.weather.radar.channel.free.apps.today.ui.widgets.WidgetStore;
import com.weather.radar.channel.free.apps.today.util.storage.AppStoreHelper;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import weatherserver.WeatherServer;

/** Screen-on refresh, location tracking, restore after boot, the clock keep-alive job and the store helpers. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundJobsTest {
    /**
     * Its root folder goes to NotificationJobsTest.serve for each test.
     */
    @Rule public TemporaryFolder folder = new TemporaryFolder();
    final Application app = RuntimeEnvironment.getApplication();
    final AppPreferences prefs = AppPreferences.getInstance();
    final Events events = new Events();
    WeatherServer server;

    /** Counts the SDK's data events. */
    public static class Events {
        /**
         * A copy-on-write list lets count iterate while events are being added from another
         * thread.
         */
        final List<AutoStartAction> seen = new CopyOnWriteArrayList<>();

        /**
         * With the default thread mode, the handler runs on whichever thread posts the event.
         */
        @Subscribe
        public void on(AutoStartEvent event) {
            seen.add(event.action);
        }

        public int count(AutoStartAction action) {
            int n = 0;
            // Enum values are compared by identity, so the method counts exact matches of one
            // action.
            for (AutoStartAction a : seen) n += a == action ? 1 : 0;
            return n;
        }
    }

    @Before
    public void serve() throws Exception {
        // Statics are reset before serve, so the new server and the reset state belong to this
        // test.
        NotificationJobsTest.resetStatics(app);
        // stop clears the weather.server property as well as stopping the server.
        server = NotificationJobsTest.serve(folder.getRoot(), "Testville", 35.0, 139.0, 73.4);
        // Registered after the server is up, and unregistered in stop, so events from one test
        // never reach the counter of the next.
        EventBus.getDefault().register(events);
    }

    @After
    public void stop() {
        EventBus.getDefault().unregister(events);
        server.stop();
        System.clearProperty("weather.server");
    }

    /** The device's last fix, ageMs old, with location on and allowed. */
    void locate(double lat, double lon, long ageMs) {
        // Grants the permission and turns on both location and GPS, so that app code which checks
        // them gets a location.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = (LocationManager) app.getSystemService(LocationManager.class);
        shadowOf(manager).setLocationEnabled(true);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        // The timestamp is set back by ageMs. For example, 600000 makes the reading ten minutes
        // old.
        fix.setTime(System.currentTimeMillis() - ageMs);
        shadowOf(manager).simulateLocation(fix);
    }

    int registered(String action, Class<? extends BroadcastReceiver> type) {
        int n = 0;
        for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
            n += type.isInstance(w.getBroadcastReceiver()) && w.getIntentFilter().hasAction(action) ? 1 : 0;
        }
        return n;
    }

    List<String> startedServices() {
        List<String> names = new ArrayList<>();
        // Reads and removes every recorded start. Calling it just to empty the queue, as at 421,
        // drops older starts.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) names.add(i.getComponent().getClassName());
        return names;
    }

    /** Idles the looper for about a second more, so that late work would show. */
    static void settle() throws InterruptedException {
        // The wait depends only on time, so any work posted late runs before the asserts that
        // follow.
        long end = System.currentTimeMillis() + 1000;
        NotificationJobsTest.await(() -> System.currentTimeMillis() > end);
    }

    // ---- job 3: refresh on screen-on ----

    @Test
    public void screenOnRefreshesTheCurrentPlaceAtMostOnceAMinute() throws Exception {
        // Member status and a current location are what allow the update to be enqueued as job 10.
        prefs.setMember(true);
        locate(35.0, 139.0, 0);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(UpdateDataService.class.getName(), enqueued(10));
        clearEnqueued();

        // Runs the enqueued work directly, since it is only recorded and never executed by itself.
        runWork(Robolectric.buildService(UpdateDataService.class).create().get(), new Intent(), true);
        Address current = WeatherSdk.store(app).getCurrentAddress();
        assertEquals("Testville", current.getAddressName());
        assertNotNull(current.getWeatherEntity());
        // A successful refresh also enqueues the notification job 226.
        assertEquals(OnGoingNotificationService.class.getName(), enqueued(226));

        clearEnqueued();
        // A second trigger straight after the first does not enqueue job 10 again.
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(enqueued(10));
    }

    // ---- job 4: location tracking ----

    @Test
    public void trackingRelocatesEveryThreeMinutesAndReloadsAfterAMoveOfTwoKm() throws Exception {
        prefs.setSettingCurrentLocation(true);
        prefs.setOnGoingNotification(true);
        locate(35.0, 139.0, 0);
        // The startService intent is recorded, then replayed into a built service so its
        // onStartCommand runs.
        app.startService(new Intent(app, LocationService.class));
        Intent start = shadowOf(app).getNextStartedService();
        ServiceController<LocationService> service = Robolectric.buildService(LocationService.class, start).create().startCommand(0, 1);
        // The first location gives exactly one event about the current location, and one
        // notification job.
        await(() -> events.count(AutoStartAction.CURRENT_LOCATION_DATA_CHANGED) == 1);
        assertEquals(OnGoingNotificationService.class.getName(), enqueued(226));

        // Three fake minutes pass and the same place is reported again. That gives a second
        // location event, no third one after settle, and no weather reload.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
        await(() -> events.count(AutoStartAction.CURRENT_LOCATION_DATA_CHANGED) >= 2);
        settle();
        assertEquals(2, events.count(AutoStartAction.CURRENT_LOCATION_DATA_CHANGED));
        assertEquals(0, events.count(AutoStartAction.WEATHER_DATA_CHANGED));

        // the last fix grows old, so the next check asks for a new one: the device has moved 3 km
        locate(35.0, 139.0, 600000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
        // Moving 0.027 degrees of latitude is about 0.027 × 111 km, roughly 3 km. That is past the
        // 2 km threshold, so the weather is reloaded.
        locate(35.027, 139.0, 0);
        await(() -> events.count(AutoStartAction.WEATHER_DATA_CHANGED) == 1);
        // The service is destroyed so its timers do not go on into later tests.
        service.destroy();
    }

    // ---- job 5: restore after boot ----

    @Test
    public void bootRestoresNotificationsJobsReceiversAndTracking() throws Exception {
        prefs.setOnGoingNotification(true);
        prefs.setDailyNotification(true);
        prefs.setLockScreenEnabled(true);
        // Both receivers are removed first, so the counts after boot prove that the boot broadcast
        // registers them again.
        WidgetStore.unregisterClockReceiver(app);
        WeatherNewsPrefs.unregisterScreenReceiver(app);
        // Any service starts recorded earlier are dropped here, so the check at 432 only sees
        // starts caused by the boot broadcast.
        startedServices();

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(OnGoingNotificationService.class.getName(), enqueued(226));
        // Each tag must have exactly one job request. The tag is also the assert message, so a
        // failure names the tag that is off.
        for (String tag : new String[]{"job_ongoing_notification_tag", "DailyNotificationJob_1", "DailyNotificationJob_2", "DailyNotificationJob_3"}) {
            assertEquals(tag, 1, JobManager.instance().getAllJobRequestsForTag(tag).size());
        }
        assertEquals(1, registered(Intent.ACTION_TIME_TICK, ClockReceiver.class));
        assertEquals(1, registered(Intent.ACTION_SCREEN_ON, ScreenStateReceiver.class));
        assertEquals(1, registered(Intent.ACTION_SCREEN_OFF, LockScreenReceiver.class));
        assertTrue(startedServices().contains(LocationService.class.getName()));
    }

    // ---- job 6: clock receiver keep-alive ----

    @Test
    public void frequencyJobRegistersTheClockReceiverAgainAndItsTickRedrawsTheNotification() throws Exception {
        WidgetStore.unregisterClockReceiver(app);
        // Runs the job found by its tag and expects SUCCESS, with the clock receiver back
        // afterwards.
        assertEquals(Job.Result.SUCCESS, runJob("job_frequency_update_tag"));
        assertEquals(1, registered(Intent.ACTION_TIME_TICK, ClockReceiver.class));

        clearEnqueued();
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        shadowOf(Looper.getMainLooper()).idle();
        // With the ongoing notification off, a tick enqueues nothing.
        assertNull(enqueued(226));
        // The preference is read on each tick, so turning it on here makes the next tick enqueue
        // job 226.
        prefs.setOnGoingNotification(true);
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(OnGoingNotificationService.class.getName(), enqueued(226));
    }

    // ---- job 9: store, share, feedback, more apps ----

    static void install(Intent intent, String packageName, String name) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = name;
        // Adds a resolve entry, so that a query with this intent finds an app with the given
        // package and activity.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(intent, info);
    }

    @Test
    public void storeHelpersRateShareMailAndOpenMoreAppsWithTheFixedLinkWhenTheRequestFails() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppStoreHelper.rateApp(activity);
        // Rating opens the store details URI for this app's package id.
        assertEquals("market://details?id=com.weather.radar.channel.free.apps.today", shadowOf(app).getNextStartedActivity().getDataString());

        install(new Intent(Intent.ACTION_SEND).setType("text/plain"), "com.twitter.android", "com.twitter.Composer");
        install(new Intent(Intent.ACTION_SEND).setType("*/*"), "com.google.android.gm", "com.google.android.gm.ComposeActivityGmail");
        AppStoreHelper.shareApp(activity);
        Intent chooser = shadowOf(app).getNextStartedActivity();
        Intent first = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.twitter.android", first.getPackage());
        assertTrue(first.getStringExtra(Intent.EXTRA_TEXT).endsWith("id=com.weather.radar.channel.free.apps.today"));
        assertEquals("com.google.android.gm", ((Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0]).getPackage());

        AppStoreHelper.sendFeedbackEmail(activity);
        // The mail chooser is started from the activity, not the application, so it is read from
        // the activity's shadow.
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("support@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Report a problem Weather", mail.getStringExtra(Intent.EXTRA_SUBJECT));

        // the more-apps request goes out over the app's Volley queue; the local proxy refuses it
        AtomicReference<String> asked = new AtomicReference<>();
        try (ServerSocket proxy = new ServerSocket(0)) {
            // A one-shot fake proxy. It keeps the first bytes it receives, then answers 502.
            // ISO-8859-1 maps each byte to one character, so the request line reads as sent.
            // Errors, for example read returning -1, are ignored.
            Thread refuse = new Thread(() -> {
                try (Socket s = proxy.accept(); InputStream in = s.getInputStream(); OutputStream out = s.getOutputStream()) {
                    byte[] b = new byte[1024];
                    asked.set(new String(b, 0, in.read(b), StandardCharsets.ISO_8859_1));
                    out.write("HTTP/1.1 502 Bad Gateway\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                } catch (Exception ignored) {
                }
            });
            // Daemon, so a thread still waiting in accept does not keep the JVM running.
            refuse.setDaemon(true);
            refuse.start();
            // An HTTPS request through this proxy first sends CONNECT, and the 502 makes that
            // tunnel fail.
            System.setProperty("https.proxyHost", "127.0.0.1");
            System.setProperty("https.proxyPort", String.valueOf(proxy.getLocalPort()));
            AppStoreHelper.openMoreApps(activity);
            // Wait until the helper has started an activity after the failed request.
            await(() -> shadowOf(app).peekNextStartedActivity() != null);
        } finally {
            // Cleared in finally, so a failed await cannot leave later tests pointing at a closed
            // proxy.
            System.clearProperty("https.proxyHost");
            System.clearProperty("https.proxyPort");
        }
        // The CONNECT line shows which host and port the request was going to.
        assertTrue(asked.get().startsWith("CONNECT play.google.com:443"));
        // When the request fails, the helper opens this fixed store link instead.
        assertEquals("market://details?id=com.weather.forecast.radar.channel.daily.live.today", shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void moreAppsReplyGivesTheStorePathOnlyFromItsJson() {
        AtomicReference<String> path = new AtomicReference<>();
        // The value of the moreapp key is passed on unchanged. A reply that is not JSON gives an
        // empty string.
        new MoreAppsHelper(app, path::set).onResult(true, "{\"moreapp\":\"dev?id=Maker\"}");
        assertEquals("dev?id=Maker", path.get());
        new MoreAppsHelper(app, path::set).onResult(true, "<html>store page</html>");
        assertEquals("", path.get());
    }
}
