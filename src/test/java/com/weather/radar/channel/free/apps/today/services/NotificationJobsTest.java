/*
 * Robolectric tests that drive the two background notification paths of the app against a local
 * weather server. The first path is the ongoing notification: an android-job job and a refresh
 * button both queue OnGoingNotificationService through the JobScheduler under id 226, and that
 * service posts notification 2221. The second path is made of three daily android-job slots that
 * start DailyNotificationService, which posts notification 1100. The public static helpers
 * (server, statics reset, place saving, looper waiting, running work and jobs by hand, clock
 * shifting) are shared with other background tests. Each test begins from @Before, which resets
 * library statics and serves one place file, and @After stops the server and restores the default
 * time zone.
 */
package com.weather.radar.channel.free.apps.today.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.JobIntentService;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import com.evernote.android.job.Job;
import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobProxy;
import com.evernote.android.job.JobRequest;
import com.evernote.android.job.util.JobCat;
import com.evernote.android.job.v21.PlatformJobService;
import com.maryuvarova.weathersdk.WeatherSdk;
import com.maryuvarova.weathersdk.models.Address;
import com.weather.radar.channel.free.apps.today.BaseApplication;
import com.weather.radar.channel.free.apps.today.R;
import com.weather.radar.channel.free.apps.today.job.OngoingNotificationJob;
import com.weather.radar.channel.free.apps.today.prefs.AppPreferences;
import com.weather.radar.channel.free.apps.today.ui.home.main.MainActivity;
import com.weather.radar.channel.free.apps.today.util.NotificationUtils;
import java.io.File;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Map;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;
import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import weatherserver.WeatherServer;

/** The ongoing notification and the daily notifications, each from its own start. */
@RunWith(RobolectricTestRunner.class)
public class NotificationJobsTest {
    /**
     * Holds the place JSON files for the server, and is removed after each test.
     */
    @Rule public TemporaryFolder folder = new TemporaryFolder();
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * A singleton, so its values can carry over between tests unless a test sets them again; each
     * test here sets the preferences it depends on.
     */
    final AppPreferences prefs = AppPreferences.getInstance();
    final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    /**
     * The device zone as it was when the test was built, restored in stop() because clockAt
     * replaces the JVM default.
     */
    final TimeZone zone = TimeZone.getDefault();
    WeatherServer server;

    @Before
    public void serve() throws Exception {
        // Resets first, so the application and its job manager are rebuilt before any place or job
        // is touched.
        resetStatics(app);
        // These values match savePlace("Testville", 35.0, 139.0) in the tests; 73.4°F works out to
        // (73.4 − 32) × 5 / 9 = 23°C.
        server = serve(folder.getRoot(), "Testville", 35.0, 139.0, 73.4);
    }

    @After
    public void stop() {
        server.stop();
        // Clears the URL that serve() published, so no later test reaches a stopped server.
        System.clearProperty("weather.server");
        TimeZone.setDefault(zone);
    }

    // ---- shared with the other background tests ----

    /** Serves one small place file (Tokyo time, °F, now and two days) at lat/lon from dir. */
    public static WeatherServer serve(File dir, String name, double lat, double lon, double tempF) throws Exception {
        // Daily template filled with a time in seconds; 80.6°F and 60.8°F are 27°C and 16°C.
        String day = "{\"time\":%d,\"icon\":\"clear-day\",\"summary\":\"Clear\",\"temperatureMax\":80.6,\"temperatureMin\":60.8}";
        // The place name goes into both the JSON and the file name, so a later serve() call with
        // the same name writes over the earlier file in the same folder.
        String json = "{\"addressName\":\"" + name + "\",\"country_code\":\"JP\",\"latitude\":" + lat + ",\"longitude\":" + lon
                + ",\"timezone\":\"Asia/Tokyo\",\"offset\":9,\"shiftToToday\":true,\"currently\":{\"time\":1717372800,"
                + "\"summary\":\"Clear\",\"icon\":\"clear-day\",\"temperature\":" + tempF + ",\"windSpeed\":10,\"windBearing\":90,"
                + "\"precipProbability\":0.2,\"precipType\":\"rain\"},\"hourly\":{\"data\":[{\"time\":1717372800,\"temperature\":"
                + tempF + "}]},\"daily\":{\"data\":[" + String.format(day, 1717340400) + "," + String.format(day, 1717426800) + "]}}";
        // The file is written before the server starts, so it exists from the first request.
        Files.write(new File(dir, name + ".json").toPath(), json.getBytes(StandardCharsets.UTF_8));
        WeatherServer server = WeatherServer.start(dir, 0);
        // Publishes the server's URL in the weather.server system property, which the @After of
        // this class clears.
        System.setProperty("weather.server", server.getUrl());
        return server;
    }

