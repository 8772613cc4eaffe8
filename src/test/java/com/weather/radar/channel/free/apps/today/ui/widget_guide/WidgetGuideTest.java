/*
 * Robolectric tests for two widget screens. The gallery lists sixteen previews, opens a four-page
 * how-to pager as a back-stack fragment from a card or the menu, and links to the widget settings.
 * On the settings screen, switches save as soon as they are clicked, and an opacity page previews
 * the chosen value but saves and pushes it to bound widgets only on Apply. The helpers idle the
 * main looper after each click so fragment transactions and posted work finish before checks.
 */
package com.weather.radar.channel.free.apps.today.ui.widget_guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.weather.radar.channel.free.apps.today.R;
import com.weather.radar.channel.free.apps.today.ui.widgets.WidgetPreferences;
import com.weather.radar.channel.free.apps.today.ui.widgets.transparent.WidgetTransparentProvider_4x2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** The widget gallery with its how-to pager, and the widget settings with the opacity screen. */
@RunWith(RobolectricTestRunner.class)
public class WidgetGuideTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void click(AppCompatActivity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private static String title(AppCompatActivity activity) {
        return String.valueOf(activity.getSupportActionBar().getTitle());
    }

    private static boolean guideMenuVisible(AppCompatActivity activity) {
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_widget_guide).isVisible();
    }

    @Test
    public void galleryShowsTheSixteenPreviewsAndItsCardsAndMenuLeadOn() {
        AppWidgetsGuideActivity activity = Robolectric.buildActivity(AppWidgetsGuideActivity.class).setup().get();
        RecyclerView grid = activity.findViewById(R.id.rv_app_widgets);
        assertEquals(16, grid.getAdapter().getItemCount());
        assertEquals("App widgets", title(activity));
        // The second grid cell is a 4x2 widget, labelled with a " [4x2]" suffix.
        TextView lastName = grid.getChildAt(1).findViewById(R.id.tv_widget_name);
        assertTrue(lastName.getText().toString().endsWith(" [4x2]"));

        grid.getChildAt(0).findViewById(R.id.card_view).performClick();
        idle();
        assertEquals("How to add a widget", title(activity));
        // The guide hides its own menu entry while it is shown; going back restores both the title
        // and the entry, and removes the pager.
        assertFalse(guideMenuVisible(activity));
        activity.onBackPressed();
        idle();
        assertEquals("App widgets", title(activity));
        assertTrue(guideMenuVisible(activity));
        assertNull(activity.findViewById(R.id.pager_widget_guide));

        shadowOf(activity).clickMenuItem(R.id.action_widget_guide);
        idle();
        // Opening the guide from the menu pushes exactly one back-stack entry.
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());
        shadowOf(activity).clickMenuItem(R.id.action_widget_settings);
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(AppWidgetSettingActivity.class.getName(), settings.getComponent().getClassName());
    }

    @Test
    public void howToPagerStepsThroughFourPagesAndItsLastButtonCloses() {
        AppWidgetsGuideActivity activity = Robolectric.buildActivity(AppWidgetsGuideActivity.class).setup().get();
        // Twice: the second guide must show its pages again.
        for (int round = 0; round < 2; round++) {
            activity.showWidgetGuide();
            idle();
            ViewPager pager = activity.findViewById(R.id.pager_widget_guide);
            TextView next = activity.findViewById(R.id.tv_next_guide);
            assertEquals(4, pager.getAdapter().getCount());
            assertEquals(app.getString(R.string.lbl_guide_app_widgets_step_0), text(pager, R.id.tv_step_description));
            for (int page = 0; page < 3; page++) {
                assertEquals("Next", next.getText().toString());
                // The first three clicks advance one page each, so the fourth page is index 3 and
                // its button reads "OK, got it".
                click(activity, R.id.ll_next_page);
            }
            assertEquals(3, pager.getCurrentItem());
            assertEquals("OK, got it", next.getText().toString());
            // On the last page the button pops the guide, leaving an empty back stack and the
            // gallery title.
            click(activity, R.id.ll_next_page);
            assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
            assertEquals("App widgets", title(activity));
        }
    }

    private static String text(ViewPager pager, int id) {
        // Reads from the pager's first child, which is the page-0 view at this point.
        return ((TextView) pager.getChildAt(0).findViewById(id)).getText().toString();
    }

    @Test
    public void settingsSwitchesAreSavedAtOnce() {
        AppWidgetSettingActivity activity = Robolectric.buildActivity(AppWidgetSettingActivity.class).setup().get();
        int[] switches = {R.id.switch_show_setting_on_widget, R.id.switch_open_calendar, R.id.switch_open_alarm,
                R.id.switch_show_current_location, R.id.switch_show_date_time};
        for (int id : switches) {
            // Only "show setting on widget" starts checked, so one click on each switch flips that
            // one off and the others on.
            assertEquals(id == R.id.switch_show_setting_on_widget, ((SwitchCompat) activity.findViewById(id)).isChecked());
            click(activity, id);
        }
        assertFalse(WidgetPreferences.isShowSettingOnWidget(app));
        assertTrue(WidgetPreferences.isOpenCalendarWhenClickDate(app));
        assertTrue(WidgetPreferences.isOpenAlarmWhenClickTime(app));
        assertTrue(WidgetPreferences.isShowCurrentLocationName(app));
        assertTrue(WidgetPreferences.isShowDateTime(app));
        // A new screen reads the saved values back.
        assertTrue(((SwitchCompat) Robolectric.buildActivity(AppWidgetSettingActivity.class).setup().get()
                .findViewById(R.id.switch_open_alarm)).isChecked());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void opacityIsPreviewedThenAppliedToTheWidgets() {
        // Binds widget id 7 to the transparent 4x2 provider, so Apply has a widget to update.
        shadowOf(AppWidgetManager.getInstance(app)).bindAppWidgetId(7, new ComponentName(app, WidgetTransparentProvider_4x2.class));
        AppWidgetSettingActivity activity = Robolectric.buildActivity(AppWidgetSettingActivity.class).setup().get();
        click(activity, R.id.rl_change_opacity);
        assertEquals("Change opacity", title(activity));
        SeekBar seekBar = activity.findViewById(R.id.seek_bar_opacity);
        // Progress is a percentage of the stored opacity: 5 matches the stored 0.05.
        assertEquals(5, seekBar.getProgress());
        seekBar.setProgress(40);
        // Moving the bar changes only the preview's alpha: 40 gives 0.4, and the stored value
        // stays 0.05.
        assertEquals(0.4f, activity.findViewById(R.id.iv_background_preview).getAlpha(), 0.001);
        assertEquals(0.05f, WidgetPreferences.getTransparentOpacity(app), 0.001);

        // Cleared so that the first recorded broadcast is the one Apply sends.
        shadowOf(app).clearBroadcastIntents();
        click(activity, R.id.btn_apply);
        assertEquals(0.4f, WidgetPreferences.getTransparentOpacity(app), 0.001);
        assertEquals(app.getString(R.string.msg_set_opacity_successfully), ShadowToast.getTextOfLatestToast());
        Intent update = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals(AppWidgetManager.ACTION_APPWIDGET_UPDATE, update.getAction());
        assertEquals(7, update.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS)[0]);
        ImageView background = shadowOf(AppWidgetManager.getInstance(app)).getViewFor(7).findViewById(R.id.iv_background_widget);
        // The saved 0.4 becomes a background alpha of 0.4 × 255 = 102, with a tolerance of 1 for
        // rounding.
        assertEquals(102, Color.alpha(((BitmapDrawable) background.getDrawable()).getBitmap().getPixel(0, 0)), 1);

        activity.onBackPressed();
        idle();
        assertEquals("Widget settings", title(activity));
    }
}
