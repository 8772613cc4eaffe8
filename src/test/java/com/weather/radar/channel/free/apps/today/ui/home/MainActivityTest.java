/*
 * Robolectric tests for the home screen, MainActivity, run against a local weather server that
 * serves two places. HomeRig's @Before writes the place files and starts the server. It also saves
 * the default network, turns location off and registers Events on the default EventBus; its @After
 * undoes these and destroys a screen that is still alive. Each test sets preferences, permissions,
 * network, location and launch count first, starts the screen with start(), and then moves the
 * paused main looper on with idle() or waitFor(). Dialogs, toasts, started activities and services
 * are then checked through Robolectric shadows. Because the places and some background work run
 * off the main thread, waitFor mixes looper time with real sleeps.
 */
package com.weather.radar.channel.free.apps.today.ui.home;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.job.JobScheduler;
import android.content.*;
import android.content.pm.PackageManager;
import android.location.*;
import android.net.*;
import android.os.Looper;
import android.provider.Settings;
import android.support.design.widget.TabLayout;
import android.support.v4.app.*;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.*;
import android.widget.*;
import butterknife.internal.DebouncingOnClickListener;
import com.afollestad.materialdialogs.*;
import com.maryuvarova.weathersdk.WeatherSdk;
import com.maryuvarova.weathersdk.events.*;
import com.maryuvarova.weathersdk.models.Address;
import com.weather.radar.channel.free.apps.today.R;
import com.weather.radar.channel.free.apps.today.models.eventbus.*;
import com.weather.radar.channel.free.apps.today.prefs.AppPreferences;
import com.weather.radar.channel.free.apps.today.services.*;
import com.weather.radar.channel.free.apps.today.ui.customviews.NonSwipeViewPager;
import com.weather.radar.channel.free.apps.today.ui.home.main.MainActivity;
import com.weather.radar.channel.free.apps.today.ui.home.main.adapter.HomePagerAdapter;
import com.weather.radar.channel.free.apps.today.ui.locations.manager.ManagerLocationsActivity;
import com.weather.radar.channel.free.apps.today.ui.widget_guide.AppWidgetSettingActivity;
import com.weather.radar.channel.free.apps.today.util.storage.AdPlacement;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.*;
import java.util.function.BooleanSupplier;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;
import weatherserver.WeatherServer;

/** The home screen: start, splash, location, network, refresh, title, place selection, back and app-wide commands. */
public class MainActivityTest extends HomeRig {
    /** The unit and clock events the app posts. */
    public static class Events extends ArrayList<Object> {
        /**
         * Registered on the default bus in setUpServer, so it collects every settings event the
         * app posts during a test, in order.
         */
        @Subscribe
        public void on(MessageEventSettings event) {
            // Stores the inner event value, so tests compare against EventSettings constants.
            add(event.event);
        }
    }

