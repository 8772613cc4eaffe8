/*
 * Drives the daily weather news card from start to finish under Robolectric. A screen-on broadcast
 * must enqueue GetDataService under job id 17. The test then builds the service itself and runs
 * its work on a worker thread until the card's dialog shows. The shared fields hold one showing's
 * service, worker thread and dialog, so the helpers can find views in it and check that closing
 * the card stops the service. Setup clears shared static state, starts a weather server in a
 * temporary folder and registers an event counter on EventBus. Teardown undoes each of these and
 * puts back the default time zone captured when the test object was built.
 */
package com.weather.radar.channel.free.apps.today.ui.news;

import static com.weather.radar.channel.free.apps.today.services.NotificationJobsTest.await;
import static com.weather.radar.channel.free.apps.today.services.NotificationJobsTest.clockAt;
import static com.weather.radar.channel.free.apps.today.services.NotificationJobsTest.enqueued;
import static com.weather.radar.channel.free.apps.today.services.NotificationJobsTest.runWork;
import static com.weather.radar.channel.free.apps.today.services.NotificationJobsTest.savePlace;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;
import com.common.PreferenceStore;
import com.maryuvarova.weathersdk.WeatherSdk;
import com.maryuvarova.weathersdk.events.AutoStartAction;
import com.weather.radar.channel.free.apps.today.R;
import com.weather.radar.channel.free.apps.today.prefs.AppPreferences;
import com.weather.radar.channel.free.apps.today.services.BackgroundJobsTest;
import com.weather.radar.channel.free.apps.today.services.GetDataService;
import com.weather.radar.channel.free.apps.today.services.NotificationJobsTest;
import com.weather.radar.channel.free.apps.today.ui.home.main.MainActivity;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.TimeZone;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import weatherserver.WeatherServer;

/** The daily weather news: shown on screen-on by GetDataService, and its buttons. */
@RunWith(RobolectricTestRunner.class)
public class WeatherNewsTest {
    /**
     * Preference key for the day the news was last shown. Tests store an old day in it so the
     * current day counts as a later one. With no value at all, as on a first run, screen-on does
     * not start the news.
     */
    static final String SHOWN = "com.weather.radar.channel.free.apps.todayFLAG_SHOW_WEATHER_NEWS";
    @Rule public TemporaryFolder folder = new TemporaryFolder();
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * Captured at construction so stop can restore the default zone after a test has changed it.
     */
    final TimeZone zone = TimeZone.getDefault();
    /**
     * Counts EventBus posts by action. It is registered in serve and unregistered in stop, so it
     * only sees events from the current test.
     */
    final BackgroundJobsTest.Events events = new BackgroundJobsTest.Events();
    WeatherServer server;
    /**
     * Set again by each showNews call, so a second showing in one test replaces the earlier
     * service, worker and dialog.
     */
    GetDataService service;
    Thread worker;
    Dialog dialog;

    @Before
    public void serve() throws Exception {
        // Clears static state left by earlier tests before this test's server starts.
        NotificationJobsTest.resetStatics(app);
        server = NotificationJobsTest.serve(folder.getRoot(), "Testville", 35.0, 139.0, 73.4);
        EventBus.getDefault().register(events);
    }

    @After
    public void stop() {
        EventBus.getDefault().unregister(events);
        server.stop();
        // Drops the server address property so no later test reaches this stopped server.
        System.clearProperty("weather.server");
        TimeZone.setDefault(zone);
    }

    boolean screenOnStartsNews() {
        // The enqueued record is cleared first, so a job enqueued by an earlier step cannot make
        // this check pass.
        NotificationJobsTest.clearEnqueued();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        // Running the main looper lets the receiver handle the broadcast before the job id is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        return GetDataService.class.getName().equals(enqueued(17));
    }

