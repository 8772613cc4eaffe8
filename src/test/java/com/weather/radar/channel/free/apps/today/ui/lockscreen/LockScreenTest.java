/*
 * Runs the weather lock screen under Robolectric. App start creates a registrar service whose
 * receiver hears screen-off and screen-on broadcasts, which pass through audio focus listeners. A
 * focus loss starts LockScreenService, which adds an overlay to the window manager and fills it
 * from a local server holding one Paris forecast. setUp writes that forecast, stores Paris as a
 * place, enables the lock screen and subscribes to settings events; tearDown undoes the
 * subscription, the server and the property. Tests find the overlay through lockView, drive it
 * with synthetic touches and clicks, and read results from Robolectric shadows.
 */
package com.weather.radar.channel.free.apps.today.ui.lockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.ValueAnimator;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;
import com.maryuvarova.weathersdk.WeatherSdk;
import com.maryuvarova.weathersdk.events.AutoStartAction;
import com.maryuvarova.weathersdk.models.Address;
import com.maryuvarova.weathersdk.network.WeatherApi;
import com.weather.radar.channel.free.apps.today.BaseApplication;
import com.weather.radar.channel.free.apps.today.R;
import com.weather.radar.channel.free.apps.today.models.eventbus.EventSettings;
import com.weather.radar.channel.free.apps.today.models.eventbus.MessageEventSettings;
import com.weather.radar.channel.free.apps.today.prefs.AppPreferences;
import com.weather.radar.channel.free.apps.today.receivers.LockScreenReceiver;
import com.weather.radar.channel.free.apps.today.services.LockScreenService;
import com.weather.radar.channel.free.apps.today.services.RegisterLockScreenService;
import com.weather.radar.channel.free.apps.today.ui.customviews.UnlockBar;
import com.weather.radar.channel.free.apps.today.ui.home.main.MainActivity;
import com.weather.radar.channel.free.apps.today.util.WeatherFormatter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;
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
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;
import weatherserver.WeatherServer;

/** The weather lock screen: armed while the lock screen is on, shown on screen off/on, unlocked, and its actions. */
@RunWith(RobolectricTestRunner.class)
public class LockScreenTest {
    /**
     * Single quotes keep the JSON readable and are swapped for double quotes. Times are in seconds
     * with timezone UTC and offset 0; the two hourly and two daily entries are what the overlay's
     * lists count, and the rain icons are what a later test swaps out.
     */
    private static final String PARIS = ("{'latitude':48.85,'longitude':2.35,'timezone':'UTC','offset':0,"
            + "'currently':{'time':1717400000,'summary':'light rain','icon':'rain','temperature':50,'apparentTemperature':48,'dewPoint':41,"
            + "'humidity':0.81,'pressure':1009,'windSpeed':12,'windBearing':90,'cloudCover':0.37,'uvIndex':3,'precipIntensity':0.1,"
            + "'precipProbability':0.6,'precipType':'rain'},"
            + "'hourly':{'data':[{'time':1717400000,'icon':'rain','temperature':50},{'time':1717403600,'icon':'rain','temperature':52}]},"
            + "'daily':{'data':[{'time':1717372800,'icon':'rain','temperatureMax':59,'temperatureMin':41,'sunriseTime':1717386000,"
            + "'sunsetTime':1717443600,'moonPhase':0.5},{'time':1717459200,'icon':'clear-day','temperatureMax':68,'temperatureMin':50}]}}").replace('\'', '"');

    @Rule public TemporaryFolder folder = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Settings the app reads; tests switch the lock screen on and off through it.
     */
    private final AppPreferences prefs = AppPreferences.getInstance();
    /**
     * Its shadow records focus requests, which is how screenOffOn reaches the listeners of the
     * screen events.
     */
    private final AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
    /**
     * Filled by onSettings while this instance is registered with the default EventBus.
     */
    private final List<MessageEventSettings> settingsEvents = new ArrayList<>();
    private WeatherServer server;
    private Address paris;
    /**
     * Listener of the focus request made for screen-on; each test starts with a fresh instance, so
     * it is null until the first screenOffOn, which lets showLockScreen arm only once per test.
     */
    private AudioManager.OnAudioFocusChangeListener screenOnListener;

