/*
 * Drives ManagerLocationsActivity under Robolectric against the SDK's address repository, once
 * with MainActivity as the caller. The tests check listing, picking, leaving, the current-location
 * toggle, single and multiple deletes, and how the list and widgets follow repository changes.
 * Places are saved straight through store() before a screen opens. open records each controller so
 * tearDown can destroy it, and list lays the RecyclerView out at a fixed 480×800 before rows or
 * row read its children. Most steps click and then idle the main looper, so posted work and
 * dialogs are in place before the asserts.
 */
package com.weather.radar.channel.free.apps.today.ui.locations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.ToggleButton;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.maryuvarova.weathersdk.WeatherSdk;
import com.maryuvarova.weathersdk.data.AddressRepository;
import com.maryuvarova.weathersdk.models.Address;
import com.weather.radar.channel.free.apps.today.R;
import com.weather.radar.channel.free.apps.today.prefs.AppPreferences;
import com.weather.radar.channel.free.apps.today.services.OnGoingNotificationService;
import com.weather.radar.channel.free.apps.today.ui.home.main.MainActivity;
import com.weather.radar.channel.free.apps.today.ui.locations.manager.ManagerLocationsActivity;
import com.weather.radar.channel.free.apps.today.ui.widgets.transparent.WidgetTransparentProvider_4x1;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.junit.After;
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

/** The places screen: list, pick, leave, current-location toggle, deletes, and following the SDK's place events. */
@RunWith(RobolectricTestRunner.class)
public class ManagerLocationsTest {
    /**
     * Holds the place files the picking test serves.
     */
    @Rule public TemporaryFolder folder = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();
    private final AppPreferences prefs = AppPreferences.getInstance();
    /**
     * Every controller built by open; tearDown pauses, stops and destroys each one.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();
    /**
     * Set only by a test that serves place files; tearDown stops it when present.
     */
    private WeatherServer server;

    @After
    public void tearDown() {
        for (ActivityController<?> controller : opened) controller.pause().stop().destroy();
        if (server != null) server.stop();
        System.clearProperty("weather.server");
    }

    /**
     * All saves, removes and current-location switches go through this repository from the SDK
     * singleton.
     */
    static AddressRepository store() {
        return WeatherSdk.getInstance().getAddressManager();
    }

    /**
     * Returns the saved address so tests can compare its id and identity with result extras and
     * the stored list.
     */
    static Address save(String name, double lat, double lng) {
        Address address = new Address();
        address.setAddressName(name);
        address.setLatitude(lat);
        address.setLongitude(lng);
        store().addAddress(address);
        return address;
    }