    /** A later day at 10:00: the screen goes on, the news service runs and shows its card. */
    void showNews() throws Exception {
        // An old last-shown day makes today a later day, which is one of the conditions for
        // starting the news.
        PreferenceStore.put(app, SHOWN, "01/01/2000");
        // 10:00 is past the five o'clock threshold that
        // newsNeedsALaterDayAfterFiveAndNotTheFirstRun pins down.
        clockAt(10, 0);
        assertTrue(screenOnStartsNews());
        service = Robolectric.buildService(GetDataService.class).create().get();
        worker = runWork(service, new Intent(), false);
        // Polls because the card appears after the worker thread has started, not during the
        // runWork call.
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        dialog = ShadowDialog.getLatestDialog();
    }

    View view(int id) {
        return dialog.findViewById(id);
    }

    String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    void click(int id) {
        view(id).performClick();
        // Idles the main looper so work posted by the click handler, such as closing the card or
        // starting an activity, has run before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    void assertClosedAndServiceStopped() throws Exception {
        assertFalse(dialog.isShowing());
        // The worker ends only after the dialog closes, so the test waits for the thread before
        // checking that the service stopped itself.
        await(() -> !worker.isAlive());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    // ---- job 7: the news on screen-on ----

    @Test
    public void screenOnShowsTodaysWeatherOfTheFirstPlaceOnceADay() throws Exception {
        savePlace("Testville", 35.0, 139.0);
        // A second place is saved after the first; the card must still show only the first one.
        savePlace("Elsewhere", 1.0, 1.0);
        showNews();
        // The overlay window type lets the card show over other apps without an activity.
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, dialog.getWindow().getAttributes().type);
        assertEquals("Testville", text(R.id.tv_address_name));
        // The hour is formatted in the forecast's Tokyo zone rather than the device zone. Only the
        // first three characters (hours and colon) are compared, so a minute that ticks over
        // between the two reads cannot fail the test.
        String tokyo = DateTimeFormatter.ofPattern("HH:mm").format(ZonedDateTime.now(ZoneId.of("Asia/Tokyo")));
        assertEquals(tokyo.substring(0, 3), text(R.id.tvHour).substring(0, 3));
        assertFalse(text(R.id.tvDate).isEmpty());
        assertEquals("27", text(R.id.tv_temp_max));
        assertEquals("16", text(R.id.tv_temp_min));
        assertEquals("C", text(R.id.tv_temp_max_unit));
        assertEquals("Clear", text(R.id.tvSummary));
        assertTrue(text(R.id.tvWind).startsWith("16.1 km/h, "));
        assertEquals("(Rain) 20%", text(R.id.tv_rain_probability));
        assertEquals(R.drawable.clear_day_widget_bg, shadowOf(((ImageView) view(R.id.iv_background_weather_news)).getDrawable()).getCreatedFromResId());
        // A second screen-on on the same day no longer starts the service, so the news shows once
        // a day.
        assertFalse(screenOnStartsNews());
    }

    @Test
    public void newsNeedsALaterDayAfterFiveAndNotTheFirstRun() {
        clockAt(10, 0);
        // No last-shown day is stored yet, so the first run does not start the news even at 10:00.
        assertFalse(screenOnStartsNews());
        PreferenceStore.put(app, SHOWN, "01/01/2000");
        // 4:50 is before five o'clock and is refused; 5:01 is after it and is accepted.
        clockAt(4, 50);
        assertFalse(screenOnStartsNews());
        clockAt(5, 1);
        assertTrue(screenOnStartsNews());
        // With the news setting off, even a valid day and time do not start it.
        WeatherNewsPrefs.setNewsEnabled(app, false);
        assertFalse(screenOnStartsNews());
    }

