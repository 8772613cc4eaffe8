/*
 * Robolectric tests that drive the home screen's navigation drawer through the HomeRig base. Each
 * test seeds places or preferences, calls start(), then clicks drawer views and checks
 * preferences, dialogs, toasts, started activities and services. Waits go through waitFor and
 * idle, since results such as place weather or network-backed links arrive later. Two tests point
 * JVM proxy properties at local ports, so outgoing requests either fail or reach an in-process
 * HTTP server, and they clear those properties in finally blocks.
 */
package com.weather.radar.channel.free.apps.today.ui.home;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.job.JobScheduler;
import android.content.*;
import android.content.pm.*;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.*;
import com.afollestad.materialdialogs.DialogAction;
import com.maryuvarova.weathersdk.models.Address;
import com.weather.radar.channel.free.apps.today.R;
import com.weather.radar.channel.free.apps.today.models.eventbus.EventSettings;
import com.weather.radar.channel.free.apps.today.services.RegisterLockScreenService;
import com.weather.radar.channel.free.apps.today.ui.locations.manager.ManagerLocationsActivity;
import com.weather.radar.channel.free.apps.today.ui.news.WeatherNewsPrefs;
import com.weather.radar.channel.free.apps.today.ui.widget_guide.AppWidgetsGuideActivity;
import com.weather.radar.channel.free.apps.today.util.AutoStartDialogUtils;
import com.weather.radar.channel.free.apps.today.util.LocaleHelper;
import java.net.*;
import java.util.List;
import java.util.stream.Collectors;
import com.sun.net.httpserver.HttpServer;
import android.telephony.TelephonyManager;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.*;

