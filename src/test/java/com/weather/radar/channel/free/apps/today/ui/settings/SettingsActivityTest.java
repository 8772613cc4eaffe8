/*
 * Robolectric tests for the settings screen that drive real activities against two local HTTP
 * servers: a WeatherServer serving two place files, and a plain HttpServer that is also set as the
 * HTTP proxy, so it answers the country-by-IP lookup. serve starts both servers and resets static
 * state left by earlier tests, and stop tears them down. open builds each screen and records it so
 * stop can destroy whatever is still alive. Background replies are waited for with await, which
 * both polls and runs the main looper so posted callbacks reach the UI.
 */
package com.weather.radar.channel.free.apps.today.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.JobIntentService;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.ToggleButton;
import butterknife.internal.DebouncingOnClickListener;
import com.afollestad.materialdialogs.MaterialDialog;
import com.evernote.android.job.JobManager;
import com.maryuvarova.weathersdk.WeatherSdk;
import com.maryuvarova.weathersdk.models.Address;
import com.sun.net.httpserver.HttpServer;
import com.weather.radar.channel.free.apps.today.R;
import com.weather.radar.channel.free.apps.today.job.OngoingNotificationJob;
import com.weather.radar.channel.free.apps.today.prefs.AppPreferences;
import com.weather.radar.channel.free.apps.today.services.OnGoingNotificationService;
import com.weather.radar.channel.free.apps.today.ui.home.main.MainActivity;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import weatherserver.WeatherServer;

