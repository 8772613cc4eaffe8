/*
 * Drives MainActivity under Robolectric and checks the Now tab against forecasts that a local
 * WeatherServer serves from JSON files in a temporary folder. Before each test, setUp serves two
 * place files and saves the first place through the SDK, waiting until its forecast is stored.
 * startNow then builds the activity and waits until the NowFragment shows a temperature. The
 * static server and the system properties that serve sets are shared by the helpers, and tearDown
 * destroys any started activity before stopping the server and clearing those properties.
 * Assertions read views, dialogs, toasts, started intents and services, and EventBus posts.
 */
package com.weather.radar.channel.free.apps.today.ui.home.tabs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.LineDataSet;
import com.maryuvarova.weathersdk.WeatherSdk;
import com.maryuvarova.weathersdk.data.listener.ForecastListener;
import com.maryuvarova.weathersdk.data.loader.ForecastLoader;
import com.maryuvarova.weathersdk.events.AutoStartAction;
import com.maryuvarova.weathersdk.events.AutoStartEvent;
import com.maryuvarova.weathersdk.models.Address;
import com.weather.radar.channel.free.apps.today.R;
import com.weather.radar.channel.free.apps.today.chart.DegreeFormatter;
import com.weather.radar.channel.free.apps.today.models.eventbus.EventSettings;
import com.weather.radar.channel.free.apps.today.models.eventbus.MessageEventSettings;
import com.weather.radar.channel.free.apps.today.prefs.AppPreferences;
import com.weather.radar.channel.free.apps.today.services.RegisterLockScreenService;
import com.weather.radar.channel.free.apps.today.ui.home.hourly.HourlyByTimeFragment;
import com.weather.radar.channel.free.apps.today.ui.home.main.MainActivity;
import com.weather.radar.channel.free.apps.today.ui.home.main.MainPresenter;
import com.weather.radar.channel.free.apps.today.ui.home.tabnow.NowFragment;
import com.weather.radar.channel.free.apps.today.ui.radar.RadarActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.SubscriberExceptionEvent;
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

import weatherserver.WeatherServer;