    @Test
    public void aForecastOlderThanFifteenMinutesIsReloadedAndTheDarkSettingDarkensTheCard() throws Exception {
        long id = savePlace("Testville", 35.0, 139.0).getId();
        // A cached forecast is stored first. It is still fresh, so the first showing uses it and
        // posts no WEATHER_DATA_CHANGED event.
        WeatherSdk.store(app).saveWeather(id, 0, "{\"timezone\":\"Asia/Tokyo\",\"currently\":{\"summary\":\"Rain\",\"icon\":\"rain\",\"temperature\":50},"
                + "\"daily\":{\"data\":[{\"time\":0,\"temperatureMax\":50,\"temperatureMin\":41}]}}");
        AppPreferences.getInstance().setDarkBackgroundEnabled(true);
        showNews();
        assertEquals(R.drawable.dark_widget_bg, shadowOf(((ImageView) view(R.id.iv_background_weather_news)).getDrawable()).getCreatedFromResId());
        assertEquals(0, events.count(AutoStartAction.WEATHER_DATA_CHANGED));
        click(R.id.btn_got_it);
        assertClosedAndServiceStopped();

        // Backdates every stored forecast by 16 minutes, one past the 15-minute limit. The next
        // showing reloads from the server: the summary turns to the served "Clear", and exactly
        // one WEATHER_DATA_CHANGED event is posted.
        WeatherSdk.store(app).getWritableDatabase().execSQL("UPDATE weather SET updated = ?", new Object[]{System.currentTimeMillis() - 16 * 60000});
        showNews();
        await(() -> text(R.id.tvSummary).equals("Clear"));
        assertEquals(1, events.count(AutoStartAction.WEATHER_DATA_CHANGED));
    }

    // ---- job 8: the card's buttons ----

    @Test
    public void gotItClosesTheCardAndTheBackKeyNeedsFourPresses() throws Exception {
        savePlace("Testville", 35.0, 139.0);
        showNews();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
        // The first three back presses keep the card open and show a press-again toast. The fourth
        // press closes it and stops the service.
        for (int i = 1; i <= 3; i++) dialog.dispatchKeyEvent(back);
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.msg_press_again_to_exit_dialog), ShadowToast.getTextOfLatestToast());
        dialog.dispatchKeyEvent(back);
        assertClosedAndServiceStopped();

        showNews();
        click(R.id.btn_got_it);
        assertClosedAndServiceStopped();
        // Got it closes the card without starting any activity.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void moreDetailsOrASecondTapOnTheCardOpensTheApp() throws Exception {
        savePlace("Testville", 35.0, 139.0);
        showNews();
        click(R.id.btn_more_details);
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertClosedAndServiceStopped();

        showNews();
        // The first tap on the card background only arms it and leaves the card open. The second
        // tap opens MainActivity and closes the card.
        click(R.id.iv_background_weather_news);
        assertTrue(dialog.isShowing());
        assertNull(shadowOf(app).getNextStartedActivity());
        click(R.id.iv_background_weather_news);
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertClosedAndServiceStopped();
    }

    @Test
    public void neverShowAgainTurnsTheDrawerSwitchOffAndTheSettingsLinkOpensTheDrawer() throws Exception {
        savePlace("Testville", 35.0, 139.0);
        // The home screen is built first, so its drawer switch is live while the card changes the
        // setting. The switch starts checked because the news is enabled.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity home = controller.get();
        ToggleButton drawerSwitch = home.findViewById(R.id.tg_daily_weather_news);
        assertTrue(drawerSwitch.isChecked());
        showNews();
        ((CheckBox) view(R.id.cb_never_show_again)).setChecked(true);
        assertFalse(WeatherNewsPrefs.isNewsEnabled(app));
        assertFalse(drawerSwitch.isChecked());

        assertTrue(view(R.id.tv_link_app_settings).isShown());
        click(R.id.tv_link_app_settings);
        assertClosedAndServiceStopped();
        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        // The drawer opens with an animation. Thirty passes of 20 ms looper time, 600 ms in all,
        // each followed by computeScroll, let it settle before isDrawerOpen is checked.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            drawer.computeScroll();
        }
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        // Destroys the home screen so it does not carry over into later tests.
        controller.pause().stop().destroy();
    }
}
