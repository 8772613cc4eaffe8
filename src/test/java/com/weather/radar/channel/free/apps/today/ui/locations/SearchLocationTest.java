/*
 * Drives the location search screen under Robolectric against a local weather server that answers
 * from place files written into a temporary folder. Activities are opened through open, which
 * records each controller so tearDown can take still-live ones down before it stops the server and
 * clears the weather.server property that serve sets. Queries are typed into the search field.
 * Results are read back as the texts of the laid-out address list, and cache contents are checked
 * directly through SearchCache. Clicking, idling, waiting, place files and the saved-address store
 * come from helpers imported from ManagerLocationsTest.
 */
package com.weather.radar.channel.free.apps.today.ui.locations;

import static com.weather.radar.channel.free.apps.today.ui.locations.ManagerLocationsTest.click;
import static com.weather.radar.channel.free.apps.today.ui.locations.ManagerLocationsTest.idle;
import static com.weather.radar.channel.free.apps.today.ui.locations.ManagerLocationsTest.laidOut;
import static com.weather.radar.channel.free.apps.today.ui.locations.ManagerLocationsTest.placeFile;
import static com.weather.radar.channel.free.apps.today.ui.locations.ManagerLocationsTest.store;
import static com.weather.radar.channel.free.apps.today.ui.locations.ManagerLocationsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import com.common.Logger;
import com.maryuvarova.weathersdk.database.SearchCache;
import com.maryuvarova.weathersdk.models.Address;
import com.weather.radar.channel.free.apps.today.R;
import com.weather.radar.channel.free.apps.today.ui.locations.manager.ManagerLocationsActivity;
import com.weather.radar.channel.free.apps.today.ui.locations.search.SearchLocationActivity;
import io.reactivex.plugins.RxJavaPlugins;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;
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
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import weatherserver.WeatherServer;

/** The search screen: typed search with the cache, forced search, choosing a result, clear and close. */
@RunWith(RobolectricTestRunner.class)
public class SearchLocationTest {
    /**
     * Holds the place files the server reads; the rule creates it before setUp and deletes it
     * after each test.
     */
    @Rule public TemporaryFolder folder = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every controller built by open, kept so tearDown can finish activities a test left running.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();
    /**
     * Replaced by serve whenever a test needs a place file that was added after setUp to be
     * served.
     */
    private WeatherServer server;

    @Before
    public void setUp() throws Exception {
        // Two places, so that prefixes such as "par" and "rom" each match exactly one of them
        // until a test adds more.
        placeFile(folder.getRoot(), "Paris, France", 48.85, 2.35);
        placeFile(folder.getRoot(), "Rome, Italy", 41.9, 12.5);
        serve(folder.getRoot());
    }

    private void serve(File dir) throws Exception {
        // A running server is stopped before the next one starts over the same folder, so only the
        // newest one answers.
        if (server != null) server.stop();
        server = WeatherServer.start(dir, 0);
        // Set again on each restart because the new server's URL may differ; the app's requests
        // follow this property, as the silent-socket test shows by repointing it.
        System.setProperty("weather.server", server.getUrl());
    }

    @After
    public void tearDown() {
        for (ActivityController<?> controller : opened) {
            // Only live activities are paused, stopped and destroyed; a test that destroys its own
            // activity leaves an already destroyed controller in the list.
            if (!controller.get().isDestroyed()) controller.pause().stop().destroy();
        }
        server.stop();
        System.clearProperty("weather.server");
    }

    private <T extends Activity> ActivityController<T> open(Class<T> type, Intent intent) {
        // setup takes the activity through create, start and resume before its main-looper work is
        // idled.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        opened.add(controller);
        idle();
        return controller;
    }

    private SearchLocationActivity open() {
        return open(SearchLocationActivity.class, null).get();
    }

    private static EditText field(Activity activity) {
        return activity.findViewById(R.id.et_search_location);
    }

