/*
 * Drives the transparent widget providers the way a launcher would, against forecasts that
 * WeatherServer serves over local HTTP from two place files written for each test. setUp starts
 * the server, fixes the unit and date preferences, stores two addresses and loads a forecast for
 * the first one only, so the second shows no weather until it is refreshed. Each test places
 * widgets through place, which binds a new id and sends an update. It then acts through
 * broadcasts, clicks on the views the host shows, or list factories built as the host builds them.
 * It reads results back from those views, started activities, pending jobs or toasts.
 */
package com.weather.radar.channel.free.apps.today.ui.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.app.job.JobScheduler;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.AlarmClock;
import android.support.v4.app.JobIntentService;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import com.maryuvarova.weathersdk.WeatherSdk;
import com.maryuvarova.weathersdk.data.AddressRepository;
import com.maryuvarova.weathersdk.data.listener.ForecastListener;
import com.maryuvarova.weathersdk.data.loader.ForecastLoader;
import com.maryuvarova.weathersdk.events.AutoStartAction;
import com.maryuvarova.weathersdk.events.AutoStartEvent;
import com.maryuvarova.weathersdk.models.Address;
import com.weather.radar.channel.free.apps.today.R;
import com.weather.radar.channel.free.apps.today.prefs.AppPreferences;
import com.weather.radar.channel.free.apps.today.services.NotificationJobsTest;
import com.weather.radar.channel.free.apps.today.services.WidgetService;
import com.weather.radar.channel.free.apps.today.ui.widgets.base.BaseWidgetProvider;
import com.weather.radar.channel.free.apps.today.ui.settings.SettingsActivity;
import com.weather.radar.channel.free.apps.today.ui.widgets.items.WidgetDailyService;
import com.weather.radar.channel.free.apps.today.ui.widgets.items.WidgetHourlyService;
import com.weather.radar.channel.free.apps.today.ui.widgets.transparent.*;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import weatherserver.WeatherServer;

