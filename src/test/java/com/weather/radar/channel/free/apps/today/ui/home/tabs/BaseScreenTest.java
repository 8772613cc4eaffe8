/*
 * Robolectric tests of behaviour that screens share through their base activity. A saved language
 * sets the screen's configuration locale, and a tap outside a focused edit field hides the soft
 * keyboard. The dark-background setting shows an overlay view, and lifecycle events reach
 * registered listeners. Each test builds its own activity through Robolectric's controller.
 */
package com.weather.radar.channel.free.apps.today.ui.home.tabs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.weather.radar.channel.free.apps.today.R;
import com.weather.radar.channel.free.apps.today.prefs.AppPreferences;
import com.weather.radar.channel.free.apps.today.ui.base.lifecycle.LifecycleEvent;
import com.weather.radar.channel.free.apps.today.ui.base.lifecycle.LifecycleListener;
import com.weather.radar.channel.free.apps.today.ui.home.main.MainActivity;
import com.weather.radar.channel.free.apps.today.ui.locations.search.SearchLocationActivity;
import com.weather.radar.channel.free.apps.today.util.LocaleHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** What every screen gets from BaseActivity. */
@RunWith(RobolectricTestRunner.class)
public class BaseScreenTest {

    @Test
    public void savedLanguageIsAppliedToTheScreen() {
        // Saved before the activity is built, so the language is in place when the screen sets up
        // its resources.
        LocaleHelper.setLanguage(RuntimeEnvironment.getApplication(), "fr");
        SearchLocationActivity act = Robolectric.buildActivity(SearchLocationActivity.class).setup().get();
        assertEquals("fr", act.getResources().getConfiguration().locale.getLanguage());
    }

    @Test
    public void tapOutsideFocusedEditFieldHidesKeyboard() {
        SearchLocationActivity act = Robolectric.buildActivity(SearchLocationActivity.class).setup().get();
        EditText edit = act.findViewById(R.id.et_search_location);
        assertTrue(edit.requestFocus());
        shadowOf(act).setCurrentFocus(edit); // Robolectric's activity reports focus only when told
        InputMethodManager imm = (InputMethodManager) act.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(edit, 0);
        int[] at = new int[2];
        edit.getLocationOnScreen(at);
        // An ACTION_UP one pixel inside the field's top-left corner lands inside it, so the
        // keyboard stays up.
        act.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, at[0] + 1, at[1] + 1, 0));
        assertTrue(shadowOf(imm).isSoftInputVisible());
        // Two pixels above the field's top edge is outside it, so the same event now hides the
        // keyboard.
        act.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, at[0] + 1, at[1] - 2, 0));
        assertFalse(shadowOf(imm).isSoftInputVisible());
    }

    @Test
    public void darkBackgroundOverlayFollowsItsSetting() {
        AppPreferences.getInstance().setCountryCodeByIp("gb");
        AppPreferences.getInstance().setDarkBackgroundEnabled(true);
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(android.view.View.VISIBLE, c.get().findViewById(R.id.iv_dark_background).getVisibility());
        // Tears the activity down so it does not outlive this test.
        c.pause().stop().destroy();
    }

    @Test
    public void lifecycleEventsReachRegisteredListeners() {
        // The activity is only created here, so the listener is registered before start, resume
        // and the later steps run.
        ActivityController<SearchLocationActivity> c = Robolectric.buildActivity(SearchLocationActivity.class).create();
        List<LifecycleEvent> got = new ArrayList<>();
        c.get().addLifecycleListener(new LifecycleListener(c.get()) {
            @Override public void setupView() { }
            @Override protected void setupRecyclerView() { }
            @Override public void onLifecycleEvent(LifecycleEvent event) { got.add(event); }
        });
        c.start().resume().pause().stop().destroy();
        // Expects every LifecycleEvent value exactly once, in declaration order.
        assertEquals(Arrays.asList(LifecycleEvent.values()), got);
    }
}