    private static List<CharSequence> rows(Activity activity) {
        // Only the rows currently attached to the list are read, so the result holds what a layout
        // pass placed on screen, not every adapter item.
        RecyclerView list = laidOut(activity.findViewById(R.id.rv_address));
        List<CharSequence> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) texts.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_address)).getText());
        return texts;
    }

    private static String names(Activity activity) {
        // List.toString gives forms like "[Paris, France]", and "[]" for an empty list, which the
        // tests compare as strings.
        return rows(activity).toString();
    }

    private static int recentLabel(Activity activity) {
        return activity.findViewById(R.id.tv_recent_address_searched).getVisibility();
    }

    private static boolean cached(String query) {
        // blockingFirst waits for the first emission of the cache's results for this exact query;
        // a non-empty list means that query was stored.
        return !SearchCache.getResults(query).blockingFirst().isEmpty();
    }

    private static void pressSearchKey(Activity activity) {
        // Acts as the keyboard's search key on the field, then idles so the work it posts to the
        // main looper runs.
        field(activity).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idle();
    }

    private String text(int id) {
        return app.getString(id);
    }

    @Test
    public void typingSearchesAfterAPauseAndShowsCachedQueriesAsRecent() throws Exception {
        SearchLocationActivity activity = open();
        // The three texts are set back to back with no idling, so only the last one should outlast
        // the typing pause; the cache then holds "par" but not "pa".
        for (String typed : new String[]{"p", "pa", "par"}) field(activity).setText(typed);
        waitFor(() -> names(activity).equals("[Paris, France]"));
        assertEquals(View.GONE, recentLabel(activity));
        assertTrue(cached("par"));
        assertFalse(cached("pa"));
        Spanned row = (Spanned) rows(activity).get(0);
        // Exactly one span must mark the match: bold and white, covering offsets 0 to 3, which is
        // the "Par" that the typed "par" matches regardless of case.
        TextAppearanceSpan[] bold = row.getSpans(0, row.length(), TextAppearanceSpan.class);
        assertEquals(1, bold.length);
        assertEquals(Typeface.BOLD, bold[0].getTextStyle());
        assertEquals(Color.WHITE, bold[0].getTextColor().getDefaultColor());
        assertEquals(0, row.getSpanStart(bold[0]));
        assertEquals(3, row.getSpanEnd(bold[0]));

        // With the server gone, the same query can only be answered from the cache, and the recent
        // label turns visible for such answers.
        server.stop();
        // Clearing the field empties the list at once, without any wait.
        field(activity).setText("");
        assertEquals("[]", names(activity));
        field(activity).setText("par");
        waitFor(() -> recentLabel(activity) == View.VISIBLE);
        assertEquals("[Paris, France]", names(activity));
    }

    @Test
    public void recentLabelForcesAServerSearch() throws Exception {
        SearchLocationActivity activity = open();
        // The first search is answered by the server and stored, so the retyped query below comes
        // from the cache.
        field(activity).setText("rom");
        waitFor(() -> cached("rom") && names(activity).equals("[Rome, Italy]"));
        field(activity).setText("");
        field(activity).setText("rom");
        waitFor(() -> recentLabel(activity) == View.VISIBLE);

        // A third place is served after a restart, so a real server search for "rom" returns two
        // rows while the cache still holds only Rome.
        placeFile(folder.getRoot(), "Romsey, United Kingdom", 51.0, -1.5);
        serve(folder.getRoot());
        // The click hides the label at once, and the wait then needs the server's two results,
        // Rome and Romsey.
        click(activity.findViewById(R.id.tv_recent_address_searched));
        assertEquals(View.GONE, recentLabel(activity));
        waitFor(() -> rows(activity).size() == 2);
        assertTrue(names(activity).contains("Romsey, United Kingdom"));
    }

    @Test
    public void forcedSearchTellsWhenOfflineOrWhenNothingIsFound() throws Exception {
        SearchLocationActivity activity = open();
        // No served place matches "zzz", so the typed search ends in the no-result toast.
        field(activity).setText("zzz");
        waitFor(() -> text(R.string.lbl_no_result_found).equals(ShadowToast.getTextOfLatestToast()));
        // Resetting drops the latest toast, so the next wait cannot be met by the toast already
        // shown.
        ShadowToast.reset();
        pressSearchKey(activity);
        waitFor(() -> text(R.string.lbl_no_result_found).equals(ShadowToast.getTextOfLatestToast()));

        ShadowToast.reset();
        // A null active network makes the device look offline; the key press then toasts
        // network_not_found with no wait, so that check happens before any request.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        pressSearchKey(activity);
        assertEquals(text(R.string.network_not_found), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void chosenResultIsSavedAndListedOnThePlacesScreen() throws Exception {
        ManagerLocationsActivity places = open(ManagerLocationsActivity.class, null).get();
        // The add-location button must start the search screen, which is then opened from that
        // very intent so the extras the places screen sent are kept.
        click(places.findViewById(R.id.ll_add_location));
        Intent started = shadowOf(places).getNextStartedActivity();
        assertEquals(SearchLocationActivity.class.getName(), started.getComponent().getClassName());
        SearchLocationActivity activity = open(SearchLocationActivity.class, started).get();
        field(activity).setText("rome");
        waitFor(() -> names(activity).equals("[Rome, Italy]"));

        // Picking the first row should save it and finish; idleFor moves the main looper clock 100
        // ms on so that work delayed within that span runs.
        click(laidOut(activity.findViewById(R.id.rv_address)).getChildAt(0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(activity.isFinishing());
        // The first stored address must be the chosen place with the served coordinates, and it
        // must not be flagged as the current address.
        Address saved = store().getAddresses().get(0);
        assertEquals("Rome, Italy", saved.getAddressName());
        assertEquals(41.9, saved.getLatitude(), 1e-9);
        assertEquals(12.5, saved.getLongitude(), 1e-9);
        assertFalse(saved.getIsCurrentAddress());
        // The places screen, still open beneath, must list the new place without being reopened.
        assertEquals(List.of("Rome, Italy"), ManagerLocationsTest.rows(places));
        assertEquals(View.VISIBLE, places.findViewById(R.id.iv_select_location).getVisibility());
    }

    @Test
    public void closeClearsTheTextThenHidesTheKeyboardThenGoesBack() throws Exception {
        SearchLocationActivity activity = open();
        InputMethodManager keyboard = (InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE);
        field(activity).setText("rome");
        waitFor(() -> !rows(activity).isEmpty());
        // With text present, close only clears the text and the list; the soft keyboard is still
        // reported visible.
        click(activity.findViewById(R.id.iv_close));
        assertEquals("", field(activity).getText().toString());
        assertEquals("[]", names(activity));
        assertTrue(shadowOf(keyboard).isSoftInputVisible());

        // The container is laid out 400 px shorter than the root and a global layout is
        // dispatched, which the screen reads as the keyboard covering the bottom; close then hides
        // the keyboard without finishing.
        View container = activity.findViewById(R.id.lnl_search_container);
        View root = container.getRootView();
        container.layout(0, 0, root.getWidth(), root.getHeight() - 400);
        container.getViewTreeObserver().dispatchOnGlobalLayout();
        click(activity.findViewById(R.id.iv_close));
        assertFalse(shadowOf(keyboard).isSoftInputVisible());
        assertFalse(activity.isFinishing());

        // Back at full height the keyboard counts as hidden, so the third close finishes the
        // activity.
        container.layout(0, 0, root.getWidth(), root.getHeight());
        container.getViewTreeObserver().dispatchOnGlobalLayout();
        click(activity.findViewById(R.id.iv_close));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void leavingBeforeTheTypingPauseIsSafe() throws Exception {
        ActivityController<SearchLocationActivity> controller = open(SearchLocationActivity.class, null);
        // The text is typed and the activity destroyed before the typing pause ends, so the
        // pending search comes due after its screen is gone.
        field(controller.get()).setText("rome");
        List<Throwable> errors = new ArrayList<>();
        // RxJava errors with nowhere to go are collected here instead of going to the default
        // handler, and the list must stay empty.
        RxJavaPlugins.setErrorHandler(errors::add);
        try {
            controller.pause().stop().destroy();
            // One second of real time lets any delayed search run on its own thread; idling then
            // runs whatever it posted to the main looper.
            Thread.sleep(1000);
            idle();
            assertEquals(List.of(), errors);
        } finally {
            // Restores RxJava's default error handler so that later tests are unaffected.
            RxJavaPlugins.reset();
        }
    }

    @Test
    public void matchIsBoldenedInAPlaceWithADottedCapitalI() throws Exception {
        placeFile(folder.getRoot(), "\u0130zmir, T\u00fcrkiye", 38.4, 27.1);
        serve(folder.getRoot());
        SearchLocationActivity activity = open();
        field(activity).setText("zmir");
        waitFor(() -> names(activity).equals("[\u0130zmir, T\u00fcrkiye]"));
        Spanned row = (Spanned) rows(activity).get(0);
        TextAppearanceSpan bold = row.getSpans(0, row.length(), TextAppearanceSpan.class)[0];
        // The span must cover "zmir" at offsets 1 to 5 of the five-char name as shown, not 2 to 6.
        assertEquals(1, row.getSpanStart(bold));
        assertEquals(5, row.getSpanEnd(bold));
    }

    @Test
    public void leavingWhileTheServerIsAskedIsSafe() throws Exception {
        ActivityController<SearchLocationActivity> controller = open(SearchLocationActivity.class, null);
        // Logging is enabled so the search failure appears in the log that ShadowLog reads; the
        // finally block turns it off again.
        Logger.enabled = true;
        // A loopback socket with a backlog of one that never answers on its own, so the request
        // stays pending until the test replies by hand.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            System.setProperty("weather.server", "http://127.0.0.1:" + silent.getLocalPort());
            // Caps the accept below at ten seconds so the test cannot hang.
            silent.setSoTimeout(10000);
            field(controller.get()).setText("rome");
            // A visible progress bar marks that the search has started but not finished.
            waitFor(() -> controller.get().findViewById(R.id.progress_bar).getVisibility() == View.VISIBLE);
            // The request goes out only once the main looper has handed on the cache's miss, so it is idled until then.
            FutureTask<Socket> accepted = new FutureTask<>(silent::accept);
            // accept blocks, so it runs on its own thread while waitFor keeps idling the main
            // looper.
            new Thread(accepted).start();
            waitFor(accepted::isDone);
            try (Socket request = accepted.get()) {
                // Header lines are read up to the blank line that ends them, so the whole request
                // has arrived before the activity is destroyed.
                BufferedReader in = new BufferedReader(new InputStreamReader(request.getInputStream(), StandardCharsets.US_ASCII));
                while (!in.readLine().isEmpty()) continue;
                // The activity is destroyed first, and only then is a 500 with an empty body sent,
                // so the failure reaches a search whose screen is gone.
                controller.pause().stop().destroy();
                request.getOutputStream().write("HTTP/1.1 500 Error\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            }
            // Passes once a WeatherApp log entry starting with "search failed" appears.
            waitFor(() -> ShadowLog.getLogsForTag("WeatherApp").stream().anyMatch(log -> log.msg.startsWith("search failed")));
        } finally {
            Logger.enabled = false;
        }
    }
}