/** The home-screen widgets as the host drives them: update broadcasts, taps on their views, resizes. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetProviderTest.Host.class)
public class WidgetProviderTest {
    /** The host's part Robolectric leaves out: a partial update is merged into the widget on screen. */
    @Implements(AppWidgetManager.class)
    public static class Host extends ShadowAppWidgetManager {
        @Implementation
        protected void partiallyUpdateAppWidget(int appWidgetId, RemoteViews views) {
            // The view currently shown for the id receives only the actions carried by the partial
            // RemoteViews, and everything else stays as drawn; an id with no view gets nothing.
            View shown = getViewFor(appWidgetId);
            if (shown != null) views.reapply(RuntimeEnvironment.getApplication(), shown);
        }
    }

    /**
     * Collects, in order, the action of each AutoStartEvent posted on the default EventBus while
     * registered; only the auto-start test registers it.
     */
    public static class Events {
        final List<AutoStartAction> seen = new ArrayList<>();
        @Subscribe public void on(AutoStartEvent event) { seen.add(event.action); }
    }

    /**
     * Holds this test's place files for the server; JUnit deletes the folder after each test.
     */
    @Rule public TemporaryFolder folder = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();
    private final AppWidgetManager manager = AppWidgetManager.getInstance(app);
    /**
     * The scheduler where the tests look for jobs the providers enqueue; getPendingJob gives null
     * when no job of that id is pending.
     */
    private final JobScheduler jobs = app.getSystemService(JobScheduler.class);
    private WeatherServer server;
    private AddressRepository store;
    private Address oslo, lima;
    /**
     * Ids handed out by place, counting up from 1 in each test instance, so every widget of a test
     * gets its own id.
     */
    private int nextId = 1;
    /**
     * Provider receivers taken off the application in setUp, keyed by class, until place registers
     * each one again at its first widget.
     */
    private final Map<Class<?>, ShadowApplication.Wrapper> providers = new HashMap<>();

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the server take any free port; getUrl then carries the real one into the
        // weather.server property.
        server = WeatherServer.start(writePlaces(), 0);
        System.setProperty("weather.server", server.getUrl());
        // Each full update then inflates the widget's view anew from its RemoteViews instead of
        // reapplying onto the old one, so a provider that switches layouts, as on resize, shows
        // the new layout.
        shadowOf(manager).setAlwaysRecreateViewsDuringUpdate(true);
        // JobIntentService keeps each service's JobScheduler of the first test's application; each test is a new process.
        Field enqueuers = JobIntentService.class.getDeclaredField("sClassWorkEnqueuer");
        enqueuers.setAccessible(true);
        ((Map<?, ?>) enqueuers.get(null)).clear();
        // Robolectric hands an update named for one provider to every provider whose filter matches; a device
        // only to the named one. So a provider takes broadcasts here once a widget of it is placed, and after the others.
        for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
            if (wrapper.broadcastReceiver instanceof BaseWidgetProvider) {
                providers.put(wrapper.broadcastReceiver.getClass(), wrapper);
                app.unregisterReceiver(wrapper.broadcastReceiver);
            }
        }
        // These settings produce the strings the tests compare: Celsius turns 71.6 °F into 22, the
        // 24-hour clock gives a two-digit HH:mm time with an empty AM/PM label, the date uses
        // dd/MM/yyyy, and Kmh turns 10 mph into 16.1 km/h.
        AppPreferences prefs = AppPreferences.getInstance();
        prefs.setFahrenheitTemperature(false);
        prefs.setFormatTime12h(false);
        prefs.setDateFormat("dd/MM/yyyy");
        prefs.setWindSpeedUnit("Kmh");
        store = WeatherSdk.store(app);
        // Coordinates 10 and 20 equal the latitude and longitude of 10.json and 20.json, so the
        // server's nearest-place lookup gives each address its own file, while the widgets show
        // the stored names.
        oslo = add("Oslo", 10);
        lima = add("Lima", 20);
        boolean[] loaded = {false};
        // Only Oslo's forecast is loaded, by its coordinates; Lima stays without weather, which
        // the arrow test sees as -- and the refresh test fills in.
        new ForecastLoader(app, new ForecastListener() {
            public void onSuccess(String message, long addressId) { loaded[0] = true; }
            public void onFailure(String message, long addressId) { }
        }).load(10, 10, oslo.getId());
        // The callback arrives only after the request to the server completes, so setUp waits
        // instead of idling once.
        waitFor(() -> loaded[0]);
    }

    @After
    public void tearDown() {
        // Stopping the server and clearing the property keep a later test from reaching this
        // test's port.
        server.stop();
        System.clearProperty("weather.server");
    }

    /** Two places, in Tokyo's zone, 12 hours and 12 days; hour i is i °C, day i i..10+i °C. Now: 71.6 °F, 10 mph. */
    private File writePlaces() throws Exception {
        // Worked values: hour 5 is 32 + 1.8 × 5 = 41 °F, shown as 5 °C; day 4's maximum is 50 +
        // 1.8 × 4 = 57.2 °F, shown as 14 °C.
        for (int p = 10; p <= 20; p += 10) {
            JSONArray hours = new JSONArray(), days = new JSONArray();
            // With offset +9, hour 0 falls at 05:00 local, the first hourly cell the size test
            // expects.
            long t0 = 1717444800L; // 2024-06-03 20:00 UTC, the 4th in Tokyo
            for (int i = 0; i < 12; i++) {
                hours.put(new JSONObject().put("time", t0 + i * 3600).put("icon", "rain").put("temperature", 32 + 1.8 * i));
                days.put(new JSONObject().put("time", t0 + i * 86400).put("icon", "rain").put("moonPhase", 0.5)
                        .put("temperatureMin", 32 + 1.8 * i).put("temperatureMax", 50 + 1.8 * i));
            }
            JSONObject place = new JSONObject().put("addressName", "P" + p).put("latitude", p).put("longitude", p)
                    .put("timezone", "Asia/Tokyo").put("offset", 9)
                    .put("currently", new JSONObject().put("time", t0).put("icon", "rain").put("summary", "Rain")
                            .put("temperature", 71.6).put("humidity", 0.634).put("windSpeed", 10).put("uvIndex", 5)
                            .put("precipProbability", 0.457).put("precipType", "rain"))
                    .put("hourly", new JSONObject().put("data", hours)).put("daily", new JSONObject().put("data", days));
            // The server reads every .json file in the folder, so both places are served.
            Files.write(new File(folder.getRoot(), p + ".json").toPath(), place.toString().getBytes("UTF-8"));
        }
        return folder.getRoot();
    }

    private Address add(String name, double latLon) {
        Address address = new Address();
        address.setAddressName(name);
        address.setLatitude(latLon);
        address.setLongitude(latLon);
        store.addAddress(address);
        return address;
    }

    private void waitFor(BooleanSupplier condition) {
        // Up to 200 rounds, each advancing the main looper's clock by 100 ms and giving real
        // threads 50 ms. A condition therefore gets about 20 s of looper time and 10 s of wall
        // time before the final assert fails.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try { Thread.sleep(50); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
        assertTrue(condition.getAsBoolean());
    }

    private void idle() {
        // Runs every task due now on the main looper, so broadcasts, clicks and the work they post
        // are done before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int place(Class<?> provider) {
        int id = nextId++;
        // remove returns the wrapper only once, so a provider placed twice in one test is
        // registered only at its first widget and doesn't get each broadcast twice.
        ShadowApplication.Wrapper wrapper = providers.remove(provider);
        if (wrapper != null) app.registerReceiver(wrapper.broadcastReceiver, wrapper.intentFilter);
        // Binding before the update makes the manager list the id under this provider, as a
        // placement on a home screen does; the update then builds the first view.
        shadowOf(manager).bindAppWidgetId(id, new ComponentName(app, provider));
        update(provider, id);
        return id;
    }

    private void update(Class<?> provider, int id) {
        // An explicit update to one provider class for one id, as the host sends on placement and
        // on periodic updates.
        send(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setClass(app, provider)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{id}));
    }

    private void send(Intent intent) {
        app.sendBroadcast(intent);
        idle();
    }

    private View view(int id, int viewId) {
        // The host's view for the widget, built by its last full update and changed by any partial
        // updates after it.
        return shadowOf(manager).getViewFor(id).findViewById(viewId);
    }

    private String text(int id, int viewId) {
        return ((TextView) view(id, viewId)).getText().toString();
    }

    private void click(int id, int viewId) {
        // performClick fires the pending intent the provider attached to this view; the idle then
        // delivers the broadcast or activity start it leads to.
        view(id, viewId).performClick();
        idle();
    }

    private Intent opened() {
        // getNextStartedActivity removes the intent it returns, so successive calls walk through
        // started activities in order, and null means none was started since the last call.
        return shadowOf(app).getNextStartedActivity();
    }

    /** What the host builds for a widget's list: the list service's factory for that widget. */
    private RemoteViewsService.RemoteViewsFactory factory(Class<? extends RemoteViewsService> service, int id) {
        // The widget id travels in the intent as the host puts it there. onCreate runs before any
        // count or view is asked for, in the host's order. Each call builds a new service and
        // factory, so the factory reads the state of that moment.
        Intent intent = new Intent(app, service).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        RemoteViewsService.RemoteViewsFactory factory = Robolectric.buildService(service, intent).create().get().onGetViewFactory(intent);
        factory.onCreate();
        return factory;
    }

    private String cell(RemoteViewsService.RemoteViewsFactory factory, int position, int viewId) {
        // Inflating under a throwaway FrameLayout parent lets the cell's TextView be read like any
        // view.
        View cell = factory.getViewAt(position).apply(app, new FrameLayout(app));
        return ((TextView) cell.findViewById(viewId)).getText().toString();
    }

    /** A tap on a list cell: the host sends the list's pending-intent template. */
    private void tapCell(Class<?> provider, int id, String action) throws Exception {
        // FLAG_NO_CREATE returns only a pending intent the provider already made with request code
        // 0, this provider class and the action with the id appended, for example
        // WIDGET_HOURLY_NEXT1 for widget 1. Without such a template it is null and send fails the
        // test.
        PendingIntent template = PendingIntent.getBroadcast(app, 0,
                new Intent(app, provider).setAction(action + id), PendingIntent.FLAG_NO_CREATE);
        template.send();
        idle();
    }

    @Test
    public void everySizeShowsThePlaceInTheUsersUnits() {
        // Sizes in the order their content grows: every one shows place, date, time, temperatures
        // and background; from index 2 (4x2) the current details; from index 4 (4x3) the hourly
        // and daily lists.
        Class<?>[] sizes = {WidgetTransparentProvider_4x1.class, WidgetTransparentProvider_5x1.class,
                WidgetTransparentProvider_4x2.class, WidgetTransparentProvider_5x2.class,
                WidgetTransparentProvider_4x3.class, WidgetTransparentProvider_4x4.class,
                WidgetTransparentProvider_5x3.class, WidgetTransparentProvider_5x4.class};
        for (int i = 0; i < sizes.length; i++) {
            int id = place(sizes[i]);
            assertEquals("Oslo", text(id, R.id.tv_address_name));
            // The expected text is t0's local day in Tokyo with a weekday prefix, formatted with
            // the dd/MM/yyyy preference.
            assertEquals("Tue, 04/06/2024", text(id, R.id.tv_widget_date));
            // Only the shape is checked: two digits, a colon, two digits, as the 24-hour setting
            // gives.
            assertTrue(text(id, R.id.tv_widget_hour).matches("\\d\\d:\\d\\d"));
            // Current 71.6 °F is 22 °C; day 0 runs from 32 °F to 50 °F, that is 0 to 10 °C.
            assertEquals("22 10 0", text(id, R.id.tv_temp) + " " + text(id, R.id.tv_temp_max) + " " + text(id, R.id.tv_temp_min));
            assertNotNull(((ImageView) view(id, R.id.iv_background_widget)).getDrawable());
            if (i >= 2) {
                // Humidity 0.634 shows as 63% and 10 mph as 16.1 km/h. Only the end of the rain
                // text is compared, with 0.457 expected as 45%.
                assertEquals("63%", text(id, R.id.tv_humidity));
                assertEquals("16.1 km/h", text(id, R.id.tv_wind));
                assertTrue(text(id, R.id.tv_rain_probability).endsWith(") 45%"));
            }
            if (i >= 4) {
                RemoteViewsService.RemoteViewsFactory hours = factory(WidgetHourlyService.class, id);
                // Five of the twelve hours, starting at hour 0: 05:00 local at 0 °C.
                assertEquals(5, hours.getCount());
                assertEquals("05:00 0", cell(hours, 0, R.id.tv_day_item_widget_hourly) + " " + cell(hours, 0, R.id.tv_temp_max_item_widget_hourly));
                // The fifth daily cell is day 4, with a maximum of 10 + 4 = 14 °C.
                assertEquals("14", cell(factory(WidgetDailyService.class, id), 4, R.id.tv_temp_max_item_widget_hourly));
            }
        }
        store.removeAddress(oslo);
        store.removeAddress(lima);
        // With both addresses gone, a newly placed widget is expected to show the not-found label
        // instead of weather.
        int empty = place(WidgetTransparentProvider_4x4.class);
        assertEquals(app.getString(R.string.lbl_location_not_found), text(empty, R.id.tv_location_not_found));
    }

    @Test
    public void arrowsStepThroughThePlacesAndWrapAround() {
        int id = place(WidgetTransparentProvider_5x1.class);
        // Lima has no loaded forecast, so its temperature shows --. A second next wraps from the
        // last of the two places back to Oslo, and previous wraps back to Lima.
        click(id, R.id.iv_next_widget);
        assertEquals("Lima --", text(id, R.id.tv_address_name) + " " + text(id, R.id.tv_temp));
        click(id, R.id.iv_next_widget);
        assertEquals("Oslo", text(id, R.id.tv_address_name));
        click(id, R.id.iv_previous_widget);
        assertEquals("Lima", text(id, R.id.tv_address_name));
    }

    @Test
    public void refreshReloadsThePlaceWithASpinnerMeanwhile() throws Exception {
        int id = place(WidgetTransparentProvider_4x2.class);
        click(id, R.id.iv_next_widget);
        // The refresh applies to the place now shown, Lima.
        click(id, R.id.iv_refresh_widget);
        assertEquals("Lima", text(id, R.id.tv_address_name));
        assertEquals(View.VISIBLE, view(id, R.id.iv_refresh_widget_animation).getVisibility());
        // The refresh only schedules job 11 for WidgetService; the weather stays as it was until
        // the test runs that job's work.
        assertEquals(WidgetService.class.getName(), jobs.getPendingJob(11).getService().getClassName());

        // The job's work, as JobScheduler hands it to the service: on a worker thread, held until the refresh ends.
        Intent work = new Intent().putExtra("WIDGET_REFRESH", "WIDGET_REFRESH").putExtra("ADDRESS_ID", lima.getId());
        Thread worker = NotificationJobsTest.runWork(Robolectric.buildService(WidgetService.class).create().get(), work, false);
        Thread.sleep(300);
        // Still alive after 300 ms: the work is expected not to return before the reload it
        // started has finished.
        assertTrue(worker.isAlive());
        // Lima's file also holds 71.6 °F, so 22 appears once the reload lands.
        waitFor(() -> "22".equals(text(id, R.id.tv_temp)));
        assertEquals(View.GONE, view(id, R.id.iv_refresh_widget_animation).getVisibility());
        assertEquals("63%", text(id, R.id.tv_humidity));
        // The worker has to end by itself once the refresh is done.
        waitFor(() -> !worker.isAlive());
    }

    @Test
    public void fiveDaysOrHoursOrFewerFillTheListsFromTheFirst() {
        int id = place(WidgetTransparentProvider_4x3.class);
        // Three entries for both lists; only the first has values, 50 °F as temperature and
        // maximum, which shows as 10 °C.
        String three = "[{\"time\":1717444800,\"temperature\":50,\"temperatureMax\":50},{\"time\":1717531200},{\"time\":1717617600}]";
        // Written straight into the store for Oslo, replacing the loaded forecast the factories
        // read; the lists must still start at the first entry with fewer than five.
        store.saveWeather(oslo.getId(), 0, "{\"timezone\":\"Asia/Tokyo\",\"hourly\":{\"data\":" + three + "},\"daily\":{\"data\":" + three + "}}");
        assertEquals("10", cell(factory(WidgetDailyService.class, id), 0, R.id.tv_temp_max_item_widget_hourly));
        assertEquals("10", cell(factory(WidgetHourlyService.class, id), 0, R.id.tv_temp_max_item_widget_hourly));
    }

    @Test
    public void staleDataIsReloadedOnUpdateAtMostOncePerTwoMinutes() {
        WidgetStore.clearUpdated(oslo.getId());
        // Back-dates every saved forecast by 31 minutes, so the update that placement sends finds
        // Oslo's data stale and schedules job 11.
        store.getWritableDatabase().execSQL("UPDATE weather SET updated = ?", new Object[]{System.currentTimeMillis() - 31 * 60_000L});
        int id = place(WidgetTransparentProvider_4x1.class);
        assertEquals(WidgetService.class.getName(), jobs.getPendingJob(11).getService().getClassName());
        // With the jobs cancelled, a second update moments later must not schedule the reload
        // again.
        jobs.cancelAll();
        update(WidgetTransparentProvider_4x1.class, id);
        assertNull(jobs.getPendingJob(11));
    }

    @Test
    public void aCellTapShowsTheNextFiveHoursOrDays() throws Exception {
        Class<?> provider = WidgetTransparentProvider_5x4.class;
        int id = place(provider);
        RemoteViewsService.RemoteViewsFactory hours = factory(WidgetHourlyService.class, id), days = factory(WidgetDailyService.class, id);
        // Hourly next moves the hour list by five, so its first cell becomes hour 5 at 5 °C, while
        // the days still start at day 0's maximum of 10.
        tapCell(provider, id, "WIDGET_HOURLY_NEXT");
        // Factories that are kept reload only when onDataSetChanged is called, as the host calls
        // it after a change notice.
        hours.onDataSetChanged();
        days.onDataSetChanged();
        assertEquals("5 10", cell(hours, 0, R.id.tv_temp_max_item_widget_hourly) + " " + cell(days, 0, R.id.tv_temp_max_item_widget_hourly));
        // Daily next moves the days by five, to day 5's maximum of 10 + 5 = 15, and leaves the
        // hours at 5.
        tapCell(provider, id, "WIDGET_DAILY_NEXT");
        hours.onDataSetChanged();
        days.onDataSetChanged();
        assertEquals("5 15", cell(hours, 0, R.id.tv_temp_max_item_widget_hourly) + " " + cell(days, 0, R.id.tv_temp_max_item_widget_hourly));
    }

    @Test
    public void dateAndTimeTapsOpenCalendarAndAlarmWhenEnabledElseTheApp() {
        int id = place(WidgetTransparentProvider_4x1.class);
        // By default both taps open SettingsActivity; the date tap carries the id of the address
        // shown.
        click(id, R.id.tv_widget_date);
        Intent app1 = opened();
        assertEquals(SettingsActivity.class.getName(), app1.getComponent().getClassName());
        assertEquals((long) oslo.getId(), app1.getLongExtra("ADDRESS_ID", 0));
        click(id, R.id.tv_widget_hour);
        assertEquals(SettingsActivity.class.getName(), opened().getComponent().getClassName());

        // With both switches on, the date tap is expected to open an intent whose selector has the
        // calendar category, and the time tap to open the alarm list.
        WidgetPreferences.setOpenCalendarWhenClickDate(app, true);
        WidgetPreferences.setOpenAlarmWhenClickTime(app, true);
        click(id, R.id.tv_widget_date);
        assertTrue(opened().getSelector().hasCategory(Intent.CATEGORY_APP_CALENDAR));
        click(id, R.id.tv_widget_hour);
        assertEquals(AlarmClock.ACTION_SHOW_ALARMS, opened().getAction());
    }

    @Test
    public void bodyGearAndEmptyWidgetTapsOpenTheApp() {
        int id = place(WidgetTransparentProvider_4x2.class);
        click(id, R.id.rl_widget);
        Intent body = opened();
        assertEquals(SettingsActivity.class.getName(), body.getComponent().getClassName());
        assertEquals((long) oslo.getId(), body.getLongExtra("ADDRESS_ID", 0));
        click(id, R.id.iv_widget_setting);
        // The gear tap marks its intent with an OPEN_WIDGET_SETTINGS extra whose value is that
        // same name.
        assertEquals("OPEN_WIDGET_SETTINGS", opened().getStringExtra("OPEN_WIDGET_SETTINGS"));

        WidgetPreferences.setShowSettingOnWidget(app, false);
        // The setting shows only once the widget is updated again.
        update(WidgetTransparentProvider_4x2.class, id);
        assertEquals(View.GONE, view(id, R.id.iv_widget_setting).getVisibility());

        store.removeAddress(oslo);
        store.removeAddress(lima);
        // Without addresses, the body tap is expected to carry the widget id instead of an address
        // id.
        update(WidgetTransparentProvider_4x2.class, id);
        click(id, R.id.rl_widget);
        assertEquals(id, opened().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
    }

    @Test
    public void powerSaveModeShowsAWarningWhoseTapExplainsIt() {
        int id = place(WidgetTransparentProvider_4x3.class);
        assertEquals(View.GONE, view(id, R.id.iv_widget_warning).getVisibility());
        // The provider learns of the mode from the broadcast sent next, while the shadow already
        // reports power saving on.
        shadowOf(app.getSystemService(PowerManager.class)).setIsPowerSaveMode(true);
        send(new Intent(PowerManager.ACTION_POWER_SAVE_MODE_CHANGED));
        assertEquals(View.VISIBLE, view(id, R.id.iv_widget_warning).getVisibility());
        click(id, R.id.iv_widget_warning);
        assertEquals(app.getString(R.string.msg_power_save_mode_is_active), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Only the maximum height is put in the options; the other option keys stay absent.
     */
    private void resize(Class<?> provider, int id, int maxHeight) {
        Bundle options = new Bundle();
        options.putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, maxHeight);
        send(new Intent(AppWidgetManager.ACTION_APPWIDGET_OPTIONS_CHANGED).setClass(app, provider)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id).putExtra(AppWidgetManager.EXTRA_APPWIDGET_OPTIONS, options));
    }

    @Test
    public void resizeChoosesTheLayoutByHeight() {
        int id = place(WidgetTransparentProvider_4x1.class);
        float sp = app.getResources().getDisplayMetrics().scaledDensity;
        // Pairs of height in dp and expected address text size in sp: 60 gives 14, 125 gives 17,
        // 100 gives 16. Going down after 125 shows the layout follows each new height rather than
        // only growing.
        int[][] heightToNameSize = {{60, 14}, {125, 17}, {100, 16}};
        for (int[] step : heightToNameSize) {
            resize(WidgetTransparentProvider_4x1.class, id, step[0]);
            // getTextSize is in pixels, sp × scaledDensity, compared within 0.1 px.
            assertEquals(step[1] * sp, ((TextView) view(id, R.id.tv_address_name)).getTextSize(), 0.1);
        }
        // The last resize reached the full height of its row count: the lists take their large cells.
        int lists = place(WidgetTransparentProvider_4x3.class);
        assertEquals(R.layout.widget_hourly_item_s8, factory(WidgetHourlyService.class, lists).getViewAt(0).getLayoutId());
    }

    @Test
    public void clockTickRedrawsWidgetsAndTheOngoingNotification() {
        int id = place(WidgetTransparentProvider_4x1.class);
        // With the 24-hour clock the AM/PM label is empty.
        assertEquals("", text(id, R.id.tv_time_type));
        AppPreferences.getInstance().setFormatTime12h(true);
        AppPreferences.getInstance().setOnGoingNotification(true);
        // Cancelling first shows that job 226 is scheduled by the tick itself.
        jobs.cancelAll();
        send(new Intent(Intent.ACTION_TIME_TICK));
        assertTrue(text(id, R.id.tv_time_type).matches("AM|PM"));
        assertNotNull(jobs.getPendingJob(226));
    }

    @Test
    public void placingOrRemovingAWidgetAsksForTheAutoStartCheckWhereTheDeviceHasOne() {
        Events events = new Events();
        EventBus.getDefault().register(events);
        try {
            place(WidgetTransparentProvider_4x1.class);
            Intent enabled = new Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED).setClass(app, WidgetTransparentProvider_4x1.class);
            // No event is expected while the device has no auto-start management activity.
            send(enabled);
            assertTrue(events.seen.isEmpty());
            // Adding the activity to the package manager makes the device look as if it has an
            // auto-start manager.
            shadowOf(app.getPackageManager()).addActivityIfNotPresent(
                    new ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"));
            send(enabled);
            send(new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED).setClass(app, WidgetTransparentProvider_4x1.class));
            // One CHECK_AUTO_START_MANAGER from the second enable and one from the disable.
            assertEquals(2, events.seen.stream().filter(a -> a == AutoStartAction.CHECK_AUTO_START_MANAGER).count());
        } finally {
            // The default EventBus outlives the test, so the subscriber is removed even when an
            // assertion fails.
            EventBus.getDefault().unregister(events);
        }
    }
}
