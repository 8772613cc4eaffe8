/*
 * Robolectric tests of what happens when the application process starts, of its shared Volley
 * request queue, and of how the launcher screen routes a user. Each test gets a local HttpServer
 * on a free port. Paths ending in /gcc get the answer "GB", and every other path gets "pong". The
 * http proxy properties point at that server for the length of the test. Activities opened through
 * open are collected in screens and destroyed in stop. The static helpers await, receivers and
 * enqueued read shadow state from Robolectric or JobScheduler, so the tests can check
 * registrations and enqueued work directly.
 */
package com.weather.radar.channel.free.apps.today;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.JobIntentService;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.evernote.android.job.Job;
import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobProxy;
import com.evernote.android.job.JobRequest;
import com.evernote.android.job.util.JobCat;
import com.evernote.android.job.v21.PlatformJobService;
import com.maryuvarova.weathersdk.WeatherSdk;
import com.sun.net.httpserver.HttpServer;
import com.weather.radar.channel.free.apps.today.prefs.AppPreferences;
import com.weather.radar.channel.free.apps.today.receivers.ClockReceiver;
import com.weather.radar.channel.free.apps.today.receivers.LockScreenReceiver;
import com.weather.radar.channel.free.apps.today.receivers.PowerSaveModeReceiver;
import com.weather.radar.channel.free.apps.today.receivers.ScreenStateReceiver;
import com.weather.radar.channel.free.apps.today.services.OnGoingNotificationService;
import com.weather.radar.channel.free.apps.today.services.RegisterLockScreenService;
import com.weather.radar.channel.free.apps.today.ui.home.main.MainActivity;
import com.weather.radar.channel.free.apps.today.ui.settings.SettingsActivity;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.util.ReflectionHelpers;

