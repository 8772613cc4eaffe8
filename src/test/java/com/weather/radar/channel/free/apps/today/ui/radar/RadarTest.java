/*
 * Tests the radar screen, the radar tab in the home pager and the units sent to the map page, by
 * recording what each WebView loads. setUp writes forecast files for two places, starts a local
 * weather server over them and saves Oslo and then Rome, so Oslo is the first place in every test.
 * The RecordingWebView shadow keeps every loaded URL, including the javascript: calls sent after
 * the page has loaded. pageLoaded fakes the page finishing and empties that record, so later
 * assertions see only new calls. Every activity built through open is kept in a list and torn down
 * after the test.
 */
package com.weather.radar.channel.free.apps.today.ui.radar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import com.maryuvarova.weathersdk.WeatherSdk;
import com.maryuvarova.weathersdk.models.Address;
import com.weather.radar.channel.free.apps.today.R;
import com.weather.radar.channel.free.apps.today.models.eventbus.EventSettings;
import com.weather.radar.channel.free.apps.today.models.eventbus.MessageEventSettings;
import com.weather.radar.channel.free.apps.today.prefs.AppPreferences;
import com.weather.radar.channel.free.apps.today.ui.home.main.MainActivity;
import com.weather.radar.channel.free.apps.today.ui.home.tabRadar.TabRadarFragment;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import weatherserver.WeatherServer;