    /** Drops library statics that keep an earlier test's application (JobIntentService's enqueuers, android-job's manager, EventBus's subscribers) and starts the app again. */
    public static void resetStatics(Application app) {
        ((Map<?, ?>) ReflectionHelpers.getStaticField(JobIntentService.class, "sClassWorkEnqueuer")).clear();
        // Clearing the android-job singleton lets the app.onCreate() below build a manager tied to
        // this test's application.
        ReflectionHelpers.setStaticField(JobManager.class, "instance", null);
        // Without this, the default bus would still hold the subscribers registered in an earlier
        // test.
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        // Opens Butter Knife's click gate, so the first tap in a test is not swallowed by a
        // debounce left from an earlier test.
        ReflectionHelpers.setStaticField(butterknife.internal.DebouncingOnClickListener.class, "enabled", true);
        BaseApplication.markInactive();
        // Runs application setup again now that the statics are empty.
        app.onCreate();
    }

    /** Saves a place (without weather yet) the way the place search does. */
    public static Address savePlace(String name, double lat, double lon) {
        // Only the name and coordinates are set; the weather arrives later from the server.
        Address address = new Address();
        address.setAddressName(name);
        address.setLatitude(lat);
        address.setLongitude(lon);
        // The store is taken from the current Robolectric application, so this works from static
        // helpers with no test instance.
        WeatherSdk.store(RuntimeEnvironment.getApplication()).addAddress(address);
        return address;
    }

    /** Idles the main looper (its clock runs 100 ms a round) until done, for up to 10 s. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        // The deadline uses wall-clock time, while each round moves the looper clock on by 100 ms
        // and sleeps 20 ms of real time, so background threads can finish while queued main-thread
        // tasks fall due.
        for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean() && System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // Checks once more after the loop, so a condition that turns true on the last round still
        // passes.
        assertTrue("not reached in 10 s", done.getAsBoolean());
    }

    /** The service class the job scheduler holds for this job id (JobIntentService.enqueueWork), or null. */
    public static String enqueued(int jobId) {
        // JobIntentService.enqueueWork on newer APIs puts a JobInfo into the JobScheduler, so a
        // pending job with this id shows that work was queued.
        JobInfo job = ((JobScheduler) RuntimeEnvironment.getApplication().getSystemService(Context.JOB_SCHEDULER_SERVICE)).getPendingJob(jobId);
        return job == null ? null : job.getService().getClassName();
    }

    /**
     * Cancels every pending job, so the next enqueued() check only sees work queued after this
     * call.
     */
    public static void clearEnqueued() {
        ((JobScheduler) RuntimeEnvironment.getApplication().getSystemService(Context.JOB_SCHEDULER_SERVICE)).cancelAll();
    }