    @Before
    public void setUp() throws Exception {
        // The forecast file is in place before the server starts over the folder.
        Files.write(folder.newFile("paris.json").toPath(), PARIS.getBytes(StandardCharsets.UTF_8));
        server = WeatherServer.start(folder.getRoot(), 0);
        System.setProperty("weather.server", server.getUrl());
        // Overlay permission is granted unless a test revokes it.
        ShadowSettings.setCanDrawOverlays(true);
        // Animations end at once (the developer option), so the background's 20 s zoom does not run the clock on.
        ReflectionHelpers.callStaticMethod(ValueAnimator.class, "setDurationScale", ReflectionHelpers.ClassParameter.from(float.class, 0f));
        paris = new Address();
        paris.setAddressName("Paris");
        paris.setLatitude(48.85);
        paris.setLongitude(2.35);
        // Paris is stored as a place so the lock screen has one to show; its id is used later to
        // save and announce weather.
        WeatherSdk.store(app).addAddress(paris);
        prefs.setLockScreenEnabled(true);
        // Registered so that settings events reach onSettings; tearDown unregisters, because the
        // default EventBus outlives each test instance.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        server.stop();
        System.clearProperty("weather.server");
    }

    @Subscribe
    public void onSettings(MessageEventSettings event) {
        settingsEvents.add(event);
    }

    // ---- the app's paths ----

    /** The app's start (BaseApplication.onCreate) with the lock screen on starts the registrar. */
    private ServiceController<RegisterLockScreenService> arm() {
        // Cleared first so that started finds only the services this onCreate starts.
        shadowOf(app).clearStartedServices();
        ((BaseApplication) app).onCreate();
        // The registrar is built from the very intent the app started and is then created; the
        // returned controller lets a test destroy it.
        return Robolectric.buildService(RegisterLockScreenService.class, started(RegisterLockScreenService.class)).create();
    }

    /** Screen off, then on: the focus listener of the first event loses focus to the second, which starts the service. */
    private ServiceController<LockScreenService> screenOffOn() {
        shadowOf(app).clearStartedServices();
        // Broadcasts go to the receiver the registrar registered; idling delivers them.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();
        // The listener of the screen-off focus request, captured before screen-on makes a new
        // request.
        AudioManager.OnAudioFocusChangeListener first = shadowOf(audio).getLastAudioFocusRequest().listener;
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        idle();
        screenOnListener = shadowOf(audio).getLastAudioFocusRequest().listener;
        // The loss is delivered by hand, and the started-service queue is read only afterwards.
        first.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        Intent intent = started(LockScreenService.class);
        // Null when no LockScreenService was started; otherwise the service is created and given
        // one start command with flags 0 and start id 1.
        return intent == null ? null : Robolectric.buildService(LockScreenService.class, intent).create().startCommand(0, 1);
    }

    private ServiceController<LockScreenService> showLockScreen() {
        // Arms only on a test's first show; later shows reuse the receiver that arm registered.
        if (screenOnListener == null) arm();
        ServiceController<LockScreenService> lock = screenOffOn();
        // Loaded means the overlay is on the window manager and its preparing-data panel is gone.
        waitFor(() -> lockView() != null && lockView().findViewById(R.id.ll_preparing_data).getVisibility() == View.GONE);
        return lock;
    }

    // ---- host helpers ----