/** The Now tab as MainActivity hosts it, fed by the weather server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class NowTabTest {
    /**
     * Root folder whose JSON files serve writes and WeatherServer reads.
     */
    @Rule public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Static so the static helpers serve, save and stopServer share one running server.
     */
    static WeatherServer server;
    ActivityController<MainActivity> controller;
    MainActivity act;
    NowFragment now;
    /**
     * The Alpha address saved in setUp; the radar test compares its id with the intent extra.
     */
    Address place;

    /** One place: 3 hours from 10:00 of today (UTC) and 2 days; temperatures in °F. */
    static String place(String name, double lat, String zone, double temp, boolean hourly) {
        // t is the current Unix time in seconds and day is the start of its UTC day, so hour i
        // falls at (10+i):00 UTC and day i at midnight UTC plus i days. For example, t = 90000
        // gives day = 86400.
        long t = System.currentTimeMillis() / 1000, day = t - t % 86400;
        // Shared by currently, every hour and every day: dew point 50, humidity 0.5, cloud cover
        // 0.25, wind 10 at bearing 90 and a 0.2 rain chance. The tests read these back as 10°C,
        // 50%, 25%, 16.1 km/h, E and 20%.
        String w = "\"summary\":\"Clear\",\"icon\":\"clear-day\",\"dewPoint\":50,\"humidity\":0.5,\"pressure\":1010,\"windSpeed\":10,\"windBearing\":90,"
                + "\"cloudCover\":0.25,\"uvIndex\":3,\"ozone\":300,\"precipIntensity\":0.01,\"precipProbability\":0.2,\"precipType\":\"rain\"";
        StringBuilder hours = new StringBuilder(), days = new StringBuilder();
        // Hour temperatures rise by one per hour. With temp 68 they are 68, 69 and 70 °F, which
        // the hourly chart shows as 20 at the first entry and 21 at the last.
        for (int i = 0; i < 3; i++) hours.append(i > 0 ? "," : "").append("{\"time\":").append(day + 3600 * (10 + i))
                .append(",\"temperature\":").append(temp + i).append(",\"apparentTemperature\":").append(temp).append(',').append(w).append('}');
        // Day i has sunrise at 06:00 and sunset at 20:00 UTC, minimum temp-10-i and maximum
        // temp+5+9i. With temp 68, day 0 spans 58 to 73 °F (14 to 23 °C) and day 1 spans 57 to 82
        // °F (max 28 °C).
        for (int i = 0; i < 2; i++) days.append(i > 0 ? "," : "").append("{\"time\":").append(day + 86400 * i)
                .append(",\"sunriseTime\":").append(day + 86400 * i + 6 * 3600).append(",\"sunsetTime\":").append(day + 86400 * i + 20 * 3600)
                .append(",\"moonPhase\":0.5,\"temperatureMin\":").append(temp - 10 - i).append(",\"temperatureMax\":").append(temp + 5 + 9 * i)
                .append(",\"apparentTemperatureMax\":").append(temp).append(',').append(w).append('}');
        // When hourly is false the whole hourly block is left out, so only currently and daily
        // remain.
        return "{\"addressName\":\"" + name + "\",\"latitude\":" + lat + ",\"longitude\":0,\"timezone\":\"" + zone + "\",\"offset\":0,"
                + "\"currently\":{\"time\":" + t + ",\"temperature\":" + temp + ",\"apparentTemperature\":" + temp + "," + w + "},"
                + (hourly ? "\"hourly\":{\"data\":[" + hours + "]}," : "") + "\"daily\":{\"data\":[" + days + "]}}";
    }

    /**
     * Polls up to 300 times. Each round advances the paused main looper by 50 ms of clock time and
     * sleeps 20 ms of real time so background loads can finish. It then fails if the condition
     * still does not hold.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    /** Serves the given place files; outside URLs go to the same local server (and get 404). */
    static void serve(File dir, String... files) throws Exception {
        // Stops any running server and empties the folder first, so files from an earlier call are
        // not served again. The new files are named 0.json, 1.json and so on in argument order.
        if (server != null) server.stop();
        for (File f : dir.listFiles()) f.delete();
        for (int i = 0; i < files.length; i++)
            Files.write(new File(dir, i + ".json").toPath(), files[i].getBytes(StandardCharsets.UTF_8));
        server = WeatherServer.start(dir, 0);
        System.setProperty("weather.server", server.getUrl());
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", server.getUrl().replaceAll(".*:", ""));
    }

    /** Saves a place in the SDK's store and loads its forecast from the server. */
    static Address save(String name, double lat) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppPreferences.getInstance().setCountryCodeByIp("gb");
        Address a = new Address();
        a.setAddressName(name);
        a.setLatitude(lat);
        // The address is added before the load because the load is keyed by a.getId().
        WeatherSdk.store(app).addAddress(a);
        // The listener ignores both outcomes. Success is judged by the wait below for the stored
        // weather entity, so a failed load ends in the waitFor assertion.
        new ForecastLoader(app, new ForecastListener() {
            @Override public void onSuccess(String s, long id) { }
            @Override public void onFailure(String s, long id) { }
        }).load(lat, 0, a.getId());
        waitFor(() -> WeatherSdk.store(app).getWeatherEntity(a.getId()) != null);
        return a;
    }

    /**
     * Called by tearDown after every test; clears the three properties that serve set.
     */
    static void stopServer() {
        server.stop();
        server = null;
        for (String p : new String[]{"weather.server", "http.proxyHost", "http.proxyPort"}) System.clearProperty(p);
    }

    @Before
    public void setUp() throws Exception {
        // Both Alpha (68 °F, shown as 20 °C) and Beta (50 °F, shown as 10 °C) are served, but only
        // Alpha is saved. Tests that need Beta in the store call save themselves.
        serve(folder.getRoot(), place("Alpha", 10, "UTC", 68, true), place("Beta", 40, "UTC", 50, true));
        place = save("Alpha", 10);
    }

    @After
    public void tearDown() {
        // controller is null if the test never started the activity, or if the test already
        // destroyed it and cleared the field.
        if (controller != null) controller.pause().stop().destroy();
        stopServer();
    }

    void startNow() throws Exception {
        // setup() runs the activity through create, start and resume. The wait below scans the
        // support fragment manager and ends only once the fragment's view shows a temperature,
        // that is, once the forecast has been bound.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        act = controller.get();
        waitFor(() -> {
            for (Fragment f : act.getSupportFragmentManager().getFragments())
                if (f instanceof NowFragment) now = (NowFragment) f;
            return now != null && now.getView() != null && text(R.id.tvTemperature).length() > 0;
        });
    }

    /**
     * Looks views up inside the Now fragment's own view, so these ids resolve to the fragment's
     * copy and not to a view elsewhere in the activity.
     */
    View v(int id) {
        return now.getView().findViewById(id);
    }

    String text(int id) {
        return ((TextView) v(id)).getText().toString();
    }

    /**
     * Fails the test if performClick returns false (no click listener), then lets 100 ms of posted
     * main-thread work run.
     */
    static void click(View view) {
        assertTrue(view.performClick());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    static int count(View list) {
        return ((RecyclerView) list).getAdapter().getItemCount();
    }

    /**
     * Consumes the started-for-result queue until it finds an intent whose action or target class
     * name equals what. Earlier non-matching entries are discarded, and null means none matched.
     */
    ShadowActivity.IntentForResult nextForResult(String what) {
        for (ShadowActivity.IntentForResult r; (r = shadowOf(act).getNextStartedActivityForResult()) != null; )
            if (what.equals(r.intent.getAction()) || r.intent.getComponent() != null && what.equals(r.intent.getComponent().getClassName())) return r;
        return null;
    }

    /**
     * Drains the started-service queue, or the stopped-service queue when stopped is true, looking
     * for an intent aimed at the given class. Each call consumes the entries it reads.
     */
    static boolean started(Class<?> service, boolean stopped) {
        Application app = RuntimeEnvironment.getApplication();
        for (Intent i; (i = stopped ? shadowOf(app).getNextStoppedService() : shadowOf(app).getNextStartedService()) != null; )
            if (i.getComponent() != null && i.getComponent().getClassName().equals(service.getName())) return true;
        return false;
    }

    static void setOnline(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Online reuses the first network info the shadow knows; null makes the device look
        // offline.
        shadowOf(cm).setActiveNetworkInfo(online ? cm.getAllNetworkInfo()[0] : null);
    }

    /**
     * Registered on the default EventBus by a test to record each EventSettings value carried by
     * posted MessageEventSettings.
     */
    public static class Events {
        public final List<EventSettings> got = new ArrayList<>();
        @Subscribe public void on(MessageEventSettings e) { got.add(e.event); }
    }

    @Test
    public void homeScreenReadySelectsFirstPlaceAndNowTabShowsIt() throws Exception {
        startNow();
        assertEquals("Alpha", ((TextView) act.findViewById(R.id.tvTitle)).getText().toString());
        // 68 °F at the default Celsius setting gives 20. The 14 and 23 below are day 0's 58 and 73
        // °F converted and rounded.
        assertEquals("20", text(R.id.tvTemperature));
        assertEquals("C", text(R.id.tvTypeTemperature));
        assertEquals("Clear", text(R.id.tvSummary));
        assertEquals("14", text(R.id.tvMinTemperature));
        assertEquals("23", text(R.id.tvMaxTemperature));
        // Sunrise and sunset read 06:00 and 20:00 because the place's zone and offset are UTC.
        assertEquals("06:00", text(R.id.tvSunrise));
        assertEquals("20:00", text(R.id.tvSunset));
        assertEquals("50%", text(R.id.tvHumidity));
        assertEquals("25%", text(R.id.tvCloudCover));
        assertEquals("10°C", text(R.id.tvDewPoint));
        assertEquals("Full Moon", text(R.id.tv_moon_phases));
        assertEquals("16.1 km/h", text(R.id.tv_wind_speed));
        assertEquals("1010 mbar", text(R.id.tvPressure));
        assertEquals("3 (Moderate)", text(R.id.tv_uv_index));
        assertEquals("(Rain) 20%", text(R.id.tv_chance_of_rain));
        assertTrue(text(R.id.tvHour).matches("\\d\\d:\\d\\d"));
        assertFalse(text(R.id.tvDate).isEmpty());
        // Three hours and two days were served, so the two lists hold exactly that many rows.
        assertEquals(3, count(v(R.id.rvHour)));
        assertEquals(2, count(v(R.id.rvDay)));
    }

    @Test
    public void fahrenheitAnd12HourSettingsChangeTheUnits() throws Exception {
        // Both settings are set before startNow so the first bind already uses them: 68 stays 68
        // and 06:00 becomes 06:00 AM.
        AppPreferences.getInstance().setFahrenheitTemperature(true);
        AppPreferences.getInstance().setFormatTime12h(true);
        startNow();
        assertEquals("68", text(R.id.tvTemperature));
        assertEquals("F", text(R.id.tvTypeTemperature));
        assertEquals("06:00 AM", text(R.id.tvSunrise).toUpperCase());
        assertTrue(text(R.id.tvHourType).toUpperCase().matches("AM|PM"));
    }

    @Test
    public void pullToRefreshShowsReloadedData() throws Exception {
        startNow();
        // The reloaded file has 86 °F, so the temperature turns to 30 only after the refresh has
        // fetched again.
        serve(folder.getRoot(), place("Alpha", 10, "UTC", 86, true));
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) v(R.id.swipe_refresh_layout);
        // The refresh listener is read from SwipeRefreshLayout's private mListener field and
        // called directly, instead of performing a drag gesture.
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        waitFor(() -> text(R.id.tvTemperature).equals("30"));
    }

    @Test
    public void timeTickUpdatesTheClock() throws Exception {
        startNow();
        ((TextView) v(R.id.tvHour)).setText("");
        act.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(text(R.id.tvHour).matches("\\d\\d:\\d\\d"));
    }

    @Test
    public void hourlyChartPlotsTemperaturesWithDegreeFormatter() throws Exception {
        startNow();
        // The chart's first data set holds the three hourly temperatures; 68 and 70 °F appear as
        // 20 and 21.
        LineDataSet set = (LineDataSet) ((LineChart) v(R.id.line_chart_hourly)).getData().getDataSetByIndex(0);
        assertEquals(3, set.getEntryCount());
        assertEquals(20f, set.getEntryForIndex(0).getY(), 0f);
        assertEquals(21f, set.getEntryForIndex(2).getY(), 0f);
        assertTrue(set.getValueFormatter() instanceof DegreeFormatter);
        // The formatter rounds, so 20.6 becomes 21 followed by the degree mark.
        assertEquals("21\u1d52", set.getValueFormatter().getFormattedValue(20.6f, null, 0, null));
    }

    @Test
    public void dailyBarsShareOneScale() throws Exception {
        startNow();
        RecyclerView bars = (RecyclerView) v(R.id.rvChartDaily);
        assertEquals(2, count(bars));
        View day0 = bars.findViewHolderForAdapterPosition(0).itemView, day1 = bars.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("23\u1d52", ((TextView) day0.findViewById(R.id.tv_temp_max)).getText().toString());
        assertEquals("28\u1d52", ((TextView) day1.findViewById(R.id.tv_temp_max)).getText().toString());
        assertEquals("14\u1d52", ((TextView) day0.findViewById(R.id.tv_temp_min)).getText().toString());
        int h0 = day0.findViewById(R.id.iv_chart_item_daily).getLayoutParams().height;
        int h1 = day1.findViewById(R.id.iv_chart_item_daily).getLayoutParams().height;
        // Day 1's bar (57 to 82 °F) must be more than three times as tall as day 0's (58 to 73
        // °F), which the test expects when both bars are sized against one shared scale.
        assertTrue(h0 > 0 && h1 > 3 * h0);
    }

    @Test
    public void radarPreviewStaysOffWhileBuildFlagsSaySo() throws Exception {
        startNow();
        assertEquals(View.GONE, v(R.id.fr_group_radar).getVisibility());
        // Besides the group being gone, the radar WebView must never have loaded a URL.
        assertNull(shadowOf((WebView) v(R.id.web_radar_address)).getLastLoadedUrl());
    }

    @Test
    public void radarButtonOpensRadarScreenOrToastsOffline() throws Exception {
        startNow();
        click(v(R.id.iv_radar_map));
        ShadowActivity.IntentForResult r = nextForResult(RadarActivity.class.getName());
        // The radar screen is started with request code 888 and an ADDRESS_ID extra carrying the
        // shown place's id.
        assertEquals(888, r.requestCode);
        assertEquals((long) place.getId(), r.intent.getLongExtra("ADDRESS_ID", -1));
        // Offline, the text button must not start the radar screen and must toast the network
        // message instead. The earlier start was already consumed by nextForResult, so null proves
        // no new one.
        setOnline(false);
        click(v(R.id.tv_radar_map));
        assertNull(nextForResult(RadarActivity.class.getName()));
        assertEquals(act.getString(R.string.network_not_found), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void currentConditionsAndDetailsDialogs() throws Exception {
        startNow();
        click(v(R.id.ll_weather_detail_current));
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        // The current-conditions dialog shows the 20% rain chance, and a wind line starting with E
        // for bearing 90 and ending in 16.1 km/h.
        assertEquals("(Rain)20%", ((TextView) d.findViewById(R.id.tv_rain_probability)).getText().toString());
        assertTrue(((TextView) d.findViewById(R.id.tvWind)).getText().toString().matches("E.*16\\.1 km/h"));
        // The dialog's own close icon must dismiss it before the details dialog is opened.
        d.findViewById(R.id.iv_close_dialog).performClick();
        assertFalse(d.isShowing());
        click(v(R.id.ll_weather_detail));
        d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        // Spaces are stripped so the humidity matches whatever spacing the dialog uses.
        assertEquals("50%", ((TextView) d.findViewById(R.id.tvHumidity)).getText().toString().replace(" ", ""));
        assertEquals("Full Moon", ((TextView) d.findViewById(R.id.tv_moon_phases)).getText().toString());
    }

    /**
     * The day-of-week label in a row of the daily list; tapping it opens that day's hour-by-hour
     * page.
     */
    View dayLabel(int position) {
        return ((RecyclerView) v(R.id.rvDay)).findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.tv_day_of_week);
    }

    /**
     * The hour page placed in fragment_container; null once it has been popped.
     */
    HourlyByTimeFragment hourPage() {
        return (HourlyByTimeFragment) act.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    @Test
    public void dayTapOpensItsHourByHourPage() throws Exception {
        // the device's zone is behind the place's (UTC): the page's title keeps the place's date
        TimeZone device = TimeZone.getDefault();
        // Los Angeles is behind UTC, so the device's local date can be the day before the place's.
        // The finally restores the default zone even if the start or the click fails.
        TimeZone.setDefault(TimeZone.getTimeZone("America/Los_Angeles"));
        try {
            AppPreferences.getInstance().setDateFormat("dd/MM/yyyy");
            startNow();
            click(dayLabel(0));
        } finally {
            TimeZone.setDefault(device);
        }
        // The wait ends only when the page has its three served hours bound.
        waitFor(() -> hourPage() != null && hourPage().getView() != null
                && count(hourPage().getView().findViewById(R.id.rvHour)) == 3);
        View page = hourPage().getView();
        assertEquals("Alpha", ((TextView) page.findViewById(R.id.tv_address_name)).getText().toString());
        // The expected date is today in UTC, the place's zone, formatted with the dd/MM/yyyy
        // setting chosen above.
        String day = DateTimeFormatter.ofPattern("dd/MM/yyyy").format(LocalDate.now(ZoneOffset.UTC));
        assertEquals(act.getString(R.string.title_hourly_weather) + " " + day, ((TextView) page.findViewById(R.id.tv_hourly_time)).getText().toString());
        assertEquals(View.GONE, page.findViewById(R.id.material_progress_bar).getVisibility());
        // The toolbar's first child is clicked to leave the page; after the looper idles, the
        // fragment must be gone.
        click(((android.support.v7.widget.Toolbar) page.findViewById(R.id.toolbar_hourly)).getChildAt(0));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(hourPage());
    }

    @Test
    public void leavingTheHourPageBeforeItsLoadEndsIsSafe() throws Exception {
        startNow();
        // performClick is called without the helper so the looper is not advanced.
        // executePendingTransactions then adds the page at once, before its load can finish.
        dayLabel(1).performClick();
        act.getSupportFragmentManager().executePendingTransactions();
        assertNotNull(hourPage());
        act.getSupportFragmentManager().popBackStackImmediate();
        // Start of tomorrow in UTC seconds, the day of the tapped label at position 1. For
        // example, 129600 s past the epoch gives 86400 + 86400 = 172800.
        long day = System.currentTimeMillis() / 1000 / 86400 * 86400 + 86400;
        // Waits until the SDK stores that day's forecast, then runs another 500 ms of main-thread
        // work so any callback meant for the popped page has run. The page must still be absent.
        waitFor(() -> WeatherSdk.store(act).getWeatherEntity(place.getId(), day) != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertNull(hourPage());
    }

    @Test
    public void lockIconTurnsLockScreenOnWithPermissionAndOffAfterConfirm() throws Exception {
        startNow();
        Events events = new Events();
        EventBus.getDefault().register(events);
        // Without overlay permission, the lock icon asks for it with request code 1112 and leaves
        // the lock screen off.
        ShadowSettings.setCanDrawOverlays(false);
        click(v(R.id.iv_lock_home));
        ShadowActivity.IntentForResult r = nextForResult(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
        assertEquals(1112, r.requestCode);
        assertFalse(AppPreferences.getInstance().isLockScreenEnabled());
        // Granting permission and delivering the result must turn the lock screen on, toast, start
        // RegisterLockScreenService, post LOCK_SCREEN_ENABLE and swap the icon to the lock image.
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(act).receiveResult(r.intent, android.app.Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AppPreferences.getInstance().isLockScreenEnabled());
        assertEquals(act.getString(R.string.msg_lock_screen_on), ShadowToast.getTextOfLatestToast());
        assertTrue(started(RegisterLockScreenService.class, false));
        assertTrue(events.got.contains(EventSettings.LOCK_SCREEN_ENABLE));
        assertEquals(R.drawable.ic_lock_home, shadowOf(((android.widget.ImageView) v(R.id.iv_lock_home)).getDrawable()).getCreatedFromResId());

        // On the second tap the lock screen is on, so a confirmation dialog appears. Its positive
        // button turns the lock screen off, stops the service and posts the same
        // LOCK_SCREEN_ENABLE value.
        events.got.clear();
        click(v(R.id.iv_lock_home));
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Unregistering before the asserts keeps the subscriber from staying on the default bus if
        // one of them fails.
        EventBus.getDefault().unregister(events);
        assertFalse(AppPreferences.getInstance().isLockScreenEnabled());
        assertTrue(started(RegisterLockScreenService.class, true));
        assertTrue(events.got.contains(EventSettings.LOCK_SCREEN_ENABLE));
        assertEquals(R.drawable.ic_unlock_home, shadowOf(((android.widget.ImageView) v(R.id.iv_lock_home)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void shareAndRateIconsOpenTheirTargets() throws Exception {
        // Registers one activity that accepts plain-text ACTION_SEND, so the share intent wrapped
        // in the chooser is expected to name that package.
        ComponentName twitter = new ComponentName("com.twitter.android", "com.twitter.Share");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(twitter);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addIntentFilterForActivity(twitter, new IntentFilter(Intent.ACTION_SEND, "text/plain"));
        startNow();
        assertEquals(View.VISIBLE, v(R.id.iv_rate_home).getVisibility());
        click(v(R.id.rll_share));
        Intent share = shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertEquals("com.twitter.android", ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getPackage());
        click(v(R.id.iv_rate_home));
        // The rate icon opens a URI with the market scheme.
        assertEquals("market", shadowOf(act).getNextStartedActivity().getData().getScheme());
    }

    @Test
    public void rateIconHiddenWhenHomeScreenHidesRating() throws Exception {
        // The device goes offline before the start; the home screen is then expected to set the
        // static MainPresenter.rateHidden flag and hide the rate icon.
        setOnline(false);
        startNow();
        assertTrue(MainPresenter.rateHidden);
        assertEquals(View.GONE, v(R.id.iv_rate_home).getVisibility());
    }

    @Test
    public void giftIconStaysHiddenWithoutAdAndOpensNetworkSettingsOffline() throws Exception {
        startNow();
        View gift = v(R.id.iv_gift_home);
        // The icon is gone with no ad loaded. performClick still runs on a gone view, and while
        // online that click leaves the icon gone.
        assertEquals(View.GONE, gift.getVisibility());
        click(gift);
        assertEquals(View.GONE, gift.getVisibility());
        // Offline, the same click opens Wi-Fi settings with request code 110.
        setOnline(false);
        click(gift);
        assertEquals(110, nextForResult(Settings.ACTION_WIFI_SETTINGS).requestCode);
    }

    @Test
    public void autoStartWarningIconFollowsDrawerEventsAndRetryDialog() throws Exception {
        startNow();
        View icon = v(R.id.iv_warning_auto_start_manager);
        // The looper is idled after each post so a subscriber delivered on the main thread has run
        // before the visibility is read.
        EventBus.getDefault().post(new AutoStartEvent(AutoStartAction.SHOW_ICON_WARNING));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, icon.getVisibility());
        EventBus.getDefault().post(new AutoStartEvent(AutoStartAction.HIDE_ICON_WARNING));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, icon.getVisibility());
        // Made visible by hand so the test can show that the retry dialog's positive answer hides
        // it.
        icon.setVisibility(View.VISIBLE);
        click(v(R.id.tv_retry_auto_start_manager));
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, icon.getVisibility());
    }

    @Test
    public void switchingPlaceScrollsNowTabToTop() throws Exception {
        save("Beta", 40);
        startNow();
        NestedScrollView scroll = (NestedScrollView) v(R.id.scrollWeather);
        // Scrolls 300 px down so the place switch has a nonzero offset to reset.
        scroll.scrollTo(0, 300);
        assertTrue(scroll.getScrollY() > 0);
        // scrolled: no pull-to-refresh, and a layout pass that changes nothing asks for no other
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) v(R.id.swipe_refresh_layout);
        scroll.getViewTreeObserver().dispatchOnGlobalLayout();
        assertFalse(swipe.isEnabled());
        // Completing a layout clears pending requests, so isLayoutRequested after the second
        // global-layout pass shows that this pass asked for none.
        swipe.layout(swipe.getLeft(), swipe.getTop(), swipe.getRight(), swipe.getBottom());
        scroll.getViewTreeObserver().dispatchOnGlobalLayout();
        assertFalse(swipe.isLayoutRequested());
        RecyclerView drawer = act.findViewById(R.id.rv_address);
        // Row 1 of the drawer's place list is Beta. Its 50 °F shows as 10, and the scroll must
        // then be back at 0.
        click(drawer.findViewHolderForAdapterPosition(1).itemView);
        waitFor(() -> text(R.id.tvTemperature).equals("10"));
        assertEquals(0, scroll.getScrollY());
    }

    /**
     * Collects the throwables EventBus reports through SubscriberExceptionEvent when a subscriber
     * method throws.
     */
    public static class Errors extends ArrayList<Throwable> {
        @Subscribe public void on(SubscriberExceptionEvent e) { add(e.throwable); }
    }

    @Test
    public void viewMadeAgainAfterADetachIsBoundAndAnEventMeanwhileIsSafe() throws Exception {
        startNow();
        Errors errors = new Errors();
        EventBus.getDefault().register(errors);
        // Detaching destroys the fragment's view while the fragment lives on. The event posted
        // meanwhile must not make any subscriber throw, and attaching builds a new view.
        act.getSupportFragmentManager().beginTransaction().detach(now).commitNow();
        EventBus.getDefault().post(new AutoStartEvent(AutoStartAction.SHOW_ICON_WARNING));
        act.getSupportFragmentManager().beginTransaction().attach(now).commitNow();
        EventBus.getDefault().unregister(errors);
        // List.of() equals an empty ArrayList, so any recorded throwable fails the test.
        assertEquals(List.of(), errors);
        EventBus.getDefault().post(new AutoStartEvent(AutoStartAction.SHOW_ICON_WARNING));
        // The event posted after reattaching must reach the new view's warning icon.
        assertEquals(View.VISIBLE, v(R.id.iv_warning_auto_start_manager).getVisibility());
    }

    @Test
    public void giftAdAnsweringAfterTheScreenClosedIsSafe() throws Exception {
        startNow();
        // The click is made without idling. The activity is then destroyed and controller cleared
        // so tearDown skips it. Idling afterwards runs any work the click posted, and the test
        // passes only if none of it throws.
        v(R.id.iv_gift_home).performClick();
        controller.pause().stop().destroy();
        controller = null;
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void hourPageKeepsItsPlacesZoneWhenTheHomePlaceChanges() throws Exception {
        // Beta is served in the America/Los_Angeles zone while Alpha stays in UTC.
        serve(folder.getRoot(), place("Alpha", 10, "UTC", 68, true), place("Beta", 40, "America/Los_Angeles", 50, true));
        save("Beta", 40);
        startNow();
        click(dayLabel(0));
        // Alpha is the first place, so the page opened is Alpha's hour page; a row view is kept
        // from it.
        waitFor(() -> hourPage() != null && hourPage().getView() != null && count(hourPage().getView().findViewById(R.id.rvHour)) == 3);
        View row = ((RecyclerView) hourPage().getView().findViewById(R.id.rvHour)).findViewHolderForAdapterPosition(0).itemView;
        click(((RecyclerView) act.findViewById(R.id.rv_address)).findViewHolderForAdapterPosition(1).itemView);
        // Home switches to Beta (shown as 10) while the page stays open. The kept row's detail
        // dialog must still give Alpha's first hour as 10:00 UTC.
        waitFor(() -> text(R.id.tvTemperature).equals("10"));
        click(row.findViewById(R.id.ll_detail_weather_item));
        assertEquals("10:00", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvTimeHour)).getText().toString());
    }
}