/** The drawer: place list, toggles, auto-start banner, links, unit settings and the language picker. */
public class NavigationDrawerTest extends HomeRig {
    /**
     * Shadow of the application; the lock-screen checks read its queues of started and stopped
     * service intents.
     */
    final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());

    RecyclerView list() {
        return view(R.id.rv_address);
    }

    /**
     * Reads the temperature label of the attached child at index i, so i must be below the number
     * of rows the RecyclerView has actually laid out.
     */
    String row(int i) {
        return ((TextView) list().getChildAt(i).findViewById(R.id.tv_temperature_nav)).getText().toString();
    }

    ToggleButton toggle(int id) {
        return view(id);
    }

    /**
     * Four places are saved but the collapsed list shows three; the more/less row expands it to
     * four and collapses it back, and a place added later must not grow the collapsed list.
     */
    @Test
    public void listShowsThreeRowsMoreOrLessAndFollowsPlaceEvents() throws Exception {
        add(context, "Alpha Town", ALPHA);
        add(context, "Beta City", BETA);
        add(context, "Gamma", new double[]{48.8, 2.3});
        add(context, "Delta", new double[]{42.3, -71.0});
        start();
        // Waits for three rows and for the first row to show a temperature in place of the default
        // hint, which shows that the first place's weather has loaded.
        waitFor(() -> list().getAdapter().getItemCount() == 3 && !row(0).equals(s(R.string.default_hint)));
        assertEquals("16°C", row(0));
        assertEquals(View.VISIBLE, view(R.id.lnl_more).getVisibility());
        click(view(R.id.lnl_more));
        assertEquals(4, list().getAdapter().getItemCount());
        assertEquals(s(R.string.txt_less), text(R.id.tv_more));
        click(view(R.id.lnl_more));
        assertEquals(3, list().getAdapter().getItemCount());
        assertEquals(s(R.string.txt_more), text(R.id.tv_more));
        // Epsilon is a fifth saved place; the collapsed list must stay at three rows while
        // updated(epsilon) still becomes positive.
        Address epsilon = add(context, "Epsilon", BETA);
        idle(10);
        assertEquals(3, list().getAdapter().getItemCount());
        waitFor(() -> updated(epsilon) > 0);
    }

    @Test
    public void togglesShowTheirOwnSettingsAndChangeThem() throws Exception {
        // Daily notification and news are set before start() so the drawer can read them when it
        // builds its toggles; the other three settings keep their defaults.
        prefs.setDailyNotification(true);
        WeatherNewsPrefs.setNewsEnabled(context, true);
        ShadowActivity shadow = start();
        idle(300);
        controller.pause().resume();
        // Parallel arrays: index i pairs a toggle id with its expected state. For example, index 0
        // is checked from the preference set above and index 4 from the news setting.
        int[] ids = {R.id.tg_daily_notification, R.id.tg_notifi_ongoing, R.id.tg_dark_background, R.id.tg_lock_screen, R.id.tg_daily_weather_news};
        boolean[] expected = {true, false, false, false, true};
        for (int i = 0; i < ids.length; i++) assertEquals(expected[i], toggle(ids[i]).isChecked());
        assertTrue(prefs.isDailyNotification() && !prefs.isDarkBackgroundEnabled() && !prefs.isOnGoingNotification());

        click(toggle(R.id.tg_dark_background));
        assertTrue(prefs.isDarkBackgroundEnabled());
        assertEquals(View.VISIBLE, view(R.id.iv_dark_background).getVisibility());
        click(toggle(R.id.tg_daily_notification));
        assertFalse(prefs.isDailyNotification());
        click(toggle(R.id.tg_notifi_ongoing));
        assertTrue(prefs.isOnGoingNotification());
        // Turning the ongoing notification on must also queue its work, checked through
        // ongoingQueued().
        assertTrue(ongoingQueued());

        // Switching news off asks for confirmation, and after the negative button news is off and
        // the toggle unchecked. Switching it back on takes effect at once and shows the permission
        // explanation.
        click(toggle(R.id.tg_daily_weather_news));
        assertTrue(shows(R.string.lbl_confirm_turn_off_weather_news, false));
        press(DialogAction.NEGATIVE);
        assertFalse(WeatherNewsPrefs.isNewsEnabled(context) || toggle(R.id.tg_daily_weather_news).isChecked());
        click(toggle(R.id.tg_daily_weather_news));
        assertTrue(WeatherNewsPrefs.isNewsEnabled(context));
        assertTrue(shows(R.string.lbl_description_today_weather_news_permission, false));
        dialog().dismiss();

        // Enabling the lock screen first opens the overlay-permission settings for a result. The
        // preference stays off until that result returns with overlays allowed; then the service
        // starts and a toast confirms.
        click(toggle(R.id.tg_lock_screen));
        ShadowActivity.IntentForResult overlay = shadow.getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlay.intent.getAction());
        assertFalse(prefs.isLockScreenEnabled());
        ShadowSettings.setCanDrawOverlays(true);
        shadow.receiveResult(overlay.intent, Activity.RESULT_OK, null);
        assertTrue(prefs.isLockScreenEnabled());
        assertEquals(s(R.string.msg_lock_screen_on), toast());
        assertEquals(RegisterLockScreenService.class.getName(), lastService());
        // Disabling asks for confirmation, and the positive button clears the preference and stops
        // the same service.
        click(toggle(R.id.tg_lock_screen));
        assertTrue(shows(R.string.txt_off_lock_screen, false));
        press(DialogAction.POSITIVE);
        assertFalse(prefs.isLockScreenEnabled());
        assertEquals(RegisterLockScreenService.class.getName(), app.getNextStoppedService().getComponent().getClassName());
    }

    /** The last service started since the previous call. */
    String lastService() {
        // Drains the started-service queue and keeps the last intent. At least one service must
        // have started since the previous call; otherwise last stays null and reading its
        // component throws NullPointerException.
        Intent last = null;
        for (Intent next = app.getNextStartedService(); next != null; next = app.getNextStartedService()) last = next;
        return last.getComponent().getClassName();
    }

    @Test
    public void autoStartBannerOpensTheMakersScreenAndInfoExplains() throws Exception {
        // Registers the maker's auto-start activity with the package manager so it resolves; with
        // the ongoing notification also on, the banner is expected to be visible after resume.
        ComponentName miui = new ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity");
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(miui);
        prefs.setOnGoingNotification(true);
        start();
        idle(300);
        controller.pause().resume();
        assertEquals(View.VISIBLE, view(R.id.rl_auto_start_manager).getVisibility());
        drain();
        click(view(R.id.ll_auto_start_manager));
        assertTrue(shows(R.string.lbl_enable_auto_start_content, false));
        // Confirming opens exactly that component, hides the banner and records auto-start as
        // enabled.
        press(DialogAction.POSITIVE);
        assertEquals(miui, shadowOf(activity).getNextStartedActivity().getComponent());
        assertEquals(View.GONE, view(R.id.rl_auto_start_manager).getVisibility());
        assertTrue(AutoStartDialogUtils.isAutoStartEnabled(context));
        // The info icon shows the same explanation, but its positive button carries an
        // acknowledgement label instead.
        click(view(R.id.iv_auto_start_info));
        assertTrue(shows(R.string.lbl_enable_auto_start_content, false));
        assertEquals(s(R.string.lbl_ok_got_it), dialog().getActionButton(DialogAction.POSITIVE).getText().toString());
    }

    @Test
    public void linksOpenTheirScreensAndStoreAndRadarIsHidden() throws Exception {
        // Registers a share target for text/plain ACTION_SEND, so the share row has an app to name
        // in its inner intent.
        ResolveInfo twitter = new ResolveInfo();
        twitter.activityInfo = new ActivityInfo();
        twitter.activityInfo.packageName = "com.twitter.android";
        twitter.activityInfo.name = "com.twitter.android.Composer";
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), twitter);
        ShadowActivity shadow = start();
        idle(300);
        drain();
        assertEquals(View.GONE, view(R.id.rll_weather_radar).getVisibility());
        click(view(R.id.lnl_location));
        ShadowActivity.IntentForResult places = shadow.getNextStartedActivityForResult();
        assertEquals(ManagerLocationsActivity.class.getName(), places.intent.getComponent().getClassName());
        // Keeps the low 16 bits, where the support FragmentActivity puts the request code when a
        // fragment starts the activity; for example, 0x10071 & 0xffff = 0x71 = 113.
        assertEquals(113, places.requestCode & 0xffff);
        drain();
        String pkg = "market://details?id=com.weather.radar.channel.free.apps.today";
        // The full-version link is the app's own store page with ".pro" appended to the package
        // id.
        assertEquals(pkg + ".pro", opened(R.id.lnl_get_full_version).getDataString());
        assertEquals(pkg, opened(R.id.lnl_rate).getDataString());
        assertEquals(AppWidgetsGuideActivity.class.getName(), opened(R.id.lnl_weather_widgets).getComponent().getClassName());
        // The report and share rows start chooser intents, so the real target sits in the
        // EXTRA_INTENT extra.
        Intent mail = opened(R.id.lnl_report_problem).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("support@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        Intent share = opened(R.id.lnl_share).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.twitter.android", share.getPackage());
        // more apps: the store path request goes through the app's Volley queue; here its proxy refuses, so the fixed link opens
        int closed;
        // Binding to port 0 picks a free port, and closing the socket leaves nothing listening
        // there, so HTTPS connections through this proxy are refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(closed));
        try {
            drain();
            click(view(R.id.lnl_more_app));
            waitFor(() -> shadow.peekNextStartedActivity() != null);
            assertEquals("market://details?id=com.weather.forecast.radar.channel.daily.live.today", shadow.getNextStartedActivity().getDataString());
        } finally {
            // Clearing in finally keeps the proxy from carrying into later tests even when an
            // assertion fails.
            System.clearProperty("https.proxyHost");
            System.clearProperty("https.proxyPort");
        }
    }

    /**
     * Clicks the view and returns the next activity intent started, or null if the click started
     * none.
     */
    Intent opened(int id) {
        click(view(id));
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Three changed settings must each be saved and post one event per change, in dialog order,
     * and the home page must redraw in the new unit.
     */
    @Test
    public void unitSettingsSaveOnlyChangesAndThePagesFollow() throws Exception {
        add(context, "Alpha Town", ALPHA);
        prefs.setOnGoingNotification(true);
        start();
        TextView now = view(R.id.tvTemperature);
        waitFor(() -> "16".equals(now.getText().toString()));
        click(view(R.id.lnl_unit_settings));
        idle(600);
        // The unit dialog is a support DialogFragment added under the tag "dialog"; its root view
        // comes from the temperature toggle, and the other controls are looked up from it.
        DialogFragment units = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog");
        View dialog = units.getDialog().findViewById(R.id.tg_temperature).getRootView();
        click(dialog.findViewById(R.id.tg_temperature));
        click(dialog.findViewById(R.id.tg_time_format));
        // The distance row opens a second list dialog, which dialog() now returns; its third row
        // (index 2) selects "m/s".
        click(dialog.findViewById(R.id.rl_distance_format));
        RecyclerView rows = dialog().getRecyclerView();
        idle(10);
        rows.getChildAt(2).performClick();
        assertEquals("m/s", ((TextView) dialog.findViewById(R.id.tv_distance_format)).getText().toString());
        // Cancelling jobs and clearing recorded events here means the checks below see only what
        // the done button causes.
        context.getSystemService(JobScheduler.class).cancelAll();
        events.clear();
        click(dialog.findViewById(R.id.btn_done));
        assertEquals(List.of(EventSettings.TEMPERATURE_UNIT_CHANGED, EventSettings.TIME_FORMAT_CHANGED, EventSettings.WIND_SPEED_UNIT_CHANGED), events);
        assertTrue(prefs.isFahrenheitTemperature() && prefs.isFormatTime12h());
        View timeRow = (View) dialog.findViewById(R.id.tg_time_format).getParent();
        assertEquals("12-hour time", ((TextView) ((ViewGroup) timeRow).getChildAt(0)).getText().toString());
        // The stored value "Ms" differs from the label "m/s" shown in the dialog.
        assertEquals("Ms", prefs.getWindSpeedUnit());
        assertTrue(ongoingQueued());
        // 16 °C in Fahrenheit is 16 × 9/5 + 32 = 60.8, shown as 61.
        waitFor(() -> "61".equals(now.getText().toString()));
    }

    @Test
    @Config(qualifiers = "pt")
    public void languageListFollowsTheCountryAndTheChoiceIsSaved() throws Exception {
        // A one-element array lets the handler lambda read a value the test changes between
        // lookups.
        String[] country = {null};
        HttpServer lookup = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        lookup.createContext("/", exchange -> {
            // With no country set, the handler answers 404 with length -1, which HttpServer treats
            // as no body; otherwise it answers 200 with the country bytes.
            byte[] body = country[0] == null ? new byte[0] : country[0].getBytes();
            exchange.sendResponseHeaders(country[0] == null ? 404 : 200, body.length == 0 ? -1 : body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        lookup.start();
        // Points plain-HTTP proxying at the local server, so the app's HTTP requests reach it
        // whatever host they name.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(lookup.getAddress().getPort()));
        try {
            start();
            idle(300);
            // no SIM, no stored code, the lookup fails: "US", so the device's language without a country follows English
            assertEquals("Português", languages().get(2));
            // Once the lookup answers "BR", the picker offers the Brazilian variant and the code
            // is stored in preferences.
            country[0] = "BR";
            assertEquals("Português (Brasil)", languages().get(2));
            assertEquals("BR", prefs.getCountryCodeByIp());
            // With the lookup failing again, the stored code alone still selects the Brazilian
            // variant.
            country[0] = null;
            assertEquals("Português (Brasil)", languages().get(2));
            // Clearing the stored code and setting the SIM country to "br" checks that the SIM
            // also selects it.
            prefs.setCountryCodeByIp("");
            shadowOf(context.getSystemService(TelephonyManager.class)).setSimCountryIso("br");
            List<String> rows = languages();
            assertEquals(List.of(s(R.string.lbl_auto), "English", "Português (Brasil)"), rows.subList(0, 3));
            List<String> rest = rows.subList(3, rows.size());
            // Rows after the first three must already be in alphabetical order.
            assertEquals(rest.stream().sorted().collect(Collectors.toList()), rest);
            // Picking row 2 and confirming saves the tag "pt-BR" and asks for a restart.
            dialog().getRecyclerView().getChildAt(2).performClick();
            press(DialogAction.POSITIVE);
            assertEquals("pt-BR", LocaleHelper.getLanguage(context));
            assertTrue(shows(R.string.msg_restart_to_change_config, false));
            // the restart follows 3 s later and ends the process: the test stops here
        } finally {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
            lookup.stop(0);
        }
    }

    /** Opens the language picker; returns its rows. */
    List<String> languages() throws Exception {
        // Dismisses any open dialog first, so the click opens a fresh picker and dialog() refers
        // to it.
        if (dialog() != null) dialog().dismiss();
        click(view(R.id.lnl_languages_settings));
        waitFor(() -> dialog() != null && dialog().getRecyclerView() != null);
        RecyclerView rv = dialog().getRecyclerView();
        List<String> rows = new java.util.ArrayList<>();
        // Binds every adapter position to a newly created holder of view type 0 instead of reading
        // attached children, so rows outside the visible area are read too.
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = rv.getAdapter().createViewHolder(rv, 0);
            rv.getAdapter().bindViewHolder(holder, i);
            rows.add(((TextView) holder.itemView).getText().toString());
        }
        return rows;
    }
}