/** Process start, the shared request queue and the launcher redirect. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    /**
     * Cast to BaseApplication because getRequestQueue, addToRequestQueue and TAG are declared
     * there.
     */
    final BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
    /**
     * Every controller made by open, kept so stop can take each one through pause, stop and
     * destroy.
     */
    final List<ActivityController<SettingsActivity>> screens = new ArrayList<>();
    HttpServer server;

    /** A local server for the fixed outside URLs (country lookup) and the queue's requests. */
    @Before
    public void serve() throws Exception {
        // Port 0 lets the system choose a free port. The tests later read it back from getAddress.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // The answer is chosen by path only. For example, /ping in
            // requestQueueTagsEachRequestAndRunsIt gets "pong", and a path ending in /gcc gets
            // "GB".
            byte[] body = (exchange.getRequestURI().getPath().endsWith("/gcc") ? "GB" : "pong").getBytes(StandardCharsets.UTF_8);
            // The length is sent up front, so the client knows the body is exactly body.length
            // bytes. close then ends the exchange.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // JobIntentService keeps its enqueuer (with the system services of the process it ran in) in a static map
        ReflectionHelpers.<Map<?, ?>>getStaticField(JobIntentService.class, "sClassWorkEnqueuer").clear();
        // Sends plain-HTTP traffic through the local server. The port is the one chosen at 106,
        // which is only known after create.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    @After
    public void stop() {
        // Each screen goes through the full lifecycle, so its receivers and listeners are released
        // before the next test.
        for (ActivityController<SettingsActivity> screen : screens) screen.pause().stop().destroy();
        // Both proxy properties are cleared so that later tests do not send requests to a server
        // that has already stopped.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.stop(0);
    }

    /**
     * Polls about every 50 ms of wall time, for at most 10 s. Each round advances the main looper
     * by 100 ms of fake time, so posted callbacks and Volley deliveries get to run. The final
     * assert checks the condition once more, so a result that arrives in the last round still
     * passes.
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean() && System.currentTimeMillis() < end; Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue("not reached in 10 s", done.getAsBoolean());
    }

    /** The registered receivers of this class that take this action. */
    static List<BroadcastReceiver> receivers(Class<?> type, String action) {
        List<BroadcastReceiver> found = new ArrayList<>();
        // One entry is added per matching registration. A receiver that was registered twice
        // therefore shows up twice, and the size checks would catch it.
        for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            if (type.isInstance(w.broadcastReceiver) && w.intentFilter.hasAction(action)) found.add(w.broadcastReceiver);
        }
        return found;
    }

    Activity open(Intent launch) {
        // setup runs create, start and resume with the given launch intent, which may be null. The
        // method returns the activity of the controller that was just added.
        screens.add(Robolectric.buildActivity(SettingsActivity.class, launch).setup());
        return screens.get(screens.size() - 1).get();
    }

    static String enqueued(int jobId) {
        // On this platform, JobIntentService work shows up as a pending JobScheduler job with its
        // id. The method returns null when no job has that id.
        JobInfo job = ((JobScheduler) RuntimeEnvironment.getApplication().getSystemService(Context.JOB_SCHEDULER_SERVICE)).getPendingJob(jobId);
        return job == null ? null : job.getService().getClassName();
    }

    @Test
    public void processStartSetsUpOnceAndStartsWhatIsTurnedOn() throws Exception {
        // The first onCreate, which Robolectric runs by itself, has already set up the SDK.
        assertNotNull(WeatherSdk.getInstance().getAddressManager());
        // While both preferences are still off, nothing has been started yet.
        assertNull(shadowOf(app).getNextStartedService());
        assertNull(enqueued(226));

        AppPreferences.getInstance().setLockScreenEnabled(true);
        AppPreferences.getInstance().setOnGoingNotification(true);
        // A second onCreate is called on purpose. The counts of 1 below show that start-up does
        // not register a receiver twice.
        app.onCreate();

        // one of each receiver after a second start
        assertEquals(1, receivers(ClockReceiver.class, Intent.ACTION_TIME_TICK).size());
        assertEquals(1, receivers(ScreenStateReceiver.class, Intent.ACTION_SCREEN_OFF).size());
        assertEquals(1, receivers(PowerSaveModeReceiver.class, android.os.PowerManager.ACTION_POWER_SAVE_MODE_CHANGED).size());
        // the ongoing notification and the lock-screen registrar
        assertEquals(OnGoingNotificationService.class.getName(), enqueued(226));
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(RegisterLockScreenService.class.getName(), started.getComponent().getClassName());
        // Robolectric only records startService, so the registrar is built here by hand to run its
        // onStartCommand.
        ServiceController<RegisterLockScreenService> registrar = Robolectric.buildService(RegisterLockScreenService.class, started).create().startCommand(0, 1);
        assertEquals(1, receivers(LockScreenReceiver.class, Intent.ACTION_SCREEN_ON).size());
        assertEquals(1, receivers(LockScreenReceiver.class, Intent.ACTION_SCREEN_OFF).size());
        // Destroying the registrar must unregister its screen receiver again.
        registrar.destroy();
        assertEquals(0, receivers(LockScreenReceiver.class, Intent.ACTION_SCREEN_ON).size());

        // one periodic update job, whose run re-registers the clock receiver
        assertEquals(1, JobManager.instance().getAllJobRequestsForTag("job_frequency_update_tag").size());
        JobRequest request = JobManager.instance().getAllJobRequestsForTag("job_frequency_update_tag").iterator().next();
        assertTrue(request.isPeriodic());
        BroadcastReceiver clock = receivers(ClockReceiver.class, Intent.ACTION_TIME_TICK).get(0);
        // Runs the job the way the platform job service would: look up the pending request, mark
        // it as starting, then execute it.
        JobProxy.Common common = new JobProxy.Common(Robolectric.buildService(PlatformJobService.class).create().get(), new JobCat("test"), request.getJobId());
        JobRequest pending = common.getPendingRequest(true, false);
        common.markStarting(pending);
        assertEquals(Job.Result.SUCCESS, common.executeJobRequest(pending, null));
        assertEquals(1, receivers(ClockReceiver.class, Intent.ACTION_TIME_TICK).size());
        // A new receiver instance, with still only one registered, means the job unregisters the
        // old clock receiver before it registers a new one.
        assertNotSame(clock, receivers(ClockReceiver.class, Intent.ACTION_TIME_TICK).get(0));
    }

    @Test
    public void requestQueueTagsEachRequestAndRunsIt() throws Exception {
        // The queue is created once and reused.
        assertSame(app.getRequestQueue(), app.getRequestQueue());
        List<String> answers = new ArrayList<>();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/ping";
        Request<String> untagged = new StringRequest(url, answers::add, error -> answers.add("error"));
        Request<String> tagged = new StringRequest(url, answers::add, error -> answers.add("error"));
        // An empty tag is replaced by BaseApplication.TAG, while a tag that is given is kept as it
        // is.
        app.addToRequestQueue(untagged, "");
        app.addToRequestQueue(tagged, "MORE_APPS");
        assertEquals(BaseApplication.TAG, untagged.getTag());
        assertEquals("MORE_APPS", tagged.getTag());
        // Volley delivers its replies through the main looper, so await has to idle it.
        await(() -> answers.size() == 2);
        assertEquals("[pong, pong]", answers.toString());
    }

    @Test
    public void launcherSendsAReturningUserOnWithTheExtrasAndANewUserToTheForm() {
        // Before setMember, the launcher keeps the user on its own form and starts nothing.
        Activity form = open(null);
        assertFalse(form.isFinishing());
        assertNull(shadowOf(form).getNextStartedActivity());
        assertTrue(form.findViewById(R.id.tv_done).isShown());

        // Once the user is a member, the launcher forwards to MainActivity, copies both extras
        // over (for example ADDRESS_ID 7), and finishes itself.
        AppPreferences.getInstance().setMember(true);
        Intent launch = new Intent(app, SettingsActivity.class).putExtra("ADDRESS_ID", 7L).putExtra("OPEN_WIDGET_SETTINGS", "OPEN");
        Activity launcher = open(launch);
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(7L, next.getLongExtra("ADDRESS_ID", 0));
        assertEquals("OPEN", next.getStringExtra("OPEN_WIDGET_SETTINGS"));
        assertTrue(launcher.isFinishing());

        // without extras none are made up
        Intent plain = shadowOf(open(null)).getNextStartedActivity();
        assertFalse(plain.hasExtra("ADDRESS_ID") || plain.hasExtra("OPEN_WIDGET_SETTINGS"));
    }
}