    /**
     * Launch count 2 is stored before the start, so the rate prompt is expected once the splash is
     * gone.
     */
    @Test
    public void homeScreenShowsSplashTabsDrawerBannerAndThePlace() throws Exception {
        add(context, "Alpha Town", ALPHA);
        launches(2);
        start();
        assertEquals(View.VISIBLE, view(R.id.rl_splash).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.progress_loading).getVisibility());
        TabLayout tabs = view(R.id.tab_layout);
        int[] titles = {R.string.lbl_radar, R.string.now, R.string.hourly, R.string.daily};
        assertEquals(4, tabs.getTabCount());
        for (int i = 0; i < 4; i++) assertEquals(s(titles[i]).trim(), tabs.getTabAt(i).getText().toString());
        NonSwipeViewPager pager = view(R.id.pager);
        // The pager refuses to intercept a touch, so the tabs are changed only by tapping.
        assertFalse(pager.onInterceptTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0)));
        int width = context.getResources().getDisplayMetrics().widthPixels;
        // The drawer gets 80% of the screen width, in integer pixels; a 480 px screen gives 384.
        assertEquals(width * 8 / 10, view(R.id.navigation_drawer).getLayoutParams().width);
        titleBecomes("Alpha Town");
        // The splash is gone once 2.1 s of looper time has passed.
        idle(2100);
        assertEquals(View.GONE, view(R.id.rl_splash).getVisibility());
        assertEquals(View.GONE, view(R.id.progress_loading).getVisibility());
        assertNotNull(((ImageView) view(R.id.ivHome)).getDrawable());
        // The shared bottom banner is attached to this screen's banner container.
        assertEquals(view(R.id.rl_banner_bottom), AdPlacement.BANNER.getParent());
        // the rate prompt after the splash, from the second launch on
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    /**
     * The permission request waits until some looper time has passed, then the flow goes through
     * location settings and ends with the place detected at BETA.
     */
    @Test
    public void startupWaitsForTheAdThenAsksPermissionLocationAndDetects() throws Exception {
        prefs.setSettingCurrentLocation(true);
        prefs.setLockScreenEnabled(true);
        ShadowActivity shadow = start();
        // Nothing is asked at once; the request comes only after 300 ms of idling.
        assertNull(shadow.getLastRequestedPermission());
        idle(300);
        assertEquals(1004, shadow.getLastRequestedPermission().requestCode);
        // The lock-screen preference set above makes the start-up launch this service.
        assertEquals(RegisterLockScreenService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
        grantLocation();
        // The grant is delivered by hand because Robolectric does not answer permission requests
        // itself.
        activity.onRequestPermissionsResult(1004, shadow.getLastRequestedPermission().requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(shows(R.string.title_gps_settings, true));
        press(DialogAction.POSITIVE);
        ShadowActivity.IntentForResult settings = shadow.getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.intent.getAction());
        // The settings screen is opened for a result, so the screen reacts when it returns.
        assertEquals(111, settings.requestCode);
        // Location is turned on before the result comes back, so the return finds a fix at BETA.
        location(true, BETA);
        shadow.receiveResult(settings.intent, Activity.RESULT_OK, null);
        locatedAt("Beta City");
        titleBecomes("Beta City");
    }

    /**
     * Starting offline shows the network dialog. Returning from Wi-Fi settings with the network
     * still off keeps the dialog, and a later reconnect broadcast locates the place and closes it.
     */
    @Test
    public void noNetworkDialogOpensSettingsAndReconnectReloadsTheCurrentPlace() throws Exception {
        prefs.setSettingCurrentLocation(true);
        grantLocation();
        location(true, ALPHA);
        launches(5);
        shadowOf(connectivity()).setActiveNetworkInfo(null);
        ShadowActivity shadow = start();
        idle(300);
        assertTrue(shows(R.string.network_not_found, true));
        press(DialogAction.POSITIVE);
        ShadowActivity.IntentForResult wifi = shadow.getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, wifi.intent.getAction());
        assertEquals(110, wifi.requestCode);
        // A canceled return with no network leaves the dialog up.
        shadow.receiveResult(wifi.intent, Activity.RESULT_CANCELED, null);
        assertNotNull(dialog());
        // network(true) restores the saved default network and broadcasts the change.
        network(true);
        locatedAt("Alpha Town");
        waitFor(() -> dialog() == null);
        // Going offline once the screen is running shows a toast instead of the dialog.
        network(false);
        idle(100);
        assertEquals(s(R.string.network_not_found), toast());
        // offline at the start: the rate prompt stays away for this run
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    /**
     * Both places are fetched at start, both again 15 minutes later, and none after the screen is
     * destroyed.
     */
    @Test
    public void refreshReloadsEveryPlaceEveryQuarterHourAndStopsWithTheScreen() throws Exception {
        Address a = add(context, "Alpha Town", ALPHA), b = add(context, "Beta City", BETA);
        start();
        waitFor(() -> updated(a) > 0 && updated(b) > 0);
        // The baseline is Beta's first update time; both places must pass it after the quarter
        // hour.
        long first = updated(b);
        idle(15 * 60 * 1000);
        waitFor(() -> updated(a) > first && updated(b) > first);
        controller.pause().stop().destroy();
        // The real sleep lets any request already in flight on a background thread finish before
        // the second baseline is taken.
        Thread.sleep(300);
        idle(100);
        long second = Math.max(updated(a), updated(b));
        // 16 minutes is longer than one refresh period, so a timer still running would move the
        // value.
        idle(16 * 60 * 1000);
        Thread.sleep(300);
        idle(100);
        assertEquals(second, Math.max(updated(a), updated(b)));
    }

    /**
     * The splash period is cut short by destroying the screen at once.
     */
    @Test
    public void screenClosedDuringTheSplashLeavesNothingRunning() {
        start();
        controller.pause().stop().destroy();
        idle(16 * 60 * 1000);
        // the library start 2 s after the screen opened did not run
        assertEquals(0, context.getSharedPreferences("lib_prefs", 0).getInt("launch_count", 0));
    }

    @Test
    public void minuteTickPostsTimeClock() {
        start();
        // Start-up may post its own events, so they are dropped before the tick.
        events.clear();
        context.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        idle(10);
        // Exactly one event, so the tick maps to TIME_CLOCK alone.
        assertEquals(List.of(EventSettings.TIME_CLOCK), events);
    }

    /**
     * A providers-changed broadcast, sent while the location dialog is up, closes it and starts
     * detection without going through settings.
     */
    @Test
    public void locationTurnedOnDismissesTheDialogAndLocates() throws Exception {
        prefs.setSettingCurrentLocation(true);
        grantLocation();
        start();
        idle(300);
        assertTrue(shows(R.string.title_gps_settings, true));
        location(true, ALPHA);
        context.sendBroadcast(new Intent(LocationManager.PROVIDERS_CHANGED_ACTION));
        idle(10);
        assertNull(dialog());
        locatedAt("Alpha Town");
    }

    /**
     * Each tap on the location button checks its conditions in order: network, then permission,
     * then location, then detection.
     */
    @Test
    public void myLocationButtonTakesTheNetworkPermissionAndLocationDetours() throws Exception {
        prefs.setSettingCurrentLocation(true);
        // With asking turned off, the start-up shows no location dialog, so each dialog below
        // comes from a tap.
        prefs.setAskEnableLocation(false);
        ShadowActivity shadow = start();
        idle(300);
        View button = view(R.id.ivLocation);
        assertEquals(View.VISIBLE, button.getVisibility());
        network(false);
        click(button);
        assertTrue(shows(R.string.network_not_found, true));
        network(true);
        ShadowActivity.PermissionsRequest before = shadow.getLastRequestedPermission();
        click(button);
        // The request objects are compared by identity: a new one means the tap asked again.
        assertTrue(before != shadow.getLastRequestedPermission());
        grantLocation();
        click(button);
        assertTrue(shows(R.string.title_gps_settings, true));
        // Dismissed by hand because the next tap checks for a fresh dialog.
        dialog().dismiss();
        location(true, BETA);
        click(button);
        // The detecting dialog is matched on its content text, so asTitle is false.
        assertTrue(shows(R.string.alert_detecting_data, false));
        titleBecomes("Beta City");
        assertNull(dialog());
    }

    /**
     * The title opens the places screen for a result. The returned ADDRESS_ID selects that place;
     * when offline the tap only shows a toast and opens nothing.
     */
    @Test
    public void titleOpensThePlacesScreenAndSelectsThePickOnReturn() throws Exception {
        add(context, "Alpha Town", ALPHA);
        Address beta = add(context, "Beta City", BETA);
        grantLocation();
        ShadowActivity shadow = start();
        titleBecomes("Alpha Town");
        click(view(R.id.tvTitle));
        ShadowActivity.IntentForResult places = shadow.getNextStartedActivityForResult();
        assertEquals(ManagerLocationsActivity.class.getName(), places.intent.getComponent().getClassName());
        assertEquals(112, places.requestCode);
        shadow.receiveResult(places.intent, Activity.RESULT_OK, new Intent().putExtra("ADDRESS_ID", beta.getId()));
        // Gives the result handling time to load the picked place.
        idle(500);
        titleBecomes("Beta City");
        network(false);
        click(view(R.id.tvTitle));
        assertEquals(s(R.string.network_not_found), toast());
        // Null means no activity was started by the offline tap.
        assertNull(shadow.getNextStartedActivityForResult());
    }

    /**
     * The second drawer row selects Beta City in both the title and the pager adapter, and the
     * home row brings the first place, Alpha Town, back.
     */
    @Test
    public void placeFromTheDrawerListOrHomeBecomesTheShownPlace() throws Exception {
        add(context, "Alpha Town", ALPHA);
        add(context, "Beta City", BETA);
        start();
        titleBecomes("Alpha Town");
        ViewGroup list = view(R.id.rv_address);
        // Rows are filled in later, so the test waits for both before clicking.
        waitFor(() -> list.getChildCount() == 2);
        list.getChildAt(1).performClick();
        titleBecomes("Beta City");
        HomePagerAdapter pages = (HomePagerAdapter) ((NonSwipeViewPager) view(R.id.pager)).getAdapter();
        assertEquals("Beta City", pages.getAddress().getAddressName());
        // The no-data label stays hidden once the chosen place has weather.
        assertEquals(View.GONE, view(R.id.tv_no_data).getVisibility());
        click(view(R.id.lnl_home));
        idle(500);
        titleBecomes("Alpha Town");
    }

    /**
     * Three extras in the start intent: a place id, a widget-settings flag and an app-settings
     * flag. Widget settings open first, the place is selected, and the drawer opens after a delay.
     */
    @Test
    public void deepLinksSelectThePlaceOpenWidgetSettingsOrTheDrawer() throws Exception {
        add(context, "Alpha Town", ALPHA);
        Address beta = add(context, "Beta City", BETA);
        ShadowActivity shadow = start(new Intent(context, MainActivity.class).putExtra("ADDRESS_ID", beta.getId())
                .putExtra("OPEN_WIDGET_SETTINGS", "1").putExtra("OPEN_APP_SETTINGS", "1"));
        assertEquals(AppWidgetSettingActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        titleBecomes("Beta City");
        idle(200);
        // drawerOpen() idles 600 ms by itself, so this check looks about 800 ms after setup and
        // the next one about 2.6 s after it.
        assertFalse(drawerOpen());
        idle(1200);
        assertTrue(drawerOpen());
    }

    /**
     * Back undoes one step at a time: fragment stack, then open drawer, then a rate prompt on the
     * first run. On later starts it shows the exit dialog, and once never-show-again is ticked the
     * screen finishes at once.
     */
    @Test
    public void backPopsTheStackClosesTheDrawerThenRatesOrAsksToExit() throws Exception {
        launches(1);
        start();
        idle(300);
        // A plain fragment on the back stack gives back something to pop first.
        activity.getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, new Fragment())
                .addToBackStack(null).commit();
        idle(10);
        activity.onBackPressed();
        idle(10);
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
        drawer().openDrawer(GravityCompat.START);
        assertTrue(drawerOpen());
        activity.onBackPressed();
        assertFalse(drawerOpen());
        activity.onBackPressed();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        idle(300);
        // The screen stays while the prompt shows and finishes only after it is dismissed.
        assertFalse(activity.isFinishing());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        idle(200);
        assertTrue(activity.isFinishing());
        // The next start() builds a new activity; the preferences written by the dialogs carry
        // over.
        controller.destroy();
        start();
        idle(300);
        activity.onBackPressed();
        assertTrue(shows(R.string.msg_exit_app, true));
        ((android.widget.CheckBox) dialog().getCustomView().findViewById(R.id.cb_never_show_again)).setChecked(true);
        press(DialogAction.POSITIVE);
        idle(200);
        assertTrue(activity.isFinishing());
        controller.destroy();
        start();
        idle(300);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    /**
     * With the screen started offline, EventBus posts open the drawer, show the dark background,
     * scroll the pager to the first tab, finish the screen, and start the screen again on a fresh
     * task.
     */
    @Test
    public void appWideCommandsReachTheHomeScreen() throws Exception {
        add(context, "Alpha Town", ALPHA);
        shadowOf(connectivity()).setActiveNetworkInfo(null);
        ShadowActivity shadow = start();
        idle(300);
        // offline at the start: HIDE_RATE hides the drawer's rate row
        assertEquals(View.GONE, view(R.id.lnl_rate).getVisibility());
        EventBus.getDefault().post(AutoStartAction.OPEN_NAV_MENU);
        assertTrue(drawerOpen());
        // The preference is set before the post, because the event only makes the screen apply it.
        prefs.setDarkBackgroundEnabled(true);
        EventBus.getDefault().post(AutoStartAction.DARK_BACKGROUND_ENABLE);
        assertEquals(View.VISIBLE, view(R.id.iv_dark_background).getVisibility());
        NonSwipeViewPager pager = view(R.id.pager);
        // Tab 3 is chosen first, so the jump back to 0 is visible.
        pager.setCurrentItem(3);
        EventBus.getDefault().post(new MessageEventSettings(EventSettings.SCROLL_TAB_NOW_TO_TOP));
        assertEquals(0, pager.getCurrentItem());
        EventBus.getDefault().post(AutoStartAction.FINISH_APP);
        assertTrue(activity.isFinishing());
        EventBus.getDefault().post(new AutoStartEvent(AutoStartAction.RECREATE_APP));
        Intent again = shadow.getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), again.getComponent().getClassName());
        // The new start clears the task, so the old screen does not stay under the new one.
        assertTrue((again.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    /**
     * The test passes if nothing throws: the location request is made to fail, and its result
     * arrives after the screen is destroyed.
     */
    @Test
    public void locationFailingAfterTheScreenClosedIsSafe() throws Exception {
        prefs.setSettingCurrentLocation(true);
        grantLocation();
        location(true, ALPHA);
        start();
        // From here on the weather server URL points at an address the test expects to fail.
        System.setProperty("weather.server", "http://127.0.0.1:1");
        // Set by hand because performClick is called directly here, not through click().
        ReflectionHelpers.setStaticField(DebouncingOnClickListener.class, "enabled", true);
        view(R.id.ivLocation).performClick();
        controller.pause().stop().destroy();
        // About 500 ms of both real and looper time, so the failed background request can report
        // back after destroy.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(50);
            idle(50);
        }
    }

    /**
     * Current location is turned on after start, as the places screen would do. A tap on the
     * location button then shows the detecting dialog, and the dialog closes once detection ends.
     */
    @Test
    public void myLocationAfterCurrentLocationWasTurnedOnEndsItsWait() throws Exception {
        grantLocation();
        location(true, BETA);
        start();
        // the places screen's current-location switch turned on
        prefs.setSettingCurrentLocation(true);
        WeatherSdk.store(context).enableCurrentLocation();
        locatedAt("Beta City");
        ReflectionHelpers.setStaticField(DebouncingOnClickListener.class, "enabled", true);
        view(R.id.ivLocation).performClick();
        assertTrue(shows(R.string.alert_detecting_data, false));
        waitFor(() -> dialog() == null);
    }
}

/** The shared rig: a weather server with two small places, the home screen started as the app starts it, and helpers. */
@RunWith(RobolectricTestRunner.class)
abstract class HomeRig {
    /**
     * Latitude and longitude pairs, indexed [0] and [1]; they match the coordinates in the served
     * files.
     */
    static final double[] ALPHA = {51.5, -0.1}, BETA = {40.7, -74.0};
    @Rule public TemporaryFolder folder = new TemporaryFolder();
    final Context context = RuntimeEnvironment.getApplication();
    final AppPreferences prefs = AppPreferences.getInstance();
    /**
     * A new list for each test instance, registered and unregistered around each test.
     */
    final MainActivityTest.Events events = new MainActivityTest.Events();
    WeatherServer server;
    /**
     * Set by start(); null until a test starts the screen, which tearDown checks.
     */
    ActivityController<MainActivity> controller;
    MainActivity activity;
    NetworkInfo online;

    /** A small place file: a few hours and days, moved to today by the server. */
    static String place(String name, double[] at, String icon, int temp) {
        // Hour template filled with a time in seconds and a temperature; the icon is built into
        // the string.
        String hour = "{\"time\":%d,\"summary\":\"S\",\"icon\":\"" + icon + "\",\"temperature\":%d,\"humidity\":0.5,\"pressure\":1010,\"windSpeed\":5}";
        String day = "{\"time\":%d,\"summary\":\"S\",\"icon\":\"" + icon + "\",\"sunriseTime\":%d,\"sunsetTime\":%d,\"temperatureMin\":50,\"temperatureMax\":%d}";
        long t0 = 1717372800L;
        StringBuilder hours = new StringBuilder(), days = new StringBuilder();
        // Four hours 3600 s apart whose temperature climbs by one; Alpha at 61 gives 61, 62, 63
        // and 64.
        for (int i = 0; i < 4; i++) hours.append(i > 0 ? "," : "").append(String.format(hour, t0 + i * 3600, temp + i));
        // Three days 86400 s apart; sunrise is 18000 s (5 h) and sunset 72000 s (20 h) after each
        // day's time, and the high is temp + 9, so 70 for Alpha.
        for (int i = 0; i < 3; i++) days.append(i > 0 ? "," : "").append(String.format(day, t0 + i * 86400, t0 + i * 86400 + 18000, t0 + i * 86400 + 72000, temp + 9));
        return "{\"addressName\":\"" + name + "\",\"country_code\":\"GB\",\"latitude\":" + at[0] + ",\"longitude\":" + at[1]
                + ",\"timezone\":\"UTC\",\"offset\":0,\"shiftToToday\":true,\"currently\":" + String.format(hour, t0, temp)
                + ",\"hourly\":{\"icon\":\"" + icon + "\",\"data\":[" + hours + "]},\"daily\":{\"icon\":\"" + icon + "\",\"data\":[" + days + "]}}";
    }

    @Before
    public void setUpServer() throws Exception {
        Files.write(new File(folder.getRoot(), "a.json").toPath(), place("Alpha Town", ALPHA, "rain", 61).getBytes());
        Files.write(new File(folder.getRoot(), "b.json").toPath(), place("Beta City", BETA, "clear-day", 77).getBytes());
        server = WeatherServer.start(folder.getRoot(), 0);
        System.setProperty("weather.server", server.getUrl());
        online = connectivity().getActiveNetworkInfo();
        // Each test starts with location off and no last fix.
        location(false, null);
        EventBus.getDefault().register(events);
        // JobIntentService keeps the first test application's JobScheduler in a static cache
        ReflectionHelpers.<java.util.Map<?, ?>>getStaticField(JobIntentService.class, "sClassWorkEnqueuer").clear();
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(events);
        // Tests that destroyed the screen themselves are skipped here, so destroy is not run
        // twice.
        if (controller != null && !activity.isDestroyed()) controller.pause().stop().destroy();
        server.stop();
        // Clears the URL, including any override a test set.
        System.clearProperty("weather.server");
    }

    static Address add(Context context, String name, double[] at) {
        Address a = new Address();
        a.setAddressName(name);
        a.setLatitude(at[0]);
        a.setLongitude(at[1]);
        WeatherSdk.store(context).addAddress(a);
        return a;
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 200 rounds, each moving the looper on 50 ms and sleeping 50 ms of real time, so
        // about 10 s of looper time in all.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            idle(50);
            Thread.sleep(50);
        }
        // Fails the test if the condition is still false after the rounds.
        assertTrue(condition.getAsBoolean());
    }

    static void idle(long ms) {
        // Runs every main-looper task that falls due within the time given, moving the looper
        // clock forward.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    ShadowActivity start(Intent intent) {
        // setup() drives the activity through create, start, resume and visible in one call.
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activity = controller.get();
        return shadowOf(activity);
    }

    ShadowActivity start() {
        return start(new Intent(context, MainActivity.class));
    }

    ConnectivityManager connectivity() {
        return context.getSystemService(ConnectivityManager.class);
    }

    void network(boolean on) {
        shadowOf(connectivity()).setActiveNetworkInfo(on ? online : null);
        // The broadcast lets the screen's receivers see the change; changing the shadow alone
        // sends nothing.
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /** Location on or off, with a fresh last fix at the given place. */
    void location(boolean on, double[] at) {
        ShadowLocationManager manager = shadowOf(context.getSystemService(LocationManager.class));
        // The device switch and both providers are set together, so either provider gives the same
        // answer.
        manager.setLocationEnabled(on);
        manager.setProviderEnabled(LocationManager.GPS_PROVIDER, on);
        manager.setProviderEnabled(LocationManager.NETWORK_PROVIDER, on);
        if (at != null) {
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(at[0]);
            fix.setLongitude(at[1]);
            // The fix is stamped with the current time so it counts as recent.
            fix.setTime(System.currentTimeMillis());
            manager.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        }
    }

    void grantLocation() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    static MaterialDialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns null when the latest dialog is not a MaterialDialog or is no longer showing.
        return dialog instanceof MaterialDialog && dialog.isShowing() ? (MaterialDialog) dialog : null;
    }

    static String dialogText() {
        MaterialDialog d = dialog();
        // Joins title and content with "|", using an empty content part when there is no content
        // view, e.g. "Title|Body" or "Title|".
        return d == null ? null : d.getTitleView().getText() + "|" + (d.getContentView() == null ? "" : d.getContentView().getText());
    }

    <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    /** A tap; Butter Knife takes the next tap only after its re-enable post has run. */
    static void click(View view) {
        // Reopens the gate before each tap, since idle(10) may not yet have run the re-enable
        // post.
        ReflectionHelpers.setStaticField(DebouncingOnClickListener.class, "enabled", true);
        view.performClick();
        idle(10);
    }

    /** Lets the drawer's slide finish (Robolectric draws no frames). */
    boolean drawerOpen() {
        // 30 rounds of 20 ms of looper time, 600 ms in all, with computeScroll stepping the slide
        // each time.
        for (int i = 0; i < 30; i++) {
            idle(20);
            drawer().computeScroll();
        }
        return drawer().isDrawerOpen(GravityCompat.START);
    }

    String title() {
        return text(R.id.tvTitle);
    }

    String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    void launches(int count) {
        // commit() writes at once, before the screen reads the count.
        context.getSharedPreferences("lib_prefs", 0).edit().putInt("launch_count", count).commit();
    }

    String s(int res) {
        return context.getString(res);
    }

    void titleBecomes(String name) throws InterruptedException {
        waitFor(() -> name.equals(title()));
    }

    /** The showing dialog's title and text, checked against a string resource. */
    static boolean shows(int res, boolean asTitle) {
        String text = dialogText(), wanted = RuntimeEnvironment.getApplication().getString(res);
        // A title check matches the start of the joined text and a content check matches its end,
        // which fits the "title|content" shape.
        return text != null && (asTitle ? text.startsWith(wanted) : text.endsWith(wanted));
    }

    static void press(DialogAction action) {
        // Throws if no MaterialDialog is showing, since dialog() then returns null.
        dialog().getActionButton(action).performClick();
        idle(10);
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Whether the ongoing notification's work is queued (JobIntentService). */
    boolean ongoingQueued() {
        return context.getSystemService(JobScheduler.class).getAllPendingJobs().stream()
                .anyMatch(job -> job.getService().getClassName().equals(OnGoingNotificationService.class.getName()));
    }

    void drain() {
        while (shadowOf(activity).getNextStartedActivity() != null) ;
    }

    DrawerLayout drawer() {
        return view(R.id.drawer_layout);
    }

    static void locatedAt(String name) throws InterruptedException {
        // Waits for the address manager's current place to carry the given name, which also covers
        // the case where no current place is set yet.
        waitFor(() -> current() != null && name.equals(current().getAddressName()));
    }

    static Address current() {
        return WeatherSdk.getInstance().getAddressManager().getCurrentAddress();
    }

    static long updated(Address address) {
        // Reads the stored copy, because the Address held by a test is not updated when weather
        // arrives.
        Address stored = WeatherSdk.getInstance().getAddressManager().getAddress(address.getId());
        // 0 means no weather yet; otherwise it is the entity's update time, which grows with each
        // refresh.
        return stored.getWeatherEntity() == null ? 0 : stored.getWeatherEntity().getUpdated();
    }
}