    /** Runs a JobIntentService's or IntentService's work on a worker thread, as the service does, waiting until it ends. */
    public static Thread runWork(Service service, Intent intent, boolean wait) throws Exception {
        // Walks up from the concrete class, so a subclass override is found before the abstract
        // declaration in JobIntentService or IntentService.
        Method work = null;
        for (Class<?> c = service.getClass(); work == null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().equals("onHandleWork") || m.getName().equals("onHandleIntent")) work = m;
            }
        }
        Method method = work;
        // onHandleWork and onHandleIntent are protected, so reflection must be opened before
        // invoking.
        method.setAccessible(true);
        Thread worker = new Thread(() -> {
            try {
                method.invoke(service, intent);
            } catch (ReflectiveOperationException e) {
                // Wraps the reflective failure so it is thrown on the worker thread, where it ends
                // that thread.
                throw new RuntimeException(e);
            }
        });
        // A daemon thread cannot keep the JVM alive if the work hangs past the wait.
        worker.setDaemon(true);
        worker.start();
        // With wait set, the looper keeps being idled while the worker runs, so work that posts to
        // the main thread can still finish.
        if (wait) await(() -> !worker.isAlive());
        return worker;
    }

    /** Runs the android-job job of this tag as PlatformJobService does when the system starts it. */
    public static Job.Result runJob(String tag) {
        // Takes the first request for the tag; a tag with no scheduled request makes next() throw.
        JobRequest request = JobManager.instance().getAllJobRequestsForTag(tag).iterator().next();
        // A created PlatformJobService serves as the context the job runs in, as it does when the
        // system starts the job.
        Service host = Robolectric.buildService(PlatformJobService.class).create().get();
        JobProxy.Common common = new JobProxy.Common(host, new JobCat("test"), request.getJobId());
        JobRequest pending = common.getPendingRequest(true, false);
        // The request is marked as starting before it runs, the same order the platform service
        // uses.
        common.markStarting(pending);
        return common.executeJobRequest(pending, null);
    }

    /** Sets the device time zone so that the local time is now hh:mm. */
    public static void clockAt(int hour, int minute) {
        // Milliseconds since midnight UTC.
        long sinceMidnight = System.currentTimeMillis() % 86400000L;
        // Worked example: at 10:00 UTC (36,000,000 ms) a call clockAt(12, 2) wants 43,320,000 ms,
        // so the offset is +7,320,000 ms, that is +2:02. Java's % keeps the sign, so the result
        // stays between −1 and +1 day.
        long offset = ((hour * 60 + minute) * 60000L - sinceMidnight) % 86400000L;
        // Keeps the offset within ±12 h. At 23:00 UTC a call clockAt(1, 0) first gives −79,200,000
        // ms, and the next line turns that into +7,200,000 ms (+2 h).
        if (offset > 43200000L) offset -= 86400000L;
        if (offset < -43200000L) offset += 86400000L;
        // A fixed-offset zone with no daylight saving, so the chosen local time holds for the
        // whole test.
        TimeZone.setDefault(new SimpleTimeZone((int) offset, "test"));
    }

    static TextView text(View root, int id) {
        return root.findViewById(id);
    }

    // ---- job 1: ongoing notification ----

    Notification runOngoingService() throws Exception {
        // Asserts that the preceding start queued the service, then clears the queue so later
        // checks see only new work.
        assertEquals(OnGoingNotificationService.class.getName(), enqueued(226));
        clearEnqueued();
        runWork(Robolectric.buildService(OnGoingNotificationService.class).create().get(), new Intent(), true);
        // Waits on the notification, not on the work, because the posting may end after
        // onHandleWork returns.
        await(() -> shadowOf(notifications).getNotification(2221) != null);
        return shadowOf(notifications).getNotification(2221);
    }

    /**
     * Walks one place through the full ongoing cycle: shown content, tap target, refresh button,
     * periodic job and turning it off.
     */
    @Test
    public void ongoingNotificationShowsThePlaceRefreshesEveryQuarterAndGoesWhenTurnedOff() throws Exception {
        Address place = savePlace("Testville", 35.0, 139.0);
        prefs.setOnGoingNotification(true);
        OngoingNotificationJob.schedule();
        NotificationUtils.startOnGoingNotification(app);

        Notification shown = runOngoingService();
        // The small icon carries the rounded temperature: 73.4°F shows as 23°C, so the icon is the
        // drawable named t23.
        assertEquals(app.getResources().getIdentifier("t23", "drawable", app.getPackageName()), shown.getSmallIcon().getResId());
        // Inflates the RemoteViews into a real view tree so that its texts and buttons can be read
        // and clicked.
        View content = shown.contentView.apply(app, new FrameLayout(app));
        assertEquals("23°C (Clear)", text(content, R.id.tv_temperature_second).getText().toString());
        assertEquals("Testville", text(content, R.id.tv_address_second).getText().toString());
        ZonedDateTime tokyo = ZonedDateTime.now(ZoneId.of("Asia/Tokyo"));
        DateTimeFormatter hm = DateTimeFormatter.ofPattern("HH:mm");
        // The time is in the place's Tokyo zone. Both the current and the previous minute are
        // accepted, because the minute can roll over between posting and checking.
        assertTrue(Arrays.asList(hm.format(tokyo), hm.format(tokyo.minusMinutes(1))).contains(text(content, R.id.tv_time_system).getText().toString()));
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        // Tapping opens the home screen on the saved place, through its id.
        assertEquals(place.getId(), (Long) tap.getSerializableExtra("ADDRESS_ID"));

        // the refresh button goes through ClockReceiver back to the service
        content.findViewById(R.id.iv_refresh_notification).performClick();
        // The click broadcasts to a receiver; idling delivers it before the queue is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(OnGoingNotificationService.class.getName(), enqueued(226));

        // every 15 minutes the job starts it again
        clearEnqueued();
        // The periodic job only re-queues the service; it does not post the notification itself.
        assertEquals(Job.Result.SUCCESS, runJob("job_ongoing_notification_tag"));
        assertEquals(OnGoingNotificationService.class.getName(), enqueued(226));

        prefs.setOnGoingNotification(false);
        NotificationUtils.cancelOnGoingNotification(app);
        // Turning the notification off also removes its scheduled job.
        assertTrue(JobManager.instance().getAllJobRequestsForTag("job_ongoing_notification_tag").isEmpty());
        assertNull(shadowOf(notifications).getNotification(2221));
    }

    /**
     * −4°F is (−4 − 32) × 5 / 9 = −20°C, so the Celsius icon is t_20 and the Fahrenheit icon is
     * ft4.
     */
    @Test
    public void negativeTemperaturesUseTheMinusIconsOfEachUnit() throws Exception {
        // Replaces the default server with one that serves the negative temperature under the same
        // place file name.
        server.stop();
        server = serve(folder.getRoot(), "Testville", 35.0, 139.0, -4);
        savePlace("Testville", 35.0, 139.0);
        prefs.setOnGoingNotification(true);
        NotificationUtils.startOnGoingNotification(app);
        assertEquals(app.getResources().getIdentifier("t_20", "drawable", app.getPackageName()), runOngoingService().getSmallIcon().getResId());
        // Removes the first notification, so the await in runOngoingService only passes once the
        // Fahrenheit one is posted.
        notifications.cancelAll();
        prefs.setFahrenheitTemperature(true);
        NotificationUtils.startOnGoingNotification(app);
        assertEquals(app.getResources().getIdentifier("ft4", "drawable", app.getPackageName()), runOngoingService().getSmallIcon().getResId());
    }

    // ---- job 2: daily notifications ----

    Thread runDailyJob(String tag) throws Exception {
        // The android-job job only starts DailyNotificationService; the started intent is read
        // back from the shadow application and passed to the service's work.
        assertEquals(Job.Result.SUCCESS, runJob(tag));
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(DailyNotificationService.class.getName(), start.getComponent().getClassName());
        return runWork(Robolectric.buildService(DailyNotificationService.class).create().get(), start, true);
    }

    /**
     * Slot 2 is run at 12:02 local time. Only the first saved place is used, and a second run in
     * the same slot posts nothing.
     */
    @Test
    public void dailyNotificationComesOncePerSlotWithTheFirstPlacesWeather() throws Exception {
        savePlace("Testville", 35.0, 139.0);
        savePlace("Other", 1.0, 1.0);
        NotificationUtils.scheduleDailyNotificationJobs();
        clockAt(12, 2);
        runDailyJob("DailyNotificationJob_2");
        Notification shown = shadowOf(notifications).getNotification(1100);
        assertEquals("Testville", shown.extras.getString(Notification.EXTRA_TITLE));
        // The text reads 23°C because the default unit is Celsius and the served temperature is
        // 73.4°F.
        assertEquals("23°C (Clear)", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // Clears the notification, so a second posting would show up as a non-null 1100.
        notifications.cancelAll();
        runDailyJob("DailyNotificationJob_2");
        assertNull(shadowOf(notifications).getNotification(1100));

        NotificationUtils.cancelDailyNotificationJobs();
        for (String slot : new String[]{"1", "2", "3"}) {
            // All three slot tags must be gone, not only the one that ran.
            assertTrue(JobManager.instance().getAllJobRequestsForTag("DailyNotificationJob_" + slot).isEmpty());
        }
    }

    /**
     * At 18:07 slot 3 posts nothing, and at 18:02 slot 1 posts nothing either; the null check
     * after both runs covers them together. Slot 3 at 18:02 then posts.
     */
    @Test
    public void dailyNotificationWaitsForTheFirstMinutesOfItsOwnHour() throws Exception {
        savePlace("Testville", 35.0, 139.0);
        NotificationUtils.scheduleDailyNotificationJobs();
        clockAt(18, 7);
        runDailyJob("DailyNotificationJob_3");
        clockAt(18, 2);
        runDailyJob("DailyNotificationJob_1");
        assertNull(shadowOf(notifications).getNotification(1100));
        runDailyJob("DailyNotificationJob_3");
        assertNotNull(shadowOf(notifications).getNotification(1100));
    }

    /**
     * A run with no saved places does not use up the slot, so the next run in the same minute
     * still posts.
     */
    @Test
    public void aDailySlotWithoutPlacesStillNotifiesOnceOneIsSaved() throws Exception {
        NotificationUtils.scheduleDailyNotificationJobs();
        clockAt(6, 1);
        runDailyJob("DailyNotificationJob_1");
        savePlace("Testville", 35.0, 139.0);
        runDailyJob("DailyNotificationJob_1");
        assertNotNull(shadowOf(notifications).getNotification(1100));
    }
}
