/*
 * Robolectric tests of MainActivity's Hourly and Daily tabs. Each test serves a place JSON through
 * NowTabTest's helpers, saves the place, opens the home screen, selects a tab and waits until its
 * list holds the expected number of rows. Times and dates are checked by formatting the same
 * instants in the place's own time zone, so the expected text does not depend on the machine's
 * zone. Tapping a row's detail area must open a dialog that repeats that row's values.
 */
package com.weather.radar.channel.free.apps.today.ui.home.tabs;

import static com.weather.radar.channel.free.apps.today.ui.home.tabs.NowTabTest.*;
import static org.junit.Assert.*;

import android.app.Dialog;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.weather.radar.channel.free.apps.today.R;
import com.weather.radar.channel.free.apps.today.ui.home.main.MainActivity;
import com.weather.radar.channel.free.apps.today.ui.home.tabdaily.DailyFragment;
import com.weather.radar.channel.free.apps.today.ui.home.tabhourly.HourlyFragment;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The Hourly and Daily tabs of MainActivity, fed by the weather server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HourlyDailyTabTest {
    static final String ZONE = "America/Los_Angeles";
    /**
     * Fresh directory for each test, handed to serve().
     */
    @Rule public TemporaryFolder folder = new TemporaryFolder();
    ActivityController<MainActivity> controller;
    /**
     * Current time in epoch seconds, truncated to midnight UTC; for example, 90000 s gives 90000 /
     * 86400 = 1, then 1 × 86400 = 86400.
     */
    final long day = System.currentTimeMillis() / 1000 / 86400 * 86400;

    @After
    public void tearDown() {
        // controller is still null if open() failed before building the activity; the server is
        // stopped either way.
        if (controller != null) controller.pause().stop().destroy();
        stopServer();
    }

    /** Serves and saves one place, opens the home screen on the given tab; returns the tab's list. */
    RecyclerView open(String placeJson, Class<? extends Fragment> tab, int position, int list, int rows) throws Exception {
        serve(folder.getRoot(), placeJson);
        save("Alpha", 10);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity act = controller.get();
        waitFor(() -> ((TextView) act.findViewById(R.id.tvTitle)).getText().toString().equals("Alpha"));
        ((TabLayout) act.findViewById(R.id.tab_layout)).getTabAt(position).select();
        // A one-element array lets the polling lambda hand the found fragment back.
        Fragment[] found = new Fragment[1];
        waitFor(() -> {
            for (Fragment f : act.getSupportFragmentManager().getFragments()) if (tab.isInstance(f)) found[0] = f;
            // Keeps polling until a fragment of the tab's class exists and its list holds exactly
            // rows items.
            return found[0] != null && count(found[0].getView().findViewById(list)) == rows;
        });
        return found[0].getView().findViewById(list);
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static String local(long seconds, String pattern) {
        // Formats in the default locale, but always in ZONE rather than the machine's zone.
        return DateTimeFormatter.ofPattern(pattern, Locale.getDefault()).withZone(ZoneId.of(ZONE)).format(Instant.ofEpochSecond(seconds));
    }

    @Test
    public void hourlyTabListsHoursInPlaceTimeZoneWithDetailDialog() throws Exception {
        RecyclerView list = open(place("Alpha", 10, ZONE, 68, true), HourlyFragment.class, 2, R.id.rvHour, 3);
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        // day + 36000 is 10:00 UTC of that day; in Los Angeles at UTC−8 that reads 02:00, which is
        // why local() builds the expected text.
        assertEquals(local(day + 36000, "HH:mm"), text(row, R.id.tvTimeHour));
        assertEquals("20", text(row, R.id.tvTemperature));
        View detail = row.findViewById(R.id.ll_detail_weather_item);
        // The row's own detail area is gone, yet a click on it must still open the detail dialog.
        assertEquals(View.GONE, detail.getVisibility());
        click(detail);
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertEquals(local(day + 36000, "HH:mm"), ((TextView) d.findViewById(R.id.tvTimeHour)).getText().toString());
        assertEquals("20", ((TextView) d.findViewById(R.id.tvTemperature)).getText().toString());
    }

    @Test
    public void dailyTabListsDaysInPlaceTimeZoneWithMoonPhaseAndDetailDialog() throws Exception {
        RecyclerView list = open(place("Alpha", 10, ZONE, 68, true), DailyFragment.class, 3, R.id.rv_day, 2);
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        // Midnight UTC is the previous afternoon in Los Angeles, so the expected weekday comes
        // from the zone, not from day itself.
        assertEquals(local(day, "EEEE"), text(row, R.id.tvDay));
        assertEquals("14", text(row, R.id.tvMinTemperature));
        assertEquals("23", text(row, R.id.tvMaxTemperature));
        assertTrue(text(row, R.id.tv_moon_phases).endsWith("Full Moon"));
        // The row's date uses Android's medium date format for the row's context, set to the
        // place's zone.
        java.text.DateFormat medium = android.text.format.DateFormat.getMediumDateFormat(row.getContext());
        medium.setTimeZone(java.util.TimeZone.getTimeZone(ZONE));
        String date = medium.format(day * 1000L);
        assertEquals(date, text(row, R.id.tvDateHourly));
        click(row.findViewById(R.id.ll_detail_weather_item));
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        // The dialog puts the short weekday and a comma before the same date.
        assertEquals(local(day, "EEE") + ", " + date, ((TextView) d.findViewById(R.id.tvDateHourly)).getText().toString());
        assertEquals("23", ((TextView) d.findViewById(R.id.tvMaxTemperature)).getText().toString());
    }

    @Test
    public void dailyTabKeepsDaysWhenHourlyDataIsMissing() throws Exception {
        // The last flag changes the served data; open() itself is the check here, since the daily
        // list must still reach two rows.
        open(place("Alpha", 10, ZONE, 68, false), DailyFragment.class, 3, R.id.rv_day, 2);
    }

    @Test
    public void dailyRowsShowTheirOwnDaysMoonPhase() throws Exception {
        // replaceFirst changes only the first moonPhase value, so only the first day gets 0 and
        // the second keeps its own value.
        String newMoonFirst = place("Alpha", 10, ZONE, 68, true).replaceFirst("\"moonPhase\":0.5", "\"moonPhase\":0");
        RecyclerView list = open(newMoonFirst, DailyFragment.class, 3, R.id.rv_day, 2);
        // A fresh holder bound to position 1 reads the second row even if it is not laid out.
        RecyclerView.ViewHolder second = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(second, 1);
        // Expecting "Full Moon" here shows that each row uses its own day's phase, not the first
        // day's.
        assertTrue(text(second.itemView, R.id.tv_moon_phases).endsWith("Full Moon"));
    }
}