    /** A place file of the server stand-in: one hour, one day. */
    static void placeFile(File dir, String name, double lat, double lng) throws Exception {
        // One weather block at 70 °F with a fixed time serves as currently, the single hour and
        // the single day.
        String weather = "\"time\": 1717405200, \"summary\": \"Clear\", \"icon\": \"clear-day\", \"temperature\": 70.0,"
                + " \"temperatureMin\": 60.0, \"temperatureMax\": 75.0, \"windSpeed\": 5.0, \"windBearing\": 90, \"precipProbability\": 0.0";
        String json = "{\"addressName\": \"" + name + "\", \"country_code\": \"FR\", \"latitude\": " + lat + ", \"longitude\": " + lng
                + ", \"timezone\": \"Europe/Paris\", \"offset\": 2.0, \"shiftToToday\": true, \"currently\": {" + weather + "},"
                + " \"hourly\": {\"summary\": \"Clear\", \"icon\": \"clear-day\", \"data\": [{" + weather + "}]},"
                + " \"daily\": {\"summary\": \"Clear\", \"icon\": \"clear-day\", \"data\": [{" + weather + "}]}}";
        // The file is named after the place with non-word characters removed: "Paris, France"
        // becomes ParisFrance.json.
        Files.write(new File(dir, name.replaceAll("\\W", "") + ".json").toPath(), json.getBytes(StandardCharsets.UTF_8));
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs up to 200 rounds of idling the looper, advancing it 50 ms and sleeping 50 ms of real
     * time, then asserts the condition.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            idle();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Does not check whether a listener handled the click; it then runs the posted main-thread
     * work.
     */
    static void click(View view) {
        view.performClick();
        idle();
    }

    /**
     * Presses a button of the most recently shown MaterialDialog.
     */
    static void clickDialog(DialogAction action) {
        click(((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(action));
    }

    /**
     * setup() runs create, start and resume; intent may be null, as for a direct open.
     */
    private <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        opened.add(controller);
        idle();
        return controller.get();
    }

    private ManagerLocationsActivity open() {
        return open(ManagerLocationsActivity.class, null);
    }

    private static RecyclerView list(Activity activity) {
        return laidOut(activity.findViewById(R.id.rv_my_location));
    }

    /**
     * Row views exist as children only after a layout pass, so the list is measured and laid out
     * at 480×800 before its children are read. Rows beyond that height would not appear.
     */
    static RecyclerView laidOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list;
    }

    /**
     * Reads tvInfoLocation of each laid-out child in order, giving the place names from top to
     * bottom.
     */
    static List<String> rows(Activity activity) {
        List<String> names = new ArrayList<>();
        RecyclerView list = list(activity);
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.tvInfoLocation)).getText().toString());
        }
        return names;
    }

    /**
     * The child index matches the adapter position while the list stays unscrolled, as with these
     * short lists.
     */
    private static View row(Activity activity, int position) {
        return list(activity).getChildAt(position);
    }

    private static int visibility(Activity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    /**
     * Null when no dialog has been shown or the latest one is dismissed, so a test can tell a
     * shown message from none.
     */
    private static String dialogText() {
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog.getContentView().getText().toString() : null;
    }

    private String text(int id) {
        return app.getString(id);
    }

    @Test
    public void listsTheSavedPlacesWithoutTheCurrentLocationPlace() {
        // The current-location place exists, but only the two saved places are listed. The select
        // icon shows, bulk delete is hidden and each row has its own delete icon.
        store().enableCurrentLocation();
        save("Paris, France", 48.85, 2.35);
        save("Rome, Italy", 41.9, 12.5);
        ManagerLocationsActivity activity = open();
        assertEquals(List.of("Paris, France", "Rome, Italy"), rows(activity));
        assertEquals(View.VISIBLE, visibility(activity, R.id.iv_select_location));
        assertEquals(View.GONE, visibility(activity, R.id.iv_delete_location));
        assertEquals(View.VISIBLE, row(activity, 0).findViewById(R.id.ivDelete).getVisibility());
    }

    @Test
    public void emptyListHidesTheSelectIcon() {
        assertEquals(View.GONE, visibility(open(), R.id.iv_select_location));
    }

    @Test
    public void pickedPlaceIsReturnedAndTheHomeScreenSelectsIt() throws Exception {
        // Both places get a file on the server so the home screen can load whichever one is
        // picked.
        placeFile(folder.getRoot(), "Paris, France", 48.85, 2.35);
        placeFile(folder.getRoot(), "Rome, Italy", 41.9, 12.5);
        server = WeatherServer.start(folder.getRoot(), 0);
        System.setProperty("weather.server", server.getUrl());
        save("Paris, France", 48.85, 2.35);
        Address rome = save("Rome, Italy", 41.9, 12.5);
        MainActivity home = open(MainActivity.class, null);
        // Tapping the home title starts the places screen for a result; that intent is reused to
        // open the screen.
        click(home.findViewById(R.id.tvTitle));
        Intent started = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(ManagerLocationsActivity.class.getName(), started.getComponent().getClassName());

        ManagerLocationsActivity places = open(ManagerLocationsActivity.class, started);
        // Row 1 is Rome. Picking it finishes the screen with RESULT_OK, Rome's id in ADDRESS_ID
        // and ON_CLICK_ADDRESS true.
        click(row(places, 1));
        assertTrue(places.isFinishing());
        Intent result = shadowOf(places).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(places).getResultCode());
        assertEquals((long) rome.getId(), result.getLongExtra("ADDRESS_ID", 0));
        assertTrue(result.getBooleanExtra("ON_CLICK_ADDRESS", false));

        TextView title = home.findViewById(R.id.tvTitle);
        assertFalse("Rome, Italy".contentEquals(title.getText()));
        // Feeding the result back to the home screen must switch its title to Rome; the wait
        // covers the load.
        shadowOf(home).receiveResult(started, Activity.RESULT_OK, result);
        waitFor(() -> "Rome, Italy".contentEquals(title.getText()));
    }

    @Test
    public void leavingIsRefusedWithoutPlacesAndCurrentLocation() {
        // With no places and current location off, clicking every ImageButton in the toolbar is
        // refused with a toast, and the screen stays open.
        prefs.setSettingCurrentLocation(false);
        ManagerLocationsActivity activity = open();
        Toolbar toolbar = activity.findViewById(R.id.toolbar_edit);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) click(toolbar.getChildAt(i));
        }
        assertEquals(text(R.string.txt_detele_back), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        // With current location on, back finishes with RESULT_OK, ON_CLICK_ADDRESS false and no
        // ADDRESS_ID. The default of true makes a missing ON_CLICK_ADDRESS extra fail.
        prefs.setSettingCurrentLocation(true);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertFalse(result.getBooleanExtra("ON_CLICK_ADDRESS", true));
        assertFalse(result.hasExtra("ADDRESS_ID"));
    }

    @Test
    public void turningOffTheOnlyPlaceIsRefused() {
        // Current location is the only place, so unchecking it shows the last-location warning.
        // The negative answer leaves the toggle, the setting and the current address as they were.
        prefs.setSettingCurrentLocation(true);
        store().enableCurrentLocation();
        ManagerLocationsActivity activity = open();
        ToggleButton toggle = activity.findViewById(R.id.tg_current_location);
        assertTrue(toggle.isChecked());
        click(toggle);
        assertEquals(text(R.string.title_warning_delete_last_location), dialogText());
        assertTrue(prefs.isSettingCurrentLocation());
        clickDialog(DialogAction.NEGATIVE);
        assertTrue(toggle.isChecked());
        assertTrue(prefs.isSettingCurrentLocation());
        assertNotNull(store().getCurrentAddress());
    }

    @Test
    public void currentLocationToggleIsSavedAndRestartsTheOngoingNotification() {
        // The ongoing notification is on, so each toggle change is expected to queue
        // OnGoingNotificationService. cancelAll clears jobs queued while opening, so only the
        // toggle's job is seen.
        prefs.setSettingCurrentLocation(false);
        prefs.setOnGoingNotification(true);
        save("Paris, France", 48.85, 2.35);
        ManagerLocationsActivity activity = open();
        JobScheduler jobs = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        jobs.cancelAll();
        ToggleButton toggle = activity.findViewById(R.id.tg_current_location);
        assertFalse(toggle.isChecked());

        click(toggle);
        assertTrue(prefs.isSettingCurrentLocation());
        assertTrue(store().getCurrentAddress().getIsCurrentAddress());
        assertTrue(ongoingNotificationQueued(jobs));
        // The current-location place the toggle turned on is not among the rows.
        assertEquals(List.of("Paris, France"), rows(activity));

        jobs.cancelAll();
        click(toggle);
        assertFalse(prefs.isSettingCurrentLocation());
        assertNull(store().getCurrentAddress());
        assertTrue(ongoingNotificationQueued(jobs));
    }

    /**
     * True when any pending job targets OnGoingNotificationService.
     */
    private static boolean ongoingNotificationQueued(JobScheduler jobs) {
        for (JobInfo job : jobs.getAllPendingJobs()) {
            if (job.getService().getClassName().equals(OnGoingNotificationService.class.getName())) return true;
        }
        return false;
    }

    @Test
    public void deletesOnePlaceAfterConfirmButNeverTheOnlyOne() {
        // First, a delete answered negatively keeps both places. Then Paris is deleted. Rome alone
        // cannot be deleted while current location is off. Once current location is enabled it can
        // be, leaving the list empty and the select icon gone.
        Address paris = save("Paris, France", 48.85, 2.35);
        Address rome = save("Rome, Italy", 41.9, 12.5);
        ManagerLocationsActivity activity = open();
        click(row(activity, 0).findViewById(R.id.ivDelete));
        assertEquals(text(R.string.dialog_msg_delete_address), dialogText());
        clickDialog(DialogAction.NEGATIVE);
        assertEquals(2, store().getAddresses().size());

        click(row(activity, 0).findViewById(R.id.ivDelete));
        clickDialog(DialogAction.POSITIVE);
        assertNull(store().getAddress(paris.getId()));
        assertEquals(List.of("Rome, Italy"), rows(activity));

        click(row(activity, 0).findViewById(R.id.ivDelete));
        assertEquals(text(R.string.title_warning_delete_last_location), dialogText());
        clickDialog(DialogAction.NEGATIVE);
        assertEquals(List.of(rome), store().getAddresses());

        store().enableCurrentLocation();
        click(row(activity, 0).findViewById(R.id.ivDelete));
        clickDialog(DialogAction.POSITIVE);
        assertEquals(List.of(), rows(activity));
        assertEquals(View.GONE, visibility(activity, R.id.iv_select_location));
    }

    @Test
    public void multiSelectDeletesTheMarkedRowsKeepingOnePlace() {
        save("Paris, France", 48.85, 2.35);
        save("Rome, Italy", 41.9, 12.5);
        Address oslo = save("Oslo, Norway", 59.9, 10.7);
        ManagerLocationsActivity activity = open();
        // Select mode shows a toast, swaps the select icon for bulk delete and hides the per-row
        // delete icons.
        click(activity.findViewById(R.id.iv_select_location));
        assertEquals(text(R.string.lbl_select_addresses_to_delete), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, visibility(activity, R.id.iv_delete_location));
        assertEquals(View.GONE, visibility(activity, R.id.iv_select_location));
        assertEquals(View.GONE, row(activity, 0).findViewById(R.id.ivDelete).getVisibility());

        click(row(activity, 0));
        click(row(activity, 1));
        click(row(activity, 2));
        // Marked rows get the dim_blue background.
        int dimBlue = app.getResources().getColor(R.color.dim_blue);
        assertEquals(dimBlue, ((ColorDrawable) list(activity).getChildAt(0).getBackground()).getColor());
        assertFalse(activity.isFinishing());
        // Deleting all three marked rows would leave no place, so the warning shows and nothing is
        // deleted.
        click(activity.findViewById(R.id.iv_delete_location));
        assertEquals(text(R.string.title_warning_delete_last_location), dialogText());
        assertEquals(3, store().getAddresses().size());
        clickDialog(DialogAction.NEGATIVE);

        // Tapping a marked row again unmarks it, resetting its background color to 0.
        click(row(activity, 2));
        assertEquals(0, ((ColorDrawable) list(activity).getChildAt(2).getBackground()).getColor());
        click(activity.findViewById(R.id.iv_delete_location));
        assertEquals(text(R.string.dialog_msg_delete_address), dialogText());
        clickDialog(DialogAction.POSITIVE);
        assertEquals(List.of("Oslo, Norway"), rows(activity));
        assertEquals(List.of(oslo), store().getAddresses());
        assertEquals(View.VISIBLE, visibility(activity, R.id.iv_delete_location));

        // With nothing marked, bulk delete leaves select mode without deleting anything.
        click(activity.findViewById(R.id.iv_delete_location));
        assertEquals(View.GONE, visibility(activity, R.id.iv_delete_location));
        assertEquals(View.VISIBLE, visibility(activity, R.id.iv_select_location));
        assertEquals(View.VISIBLE, row(activity, 0).findViewById(R.id.ivDelete).getVisibility());
        assertEquals(1, store().getAddresses().size());
    }

    @Test
    public void listFollowsThePlaceEventsAndRefreshesTheWidgets() {
        save("Paris, France", 48.85, 2.35);
        // Adds a 4x1 transparent widget so there is a widget whose provider the update broadcasts
        // can target.
        shadowOf(AppWidgetManager.getInstance(app)).createWidget(WidgetTransparentProvider_4x1.class, R.layout.view_widget_transparent_4x1);
        ManagerLocationsActivity activity = open();
        // Broadcasts sent while opening are cleared so each check sees only those from the next
        // change.
        shadowOf(app).clearBroadcastIntents();
        // Saving through the repository after the screen is open must add the row and broadcast a
        // widget update. Removing a place and switching current location on or off must do the
        // same.
        Address rome = save("Rome, Italy", 41.9, 12.5);
        assertEquals(List.of("Paris, France", "Rome, Italy"), rows(activity));
        assertTrue(widgetsUpdated());

        store().removeAddress(rome);
        assertEquals(List.of("Paris, France"), rows(activity));
        assertTrue(widgetsUpdated());

        store().enableCurrentLocation();
        assertTrue(widgetsUpdated());
        store().disableCurrentLocation();
        assertTrue(widgetsUpdated());
        assertEquals(List.of("Paris, France"), rows(activity));
    }

    /**
     * Idles first so posted work runs, then reports whether an APPWIDGET_UPDATE aimed at the 4x1
     * provider was sent. It clears the log afterwards so the next check starts empty.
     */
    private boolean widgetsUpdated() {
        idle();
        boolean sent = false;
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            sent |= AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(intent.getAction())
                    && intent.getComponent().getClassName().equals(WidgetTransparentProvider_4x1.class.getName());
        }
        shadowOf(app).clearBroadcastIntents();
        return sent;
    }
}