/** The first-run settings screen, each job from its start. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    @Rule public TemporaryFolder folder = new TemporaryFolder();
    final Context app = RuntimeEnvironment.getApplication();
    /**
     * A process-wide singleton, so values written by the screen are read back here directly.
     */
    final AppPreferences prefs = AppPreferences.getInstance();
    /**
     * Every screen built by open, so stop can close those a test left running.
     */
    final List<ActivityController<SettingsActivity>> screens = new ArrayList<>();
    /**
     * Counts finished country replies; handlers increment it only after closing the exchange, so a
     * matching count means the reply was fully sent.
     */
    final AtomicInteger countryAsked = new AtomicInteger();
    /**
     * Read on the server's pool threads, hence volatile; null makes the handler reply 404.
     */
    volatile String country = "GB";
    HttpServer countryServer;
    /**
     * Place JSON template filled with name, country code, latitude and longitude, in that order.
     */
    static final String PLACE = "{\"addressName\":\"%s\",\"country_code\":\"%s\",\"latitude\":%s,\"longitude\":%s,\"timezone\":\"UTC\"}";
    WeatherServer weather;

    /** The weather server knows two places (US, GB); a local server answers the fixed country-lookup URL. */
    @Before
    public void serve() throws Exception {
        Files.write(new File(folder.getRoot(), "us.json").toPath(), String.format(PLACE, "Testtown", "US", "40", "-74").getBytes(StandardCharsets.UTF_8));
        Files.write(new File(folder.getRoot(), "gb.json").toPath(), String.format(PLACE, "Testford", "GB", "51", "0").getBytes(StandardCharsets.UTF_8));
        weather = WeatherServer.start(folder.getRoot(), 0);
        // The app's weather requests are pointed at this server through the weather.server
        // property; the units test later repoints it.
        System.setProperty("weather.server", weather.getUrl());
        countryServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        countryServer.createContext("/", exchange -> {
            // With country null, String.valueOf gives the four characters "null", sent as the body
            // of a 404.
            byte[] body = String.valueOf(country).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(country == null ? 404 : 200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
            countryAsked.incrementAndGet();
        });
        countryServer.setExecutor(Executors.newCachedThreadPool());
        countryServer.start();
        // The JVM's http.proxyHost and http.proxyPort properties send plain-HTTP requests through
        // the local server, so its root context answers any http URL the app fetches.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(countryServer.getAddress().getPort()));
        ShadowSettings.set24HourTimeFormat(true);
        // ButterKnife's debounce flag is static; a test that ended before its reset would swallow our first click
        ReflectionHelpers.setStaticField(DebouncingOnClickListener.class, "enabled", true);
        // and JobIntentService keeps its enqueuer (with the system services of the process it ran in) in a static map
        ReflectionHelpers.<Map<?, ?>>getStaticField(JobIntentService.class, "sClassWorkEnqueuer").clear();
    }

    @After
    public void stop() {
        // Skips screens the test already destroyed itself, as the units test does with its second
        // screen.
        for (ActivityController<SettingsActivity> screen : screens) {
            if (!screen.get().isDestroyed()) screen.pause().stop().destroy();
        }
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        System.clearProperty("weather.server");
        countryServer.stop(0);
        weather.stop();
    }

    SettingsActivity open() {
        // setup() runs create, start, resume and visible, so views and the startup requests exist
        // on return.
        ActivityController<SettingsActivity> screen = Robolectric.buildActivity(SettingsActivity.class).setup();
        screens.add(screen);
        return screen.get();
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        // Each pass advances the main looper 100 ms of virtual time, then sleeps 50 ms of real
        // time so server and worker threads can progress; it gives up after 10 s of wall time.
        for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean() && System.currentTimeMillis() < end; Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue("not reached in 10 s", done.getAsBoolean());
    }

    /** A tap, after the frame that ends the previous one (ButterKnife debounces taps within one frame). */
    static void tap(Activity a, int id) {
        shadowOf(Looper.getMainLooper()).idle();
        a.findViewById(id).performClick();
    }

    static ToggleButton toggle(Activity a, int id) {
        return a.findViewById(id);
    }

    static String wind(Activity a) {
        return ((TextView) a.findViewById(R.id.tv_wind_speed_format)).getText().toString();
    }

    void notificationsAllowed(boolean allowed) {
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(allowed);
    }

    /**
     * Counts scheduled requests with this tag in the evernote JobManager; 0 means none is pending.
     */
    int jobs(String tag) {
        return JobManager.instance().getAllJobRequestsForTag(tag).size();
    }

    /** Saves the current-location place at lat/lon with this country code (null: not synced yet). */
    static void currentPlace(double lat, double lon, String countryCode) {
        Address place = new Address();
        place.setAddressName("Here");
        place.setLatitude(lat);
        place.setLongitude(lon);
        place.setCountry_code(countryCode);
        WeatherSdk.getInstance().getAddressManager().saveCurrentAddress(place);
    }

    @Test
    public void firstRunDefaultsComeFromTheSystemAndTheStoredUnit() {
        // First pass: 12-hour system clock, notifications blocked and a stored "Knot" unit.
        Settings.System.putString(app.getContentResolver(), Settings.System.DATE_FORMAT, "yyyy-MM-dd");
        ShadowSettings.set24HourTimeFormat(false);
        prefs.setWindSpeedUnit("Knot");
        notificationsAllowed(false);
        Activity screen = open();
        assertEquals("yyyy-MM-dd", prefs.getDateFormat());
        // A checked time toggle stands for the 12-hour clock here, since a 12-hour system starts
        // it checked and clicking it sets isFormatTime12h.
        assertTrue(toggle(screen, R.id.tg_format_time_setting).isChecked());
        // The unit is stored as "Knot" but shown in lower case.
        assertEquals("knot", wind(screen));
        assertFalse(toggle(screen, R.id.tgNotifi_settings).isEnabled());
        assertFalse(toggle(screen, R.id.tg_notifi_on_going_settings).isEnabled());

        // 24 h, notifications allowed, a system pattern matching no option: the stored pattern stays
        Settings.System.putString(app.getContentResolver(), Settings.System.DATE_FORMAT, "EEEE d/M/yyyy");
        ShadowSettings.set24HourTimeFormat(true);
        notificationsAllowed(true);
        screen = open();
        assertEquals("yyyy-MM-dd", prefs.getDateFormat());
        assertFalse(toggle(screen, R.id.tg_format_time_setting).isChecked());
        assertTrue(toggle(screen, R.id.tgNotifi_settings).isEnabled());
        assertTrue(toggle(screen, R.id.tg_notifi_on_going_settings).isEnabled());
    }

    @Test
    public void countryByIpIsStoredUnderTheKeyTheDrawerReads() throws Exception {
        // A 404 reply must store an empty code rather than the "null" body.
        country = null;
        open();
        await(() -> countryAsked.get() == 1);
        // The reply is handled off the main thread; idling lets any posted result land before the
        // check.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", prefs.getCountryCodeByIp());

        country = "GB";
        open();
        await(() -> "GB".equals(prefs.getCountryCodeByIp()));
    }

    @Test
    public void aCountryReplyCutOffMidwayIsNotStored() throws Exception {
        // HttpServer picks the longest matching context, so the lookup path goes to this handler
        // instead of the root one.
        countryServer.createContext("/pep/gcc", exchange -> {
            // A length of 0 makes the reply chunked; throwing after the flush leaves the body
            // unterminated, so the client sees "GB\n" followed by a broken stream.
            exchange.sendResponseHeaders(200, 0);
            exchange.getResponseBody().write("GB\n".getBytes(StandardCharsets.UTF_8));
            exchange.getResponseBody().flush();
            countryAsked.incrementAndGet();
            throw new IOException("connection lost");
        });
        open();
        await(() -> countryAsked.get() == 1);
        // Gives the client time to fail and possibly store something before the check.
        Thread.sleep(500);
        assertEquals("", prefs.getCountryCodeByIp());
    }

    @Test
    public void unitsFollowTheCountryOfTheCurrentPlace() throws Exception {
        // synced by the screen: GB is only in the secondary list (mph, °C stays)
        currentPlace(51, 0, null);
        Activity screen = open();
        await(() -> "mph".equals(wind(screen)));
        assertEquals("GB", WeatherSdk.getInstance().getAddressManager().getCurrentAddress().getCountry_code());
        assertFalse(toggle(screen, R.id.tgTemperature_setting).isChecked());

        // the SDK locates the device anew, in the US: °F
        currentPlace(40, -74, "US");
        // The SDK's update callback makes the open screen re-read the now-US place.
        WeatherSdk.getInstance().onCurrentLocationUpdated(app);
        await(() -> toggle(screen, R.id.tgTemperature_setting).isChecked());

        // a screen closed before its sync answers is left alone (the reverse look-up waits for the gate)
        CountDownLatch gate = new CountDownLatch(1);
        countryServer.createContext("/reverse", exchange -> {
            try {
                gate.await();
            } catch (InterruptedException e) {
                return;
            }
            byte[] body = String.format(PLACE, "Here", "US", "40", "-74").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        // Repoints the weather requests at the local server so the reverse look-up reaches the
        // gated handler.
        System.setProperty("weather.server", "http://127.0.0.1:" + countryServer.getAddress().getPort());
        currentPlace(40, -74, null);
        open();
        // The second screen, index 1, is destroyed while its request is held at the gate.
        screens.get(1).pause().stop().destroy();
        gate.countDown();
        // The sync still completes and stores US after the screen is gone; the final idle runs any
        // posted UI work against the destroyed screen.
        await(() -> "US".equals(WeatherSdk.getInstance().getAddressManager().getCurrentAddress().getCountry_code()));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theFiveTogglesAreSavedAndLockScreenAsksForTheOverlayPermission() {
        // Without overlay permission, turning on lock screen must ask for it.
        ShadowSettings.setCanDrawOverlays(false);
        Activity screen = open();
        int[] ids = {R.id.tgTemperature_setting, R.id.tg_format_time_setting, R.id.tgLock_settings, R.id.tgNotifi_settings, R.id.tg_notifi_on_going_settings};
        // Clicks each toggle once, turning it on; of the five, only the lock-screen toggle starts
        // an activity here.
        for (int id : ids) toggle(screen, id).performClick();
        ShadowActivity.IntentForResult ask = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, ask.intent.getAction());
        assertEquals(1112, ask.requestCode);
        // A cancelled request turns the lock-screen toggle back off.
        shadowOf(screen).receiveResult(ask.intent, Activity.RESULT_CANCELED, null);
        assertFalse(toggle(screen, R.id.tgLock_settings).isChecked());

        // granted on the way back: the toggle stays on
        toggle(screen, R.id.tgLock_settings).performClick();
        Intent again = shadowOf(screen).getNextStartedActivityForResult().intent;
        // Permission is granted before the result comes back, so the screen keeps the toggle on.
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(screen).receiveResult(again, Activity.RESULT_OK, null);
        assertTrue(toggle(screen, R.id.tgLock_settings).isChecked());

        // tap idles first, so the earlier clicks do not debounce this one; Done then saves all
        // five as true.
        tap(screen, R.id.tv_done);
        assertTrue(prefs.isFahrenheitTemperature());
        assertTrue(prefs.isFormatTime12h());
        assertTrue(prefs.isLockScreenEnabled());
        assertTrue(prefs.isDailyNotification());
        assertTrue(prefs.isOnGoingNotification());
    }

    @Test
    public void windSpeedPickerListsTheUnitsInOrderAndKeepsTheChoice() {
        Activity screen = open();
        tap(screen, R.id.rl_wind_speed_format);
        shadowOf(Looper.getMainLooper()).idle();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        RecyclerView rows = dialog.getRecyclerView();
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < rows.getAdapter().getItemCount(); i++) {
            // Binds each position into a fresh holder, so every item is read even if it is not
            // laid out as a child.
            RecyclerView.ViewHolder row = rows.getAdapter().createViewHolder(rows, 0);
            rows.getAdapter().bindViewHolder(row, i);
            texts.add(((RadioButton) row.itemView).getText().toString());
        }
        assertEquals("[mph, km/h, m/s, knot, ft/s]", texts.toString());
        // The second row, km/h, is preselected when no unit was chosen.
        assertTrue(((RadioButton) rows.getChildAt(1)).isChecked());

        // Choosing the fourth row closes the dialog at once and updates the label; the stored name
        // is capitalised.
        rows.getChildAt(3).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("knot", wind(screen));
        tap(screen, R.id.tv_done);
        assertEquals("Knot", prefs.getWindSpeedUnit());
    }

    @Test
    public void doneSavesSchedulesTheNotificationsAndOpensTheHomeScreen() {
        notificationsAllowed(true);
        Activity screen = open();
        View done = screen.findViewById(R.id.tv_done);
        // Scrolls Done into view and checks it is fully visible before tapping it.
        done.requestRectangleOnScreen(new Rect(0, 0, done.getWidth(), done.getHeight()), true);
        Rect seen = new Rect();
        assertTrue(done.getGlobalVisibleRect(seen) && seen.height() == done.getHeight());
        toggle(screen, R.id.tgNotifi_settings).performClick();
        toggle(screen, R.id.tg_notifi_on_going_settings).performClick();
        tap(screen, R.id.tv_done);
        assertTrue(prefs.isMember());
        assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
        // Done schedules one job for each of the three daily-notification tags.
        for (int i = 1; i <= 3; i++) assertEquals(1, jobs("DailyNotificationJob_" + i));
        // The ongoing notification is scheduled through JobScheduler under this fixed job id,
        // running OnGoingNotificationService.
        JobInfo ongoing = ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getPendingJob(226);
        assertEquals(OnGoingNotificationService.class.getName(), ongoing.getService().getClassName());

        // blocked by the system: saved, a hint, the jobs untouched
        notificationsAllowed(false);
        screen = open();
        tap(screen, R.id.tv_done);
        assertFalse(prefs.isDailyNotification());
        assertEquals(app.getString(R.string.txt_enable_notification), ShadowToast.getTextOfLatestToast());
        assertEquals(1, jobs("DailyNotificationJob_1"));

        // allowed and turned off: the daily jobs and the ongoing notification's job go
        notificationsAllowed(true);
        // Schedules the ongoing job directly, so its removal by Done can be checked.
        OngoingNotificationJob.schedule();
        tap(open(), R.id.tv_done);
        for (int i = 1; i <= 3; i++) assertEquals(0, jobs("DailyNotificationJob_" + i));
        assertEquals(0, jobs("job_ongoing_notification_tag"));
    }
}