    private static void idle() {
        // Runs main-looper tasks due now without moving the looper's clock; idleFor is used where
        // delayed work must come due.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(BooleanSupplier condition) {
        // Polls for up to ten seconds of wall time, idling the main looper before each 50 ms sleep
        // so that results posted from worker threads get handled.
        for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean(); ) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // An interrupt fails the test rather than being swallowed.
                throw new AssertionError(e);
            }
        }
    }

    private Intent started(Class<?> type) {
        // Drains started-service intents until one names the class; intents passed over are
        // consumed, so a later call will not see them. Returns null when none matches.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            if (type.getName().equals(intent.getComponent().getClassName())) return intent;
        }
        return null;
    }

    private boolean stopped(Class<?> type) {
        // Walks the stopped-service queue the same way, draining it.
        for (Intent intent; (intent = shadowOf(app).getNextStoppedService()) != null; ) {
            if (type.getName().equals(intent.getComponent().getClassName())) return true;
        }
        return false;
    }

    private View lockView() {
        // Looks for the overlay among the views the window manager shadow holds; returns null once
        // the overlay is removed, which assertClosed relies on.
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
            if (view.getId() == R.id.view_main_lock_screen) return view;
        }
        return null;
    }

    private String text(int id) {
        return ((TextView) lockView().findViewById(id)).getText().toString();
    }

    private boolean lockReceiverFor(String action) {
        // True when a LockScreenReceiver is registered for this action.
        for (BroadcastReceiver receiver : shadowOf(app).getReceiversForIntent(new Intent(action))) {
            if (receiver instanceof LockScreenReceiver) return true;
        }
        return false;
    }

    private static void touch(View view, int action, float x, float y) {
        // Uses down time 0 and meta state 0; the event is recycled after dispatch.
        MotionEvent event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private static void drag(View view, float fromX, float toX) {
        // Moves along the vertical middle: one down, ten evenly spaced moves, one up. From 10 to
        // 210, each move advances 20 px.
        float y = view.getHeight() / 2f;
        touch(view, MotionEvent.ACTION_DOWN, fromX, y);
        for (int i = 1; i <= 10; i++) touch(view, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 10, y);
        touch(view, MotionEvent.ACTION_UP, toX, y);
        // The host draws no frames: run the scroll step of each frame of the release animation.
        for (int i = 0; i < 50; i++) {
            // Fifty 20 ms steps give the release animation one second of looper time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            view.computeScroll();
        }
    }

    private void assertClosed(ServiceController<LockScreenService> lock) {
        // Closed means the overlay view is off the window manager and the service stopped itself.
        assertNull(lockView());
        assertTrue(shadowOf(lock.get()).isStoppedBySelf());
    }

    // ---- the jobs ----

    @Test
    public void appStartArmsTheReceiverForScreenOnAndOffUntilTheRegistrarStops() {
        // Creating the registrar registers the receiver for both screen actions, and destroying it
        // unregisters the receiver.
        ServiceController<RegisterLockScreenService> registrar = arm();
        assertTrue(lockReceiverFor(Intent.ACTION_SCREEN_OFF));
        assertTrue(lockReceiverFor(Intent.ACTION_SCREEN_ON));
        registrar.destroy();
        assertFalse(lockReceiverFor(Intent.ACTION_SCREEN_OFF));

        // With the lock screen off, app start starts no registrar.
        prefs.setLockScreenEnabled(false);
        shadowOf(app).clearStartedServices();
        ((BaseApplication) app).onCreate();
        assertNull(started(RegisterLockScreenService.class));
    }

    @Test
    public void screenOffAndOnShowsTheFirstPlacesWeatherOverTheScreen() {
        ServiceController<LockScreenService> lock = showLockScreen();
        // The service must run in the foreground with a notification.
        assertNotNull(shadowOf(lock.get()).getLastForegroundNotification());
        assertNotNull(((ImageView) lockView().findViewById(R.id.iv_bg_lock_screen)).getDrawable());
        // page 0
        assertEquals("Paris", text(R.id.tv_address_lock));
        // The expected numbers are the forecast converted: (50 − 32) × 5 / 9 = 10 for now, 59
        // gives 15 and 41 gives 5; the wind check expects 12 × 1.609 ≈ 19.3 km/h.
        assertEquals("10", text(R.id.tv_temperature_lock));
        assertEquals("c", text(R.id.tv_type_temperate_lock));
        assertEquals("15", text(R.id.tv_temperature_max_lock));
        assertEquals("5", text(R.id.tv_temperature_min_lock));
        assertEquals("Light rain", text(R.id.tv_summary_lock));
        assertEquals("19.3 km/h", text(R.id.tv_wind_speed));
        // The clock shows the host's current time, so only its format is checked.
        assertTrue(text(R.id.tv_time_hour_lock).matches("\\d\\d:\\d\\d"));
        assertEquals(2, ((RecyclerView) lockView().findViewById(R.id.rv_hour_weather)).getAdapter().getItemCount());
        assertNotNull(lockView().findViewById(R.id.iv_unlock));
        // page 1
        assertEquals("Paris", text(R.id.tv_name_lock));
        // Humidity 0.81 shows as 81 %, dew point 41 as 5°C, and moon phase 0.5 as Full Moon.
        assertEquals("81 %", text(R.id.tvHumidity));
        assertEquals("1009 mbar", text(R.id.tvPressure));
        assertEquals("5°C", text(R.id.tvDewPoint));
        assertEquals("3 (Moderate)", text(R.id.tv_uv_index));
        assertEquals("Full Moon", text(R.id.tv_moon_phases));
        // With offset 0, sunrise is 13200 s and sunset 70800 s after the day's start of
        // 1717372800, which gives 03:40 and 19:40.
        assertEquals("03:40", text(R.id.tvSunrise));
        assertEquals("19:40", text(R.id.tvSunset));
        assertEquals("(Rain) 60%", text(R.id.tv_chance_of_rain));
        RecyclerView days = lockView().findViewById(R.id.rv_day_lock_details);
        assertEquals(2, days.getAdapter().getItemCount());
        // The first day's start, 1717372800 s, is 19877 whole days after the epoch, which fell on
        // a Thursday; 19877 mod 7 = 4, so four days on from Thursday gives Monday.
        assertEquals("Monday", ((TextView) days.getChildAt(0).findViewById(R.id.tvDayItem)).getText().toString());
        assertEquals(2, ((RecyclerView) lockView().findViewById(R.id.rv_hour_lock_details)).getAdapter().getItemCount());
    }

    @Test
    public void swipingOrSlidingTheUnlockBarRemovesTheOverlay() {
        ServiceController<LockScreenService> lock = showLockScreen();
        // The service's listener is taken before unlocking, and the same listener must be
        // abandoned afterwards.
        AudioManager.OnAudioFocusChangeListener focus = shadowOf(audio).getLastAudioFocusRequest().listener;
        View swipe = lockView();
        // A swipe across nearly the whole overlay width.
        drag(swipe, 20, swipe.getWidth() - 20);
        assertClosed(lock);
        assertSame(focus, shadowOf(audio).getLastAbandonedAudioFocusListener());

        // A second show in the same test skips arming.
        lock = showLockScreen();
        UnlockBar bar = lockView().findViewById(R.id.iv_unlock);
        drag(bar, 10, bar.getWidth());
        assertClosed(lock);
    }

    @Test
    public void lockSettingsDoneTurnsTheLockScreenOff() {
        ServiceController<LockScreenService> lock = showLockScreen();
        // Opens the settings dialog, turns the lock toggle off and confirms with Done.
        lockView().findViewById(R.id.iv_setting_lock).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ToggleButton lockToggle = dialog.findViewById(R.id.tg_lock_screen_menu);
        assertTrue(lockToggle.isChecked());
        lockToggle.performClick();
        dialog.findViewById(R.id.tvDoneLock).performClick();
        idle();

        // Done with the lock off must clear the preference, stop the registrar, post
        // LOCK_SCREEN_ENABLE, broadcast the unlock action and close the overlay.
        assertFalse(prefs.isLockScreenEnabled());
        assertTrue(stopped(RegisterLockScreenService.class));
        assertEquals(EventSettings.LOCK_SCREEN_ENABLE, settingsEvents.get(0).event);
        assertTrue(shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(i -> "com.weather.radar.channel.free.apps.today.weather.unlock".equals(i.getAction())));
        assertClosed(lock);
    }

    // ---- rules and error paths ----

    @Test
    public void theUnlockBarUnlocksOnlyWhenReleasedNearItsEnd() {
        ServiceController<LockScreenService> lock = showLockScreen();
        UnlockBar bar = lockView().findViewById(R.id.iv_unlock);
        // Neither a drag that starts at the middle and is released at the end nor one from near
        // the start released at 70 % of the width unlocks.
        drag(bar, bar.getWidth() / 2f, bar.getWidth());
        drag(bar, 10, bar.getWidth() * 0.7f);
        assertNotNull(lockView());
        assertFalse(shadowOf(lock.get()).isStoppedBySelf());
    }

    @Test
    public void anIncomingCallClosesTheLockScreenButOtherFocusLossesDoNot() throws Exception {
        ServiceController<LockScreenService> lock = showLockScreen();
        AudioManager.OnAudioFocusChangeListener service = shadowOf(audio).getLastAudioFocusRequest().listener;
        // Ducking and transient losses with no ringing leave the service running after 300 ms.
        service.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
        service.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        Thread.sleep(300);
        idle();
        assertFalse(shadowOf(lock.get()).isStoppedBySelf());

        // Ringtone mode makes the next transient losses count as an incoming call; each listener
        // receives one, and the service must stop itself and its stop must be recorded.
        audio.setMode(AudioManager.MODE_RINGTONE);
        service.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        screenOnListener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        waitFor(() -> shadowOf(lock.get()).isStoppedBySelf());
        waitFor(() -> stopped(LockScreenService.class));
    }

    @Test
    public void aPassingFocusLossLeavesNoThreadBehind() throws Exception {
        showLockScreen();
        // Counted after the show, so only threads created by the focus losses below can raise the
        // number.
        long before = waitingPoolThreads();
        for (int i = 0; i < 3; i++) screenOnListener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        // A second of real time for any delayed task those losses scheduled.
        Thread.sleep(1000);
        assertTrue(waitingPoolThreads() <= before);
    }

    private static long waitingPoolThreads() {
        // Executors' default threads are named pool-N-thread-M, and a thread waiting inside
        // ScheduledThreadPoolExecutor's DelayedWorkQueue has that class on its stack.
        return Thread.getAllStackTraces().entrySet().stream().filter(t -> t.getKey().getName().startsWith("pool-")
                && Arrays.stream(t.getValue()).anyMatch(f -> f.getClassName().endsWith("DelayedWorkQueue"))).count();
    }

    @Test
    public void withoutOverlayPermissionTheFirstShowAsksForItAndTheNextTurnsTheLockScreenOff() {
        // Without the permission, the first show opens the overlay-permission settings screen,
        // adds no view and stops itself, yet keeps the lock screen enabled.
        ShadowSettings.setCanDrawOverlays(false);
        arm();
        ServiceController<LockScreenService> lock = screenOffOn();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(app).getNextStartedActivity().getAction());
        assertNull(lockView());
        assertTrue(shadowOf(lock.get()).isStoppedBySelf());
        assertTrue(prefs.isLockScreenEnabled());

        // The registrar is listed among the running services; the second show then opens nothing,
        // turns the preference off and stops the registrar.
        ActivityManager.RunningServiceInfo registrar = new ActivityManager.RunningServiceInfo();
        registrar.service = new ComponentName(app, RegisterLockScreenService.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(registrar));
        screenOffOn();
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(prefs.isLockScreenEnabled());
        assertTrue(stopped(RegisterLockScreenService.class));
    }

    @Test
    public void aTurnedOffLockScreenOrNoNetworkShowsNothing() {
        arm();
        // The lock screen is turned off after arming, so screen-off asks for no audio focus and
        // LockScreenService's stop is recorded.
        prefs.setLockScreenEnabled(false);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();
        assertNull(shadowOf(audio).getLastAudioFocusRequest());
        assertTrue(stopped(LockScreenService.class));

        prefs.setLockScreenEnabled(true);
        // With no active network, the service starts but adds no overlay and stops itself.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ServiceController<LockScreenService> lock = screenOffOn();
        assertNull(lockView());
        assertTrue(shadowOf(lock.get()).isStoppedBySelf());
    }

    @Test
    public void aFailedRefreshStopsTheLockScreenUnlessCachedWeatherIsShownUntilTheWatchdog() throws Exception {
        // Stopping the server first makes the refresh fail with no saved weather, so the service
        // stops itself; it is destroyed before the next show.
        server.stop();
        arm();
        ServiceController<LockScreenService> lock = screenOffOn();
        waitFor(() -> shadowOf(lock.get()).isStoppedBySelf());
        lock.destroy();
        assertNull(lockView());

        // With Paris's forecast saved, the next show fills the overlay at once from it, without
        // waiting for the server.
        WeatherSdk.store(app).saveWeather(paris.getId(), 0, PARIS);
        ServiceController<LockScreenService> cached = screenOffOn();
        assertEquals("10", text(R.id.tv_temperature_lock));
        Thread.sleep(300);
        idle();
        assertFalse(shadowOf(cached.get()).isStoppedBySelf());
        // The service survives 300 ms but has stopped once the main looper clock moves 15 s on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        assertTrue(shadowOf(cached.get()).isStoppedBySelf());
    }

    @Test
    public void aLoadedLockScreenFollowsWeatherChangesOfItsPlaceAndOutlivesTheWatchdog() {
        ServiceController<LockScreenService> lock = showLockScreen();
        ImageView background = lockView().findViewById(R.id.iv_bg_lock_screen);
        // Every "icon":"rain" becomes clear-day, whether current, hourly or daily.
        String clear = PARIS.replace("\"icon\":\"rain\"", "\"icon\":\"clear-day\"");
        WeatherSdk.store(app).saveWeather(paris.getId(), 0, clear);
        // A change announced for another id leaves the rain background; one announced for Paris's
        // id swaps it to the clear-day image.
        WeatherApi.post(AutoStartAction.WEATHER_DATA_CHANGED, paris.getId() + 1);
        assertEquals(WeatherFormatter.getBackgroundResource("rain"), shadowOf(background.getDrawable()).getCreatedFromResId());
        WeatherApi.post(AutoStartAction.WEATHER_DATA_CHANGED, paris.getId());
        assertEquals(WeatherFormatter.getBackgroundResource("clear-day"), shadowOf(background.getDrawable()).getCreatedFromResId());
        // Moving 16 s on, beyond the 15 s that stopped the cached-only screen, leaves this loaded
        // one running.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        assertFalse(shadowOf(lock.get()).isStoppedBySelf());
    }

    @Test
    public void cameraRateAndShareCloseTheOverlayAndOpenTheirScreens() {
        // A share target for plain text is registered so the share action has an app to offer; its
        // package is what the last check expects.
        ResolveInfo twitter = new ResolveInfo();
        twitter.activityInfo = new ActivityInfo();
        twitter.activityInfo.packageName = "com.twitter.android";
        twitter.activityInfo.name = "com.twitter.android.Composer";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), twitter);
        int[] icons = {R.id.iv_camera_lock, R.id.iv_rate_details_lock, R.id.iv_share_details_lock};
        for (int icon : icons) {
            // Each click closes the overlay, so every icon needs a fresh show.
            ServiceController<LockScreenService> lock = showLockScreen();
            lockView().findViewById(icon).performClick();
            assertClosed(lock);
            Intent opened = shadowOf(app).getNextStartedActivity();
            if (icon == R.id.iv_camera_lock) assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
            // Rate opens the market URI of this app's package; share opens an intent that carries
            // the share intent in EXTRA_INTENT.
            if (icon == R.id.iv_rate_details_lock) assertEquals("market://details?id=com.weather.radar.channel.free.apps.today", opened.getDataString());
            if (icon == R.id.iv_share_details_lock) assertEquals("com.twitter.android", ((Intent) opened.getParcelableExtra(Intent.EXTRA_INTENT)).getPackage());
        }
    }

    @Test
    public void lockSettingsSaveTheNotificationChoiceOnlyWhileTheSystemAllowsNotifications() {
        ServiceController<LockScreenService> lock = showLockScreen();
        // Runs with the system allowing notifications and then forbidding them. The toggle must
        // start opposite to the system state, and after it is set and Done is clicked, the
        // ongoing-notification preference reads true both times.
        for (boolean allowed : new boolean[]{true, false}) {
            shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(allowed);
            lockView().findViewById(R.id.iv_setting_lock).performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            ToggleButton notification = dialog.findViewById(R.id.tg_notifi_screen_menu);
            assertEquals(!allowed, notification.isChecked());
            notification.setChecked(allowed);
            dialog.findViewById(R.id.tvDoneLock).performClick();
            idle();
            assertTrue(prefs.isOnGoingNotification());
        }
        // The last round, with notifications forbidden, ends in the enable-notification toast;
        // each Done posts one settings event, and the lock screen stays enabled and showing.
        assertEquals(app.getString(R.string.txt_enable_notification), ShadowToast.getTextOfLatestToast());
        assertEquals(2, settingsEvents.size());
        assertTrue(prefs.isLockScreenEnabled());
        assertNotNull(lockView());
        assertFalse(shadowOf(lock.get()).isStoppedBySelf());
    }
}