/** The radar screen, its overlay menu and drawer, the radar tab of the home pager, and the units on the map page. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RadarTest.RecordingWebView.class)
public class RadarTest {
    /** Robolectric's WebView keeps only the last URL; this one keeps each URL and javascript: call in order. */
    @Implements(WebView.class)
    public static class RecordingWebView extends ShadowWebView {
        /**
         * One entry per loadUrl call, in order. It is emptied only by pageLoaded or by a test.
         */
        final List<String> urls = new ArrayList<>();

        @Implementation
        @Override
        protected void loadUrl(String url) {
            urls.add(url);
            // Passing the call on to super keeps getLastLoadedUrl working alongside the full
            // record.
            super.loadUrl(url);
        }
    }

    /**
     * Start of the map page address. The overlay name and its unit parameter follow the prefix;
     * for example, OSLO plus "wind&metricWind=kmh" is the wind layer in km/h over Oslo.
     */
    private static final String PAGE = "http://radar.host.example/en/radar-mobile?";
    private static final String OSLO = PAGE + "lat=59.9&lng=10.7&overlay=";
    private static final String ROME = PAGE + "lat=41.9&lng=12.5&overlay=";

    @Rule public TemporaryFolder folder = new TemporaryFolder();
    private WeatherServer server;
    /**
     * Every activity built by open, so tearDown can pause, stop and destroy each one.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();
    /**
     * Shared preferences singleton; tests read the stored radar type from it and write unit
     * settings to it.
     */
    private final AppPreferences prefs = AppPreferences.getInstance();
    private Address oslo;
    private Address rome;

    @Before
    public void setUp() throws Exception {
        // The forecast files are written into the folder before the server is started over it.
        place("oslo", "Oslo", 59.9, 10.7);
        place("rome", "Rome", 41.9, 12.5);
        server = WeatherServer.start(folder.getRoot(), 0);
        // Publishes the server address under the system property that tearDown clears.
        System.setProperty("weather.server", server.getUrl());
        // Saved in this order, so Oslo is the first place. The home screen, the Now tab and the
        // radar drawer's home entry all use Oslo.
        oslo = save("Oslo", 59.9, 10.7);
        rome = save("Rome", 41.9, 12.5);
    }

    @After
    public void tearDown() {
        // Runs the re-enabling ButterKnife posts after its last click, or its static switch stays off for the next test.
        shadowOf(Looper.getMainLooper()).idle();
        for (ActivityController<?> controller : controllers) controller.pause().stop().destroy();
        server.stop();
        System.clearProperty("weather.server");
    }

    private void place(String file, String name, double lat, double lon) throws Exception {
        // One hourly entry and one daily entry are reused for current, hourly and daily data.
        // Every place gets the same clear weather; only the name and coordinates differ.
        String hour = "{\"time\":1717405200,\"summary\":\"Clear\",\"icon\":\"clear-day\",\"temperature\":60,\"windSpeed\":5,\"pressure\":1013}";
        String day = "{\"time\":1717365600,\"summary\":\"Clear\",\"icon\":\"clear-day\",\"temperatureMax\":65,\"temperatureMin\":50}";
        // Builds the place's forecast JSON with the UTC zone and a zero offset, and writes it as
        // UTF-8 to a file named after the key.
        Files.write(new File(folder.getRoot(), file + ".json").toPath(), ("{\"addressName\":\"" + name + "\",\"country_code\":\"XX\","
                + "\"latitude\":" + lat + ",\"longitude\":" + lon + ",\"timezone\":\"UTC\",\"offset\":0,\"currently\":" + hour
                + ",\"hourly\":{\"data\":[" + hour + "]},\"daily\":{\"data\":[" + day + "]}}").getBytes("UTF-8"));
    }

    private static Address save(String name, double lat, double lon) {
        Address address = new Address();
        address.setAddressName(name);
        address.setLatitude(lat);
        address.setLongitude(lon);
        WeatherSdk.getInstance().getAddressManager().addAddress(address);
        // The same Address object is returned, so tests can read its id after saving.
        return address;
    }

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        controllers.add(controller);
        // setup takes the activity through create, start and resume.
        T activity = controller.setup().get();
        // Even with an always-true condition, await idles the looper eleven times, 550 ms of
        // looper time, because the condition is only checked from the tenth pass on. This lets
        // posted startup work run.
        await(() -> true);
        return activity;
    }

    /** Runs the main looper (clock included) until the condition holds, at most 10 s. */
    private static void await(BooleanSupplier condition) {
        // Each pass advances the looper clock by 50 ms and sleeps 50 ms of real time so background
        // threads can move on. The first ten passes never check the condition, so every call waits
        // at least 550 ms of looper time. 200 passes of 50 ms sleep give the 10 s limit.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (i >= 10 && condition.getAsBoolean()) return;
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // An interruption counts as a failed wait.
                throw new AssertionError(e);
            }
        }
        // One last check after the final pass, failing with the timeout message.
        assertTrue("condition not reached in 10 s", condition.getAsBoolean());
    }

    private static List<String> urls(WebView webView) {
        // Shadow.extract returns the recording shadow because the class-level Config installs it
        // for every WebView.
        return ((RecordingWebView) Shadow.extract(webView)).urls;
    }

    private static String last(WebView webView) {
        return shadowOf(webView).getLastLoadedUrl();
    }

    /** What the WebView does once the map page is there. */
    private static void pageLoaded(WebView webView) {
        // Calls the app's own WebViewClient as a finished page would. After this the screen sends
        // javascript: calls instead of loading a new address, and the record is emptied so only
        // those calls are seen.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, last(webView));
        urls(webView).clear();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static View row(View parent, int listId, int position) {
        // getChildAt counts laid-out rows, so the position works as a list index only while all
        // rows fit in the list.
        return ((RecyclerView) parent.findViewById(listId)).getChildAt(position);
    }

    private MainActivity home() {
        MainActivity main = open(MainActivity.class, new Intent());
        // Waits until the radar tab's map has loaded an address, as a sign that the home screen
        // has finished starting.
        await(() -> last(tabMap(main)) != null);
        return main;
    }

    private static WebView tabMap(MainActivity main) {
        for (android.support.v4.app.Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            // Returns the map from the first attached radar tab fragment, and fails if the pager
            // has not created one.
            if (fragment instanceof TabRadarFragment) return fragment.getView().findViewById(R.id.web_radar_map);
        }
        throw new AssertionError("no radar tab");
    }

    /** The Now tab's radar preview tap: the intent the home screen starts for result. */
    private static ShadowActivity.IntentForResult radarFromNowTab(MainActivity main) {
        main.findViewById(R.id.iv_radar_map).performClick();
        return radarStarted(main);
    }

    /** The radar screen among the home screen's started activities (it asks for the location permission first). */
    private static ShadowActivity.IntentForResult radarStarted(MainActivity main) {
        // Reads the started-for-result intents in order, skipping others such as the permission
        // request, until the radar one is found. Each read removes the intent from the shadow's
        // queue.
        for (ShadowActivity.IntentForResult started; (started = shadowOf(main).getNextStartedActivityForResult()) != null; ) {
            if (new ComponentName(main, RadarActivity.class).equals(started.intent.getComponent())) return started;
        }
        throw new AssertionError("radar screen not started");
    }

    private RadarActivity radar(long addressId) {
        // The ADDRESS_ID extra picks the place the radar screen starts on.
        return open(RadarActivity.class, new Intent().putExtra("ADDRESS_ID", addressId));
    }

    private static void chooseOverlay(RadarActivity radar, String label) {
        radar.findViewById(R.id.tv_radar_type).performClick();
        // Waits until the drop menu has laid out all eight overlay rows.
        await(() -> ((RecyclerView) radar.findViewById(R.id.rv_drop_menu)).getChildCount() == 8);
        RecyclerView menu = radar.findViewById(R.id.rv_drop_menu);
        for (int i = 0; i < menu.getChildCount(); i++) {
            View item = menu.getChildAt(i);
            if (((TextView) item.findViewById(R.id.tv_type_map_radar)).getText().toString().equals(label)) {
                // The click goes to the row's item view; the label is only used to find the right
                // row.
                item.findViewById(R.id.view_type_radar_item).performClick();
                // Lets the click's handlers and posted work run before the caller asserts.
                await(() -> true);
                return;
            }
        }
        throw new AssertionError("no overlay " + label);
    }

    @Test
    public void radarScreenOpensFromTheNowTabOnThatPlaceWithItsPresenter() {
        MainActivity main = home();
        ShadowActivity.IntentForResult start = radarFromNowTab(main);
        // The Now tab starts the radar screen with request code 888, carrying the first place's
        // id.
        assertEquals(888, start.requestCode);
        assertEquals((long) oslo.getId(), start.intent.getLongExtra("ADDRESS_ID", -1));

        RadarActivity radar = open(RadarActivity.class, start.intent);
        WebView map = radar.findViewById(R.id.web_radar_map);
        // The first address uses the stored Wind layer with km/h.
        assertEquals(OSLO + "wind&metricWind=kmh", last(map));
        assertEquals("Oslo", text(radar, R.id.tv_address_radar));
        assertEquals("Wind", text(radar, R.id.tv_radar_type));
        // The presenter answers the arrows: two places, so they show, and next moves to Rome.
        assertEquals(View.VISIBLE, radar.findViewById(R.id.iv_next_address).getVisibility());
        radar.findViewById(R.id.iv_next_address).performClick();
        assertEquals("Rome", text(radar, R.id.tv_address_radar));
        assertEquals(ROME + "wind&metricWind=kmh", last(map));
    }

    @Test
    public void radarScreenOpensFromTheHomeDrawerRowWithTheDrawersPlace() {
        MainActivity main = home();
        // The row is hidden in this build (BuildFlags.RADAR_TAB_ENABLED puts radar in the pager); its handler still runs.
        main.findViewById(R.id.rll_weather_radar).performClick();
        await(() -> true);
        ShadowActivity.IntentForResult start = radarStarted(main);
        // Only the low 16 bits are compared: the request code from the drawer row may carry extra
        // upper bits, and masking with 0xffff leaves just the 888 part.
        assertEquals(888, start.requestCode & 0xffff);
        assertEquals((long) oslo.getId(), start.intent.getLongExtra("ADDRESS_ID", -1));
    }

    @Test
    public void overlayMenuListsTheTypesAndAppliesTheChosenLayer() {
        RadarActivity radar = radar(rome.getId());
        WebView map = radar.findViewById(R.id.web_radar_map);
        chooseOverlay(radar, "Pressure");
        // The choice is stored as the upper-case type name, which a later radar screen reads back.
        assertEquals("PRESSURE", prefs.getRadarType());
        assertEquals("Pressure", text(radar, R.id.tv_radar_type));
        // The drop menu closes once a layer is chosen.
        assertEquals(View.GONE, radar.findViewById(R.id.fr_drop_menu).getVisibility());
        // Before the page is there, the page is asked for anew with the layer.
        assertEquals(ROME + "pressure&metricPressure=mBar", last(map));

        pageLoaded(map);
        chooseOverlay(radar, "Temperature");
        // After the page has loaded, a new layer is sent as two calls: one to set the overlay and
        // one to set its unit.
        assertEquals(List.of("javascript:W.store.set('overlay', 'temp')", "javascript:W.overlays.temp.setMetric('°C')"), urls(map));
        assertEquals("Temperature", text(radar, R.id.tv_radar_type));

        // Humidity has no unit on the page: the layer alone.
        urls(map).clear();
        chooseOverlay(radar, "Humidity");
        assertEquals(List.of("javascript:W.store.set('overlay', 'rh')"), urls(map));

        // A second start shows the stored layer.
        RadarActivity again = radar(oslo.getId());
        // Opened on Oslo after Humidity was chosen, the address carries the rh layer and an empty
        // unit part, which leaves a trailing ampersand.
        assertEquals(OSLO + "rh&", last(again.findViewById(R.id.web_radar_map)));
        assertEquals("Humidity", text(again, R.id.tv_radar_type));
    }

    @Test
    public void overlayMenuRefusesAChoiceWithoutNetwork() {
        RadarActivity radar = radar(oslo.getId());
        WebView map = radar.findViewById(R.id.web_radar_map);
        pageLoaded(map);
        // With no active network info, the menu choice must be refused.
        shadowOf((ConnectivityManager) radar.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        chooseOverlay(radar, "Clouds");
        assertEquals("No network connection", ShadowToast.getTextOfLatestToast());
        // The stored type stays WIND, the label keeps "Wind" and no call reaches the page.
        assertEquals("WIND", prefs.getRadarType());
        assertEquals("Wind", text(radar, R.id.tv_radar_type));
        assertTrue(urls(map).isEmpty());
    }

    @Test
    public void radarDrawerMovesTheMapAndTheHomeScreenTakesThePlaceBack() {
        MainActivity main = home();
        ShadowActivity.IntentForResult start = radarFromNowTab(main);
        RadarActivity radar = open(RadarActivity.class, start.intent);
        WebView map = radar.findViewById(R.id.web_radar_map);
        View drawer = radar.findViewById(R.id.navigation_drawer_radar);
        // Waits until both saved places are in the radar drawer list. Row 1 is Rome because Oslo
        // was saved first.
        await(() -> ((RecyclerView) drawer.findViewById(R.id.rv_address)).getChildCount() == 2);
        assertEquals("Rome", ((TextView) row(drawer, R.id.rv_address, 1).findViewById(R.id.tv_address_name)).getText().toString());
        // The drawer's own radar entry is hidden on the radar screen itself.
        assertEquals(View.GONE, drawer.findViewById(R.id.lnl_weatherRadar).getVisibility());

        pageLoaded(map);
        row(drawer, R.id.rv_address, 1).performClick();
        await(() -> true);
        assertEquals("Rome", text(radar, R.id.tv_address_radar));
        // After the page has loaded, choosing a place re-centers the map with setView and then
        // re-applies the overlay and its unit. Only the first three calls are compared.
        assertEquals(List.of("javascript:W.maps.setView([41.9,12.5])", "javascript:W.store.set('overlay', 'wind')",
                "javascript:W.overlays.wind.setMetric('km/h')"), urls(map).subList(0, 3));

        // Back finishes with RESULT_OK and the place now shown, Rome. Feeding that result to the
        // home screen makes its title switch to Rome.
        radar.onBackPressed();
        assertTrue(radar.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(radar).getResultCode());
        Intent result = shadowOf(radar).getResultIntent();
        assertEquals((long) rome.getId(), result.getLongExtra("ADDRESS_ID", -1));
        shadowOf(main).receiveResult(start.intent, Activity.RESULT_OK, result);
        await(() -> text(main, R.id.tvTitle).equals("Rome"));
    }

    @Test
    public void radarDrawersHomeEntryLeavesWithTheFirstPlace() {
        RadarActivity radar = radar(rome.getId());
        View drawer = radar.findViewById(R.id.navigation_drawer_radar);
        // The home entry finishes with the first place, Oslo, although the screen was opened on
        // Rome.
        drawer.findViewById(R.id.lnl_home).performClick();
        assertTrue(radar.isFinishing());
        assertEquals((long) oslo.getId(), shadowOf(radar).getResultIntent().getLongExtra("ADDRESS_ID", -1));
    }

    @Test
    public void radarTabShowsTheSelectedPlaceAndFollowsPlaceChanges() {
        MainActivity main = home();
        WebView map = tabMap(main);
        assertEquals(OSLO + "wind&metricWind=kmh", last(map));

        View drawer = main.findViewById(R.id.navigation_drawer);
        // Before the tab's page has loaded, choosing Rome reloads the whole address. After
        // pageLoaded, choosing Oslo only sends a setView call.
        row(drawer, R.id.rv_address, 1).performClick();
        await(() -> (ROME + "wind&metricWind=kmh").equals(last(map)));

        pageLoaded(map);
        row(drawer, R.id.rv_address, 0).performClick();
        await(() -> urls(map).contains("javascript:W.maps.setView([59.9,10.7])"));
    }

    @Test
    public void mapUnitsFollowTheSettingsInThePageAndOnEachChange() {
        // Fahrenheit, Mph and the temperature layer are stored before the screen starts, so the
        // first address carries temp with metric=F.
        prefs.setFahrenheitTemperature(true);
        prefs.setWindSpeedUnit("Mph");
        prefs.setRadarType("TEMPERATURE");
        RadarActivity radar = radar(oslo.getId());
        WebView map = radar.findViewById(R.id.web_radar_map);
        assertEquals(OSLO + "temp&metric=F", last(map));

        pageLoaded(map);
        chooseOverlay(radar, "Wind");
        // The page gets the lower-case "mph" although the setting holds "Mph".
        assertEquals("javascript:W.overlays.wind.setMetric('mph')", last(map));
        // No pressure unit stored: the page address and the layer switch use the same default.
        chooseOverlay(radar, "Pressure");
        assertEquals("javascript:W.overlays.pressure.setMetric('mBar')", last(map));
        // A fresh radar screen reading the stored Pressure type builds its address with the same
        // mBar default.
        assertEquals(OSLO + "pressure&metricPressure=mBar", last(radar(oslo.getId()).findViewById(R.id.web_radar_map)));

        // A unit saved in the unit settings redraws the map with it.
        prefs.setPressureUnit("mmHg");
        // Only the posted event triggers the redraw; the new unit is read from the preferences
        // when the event arrives.
        EventBus.getDefault().post(new MessageEventSettings(EventSettings.PRESSURE_FORMAT_CHANGED));
        await(() -> "javascript:W.overlays.pressure.setMetric('mmHg')".equals(last(map)));
        prefs.setPressureUnit("inHg");
        chooseOverlay(radar, "Waves");
        // With inHg stored as the pressure unit, the waves layer is given ft.
        assertEquals("javascript:W.overlays.waves.setMetric('ft')", last(map));
    }
}
