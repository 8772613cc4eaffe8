/*
 * Screen of on/off options for the widgets, plus a row that opens an opacity fragment. initData
 * installs the toolbar as the action bar, sets each switch from WidgetPreferences and colors the
 * labels for a dark or light background. Each later switch change is written straight back to
 * WidgetPreferences through the check handlers. Only the show-setting handler also calls
 * WeatherFormatter.updateWidgets, so the other options are stored without an immediate refresh.
 * The opacity row pushes ChangeOpacityFragment into fragment_container, and back navigation
 * restores the title.
 */
package com.weather.radar.channel.free.apps.today.ui.widget_guide;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import com.weather.radar.channel.free.apps.today.BuildFlags;
import com.weather.radar.channel.free.apps.today.R;
import com.weather.radar.channel.free.apps.today.prefs.AppPreferences;
import com.weather.radar.channel.free.apps.today.ui.base.BaseActivity;
import com.weather.radar.channel.free.apps.today.ui.widgets.WidgetPreferences;
import com.weather.radar.channel.free.apps.today.util.FragmentNavigator;
import com.weather.radar.channel.free.apps.today.util.LocaleHelper;
import com.weather.radar.channel.free.apps.today.util.ResourceUtils;
import com.weather.radar.channel.free.apps.today.util.WeatherFormatter;
import com.weather.radar.channel.free.apps.today.util.storage.AdPlacement;
import com.weather.radar.channel.free.apps.today.util.storage.AdsHelper;

import java.util.Objects;

public class AppWidgetSettingActivity extends BaseActivity {
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.switch_show_setting_on_widget)
    SwitchCompat switchShowSettingOnWidget;
    @BindView(R.id.switch_open_calendar)
    SwitchCompat switchOpenCalendar;
    @BindView(R.id.switch_open_alarm)
    SwitchCompat switchOpenAlarm;
    @BindView(R.id.fr_ads_container)
    FrameLayout frAdsContainer;
    @BindView(R.id.iv_arrow_widget_opacity)
    AppCompatImageView ivArrowWidgetOpacity;
    @BindView(R.id.tv_change_opacity)
    TextView tvChangeOpacity;
    @BindView(R.id.tv_show_setting_option)
    TextView tvShowSettingOption;
    @BindView(R.id.tv_open_calendar)
    TextView tvOpenCalendar;
    @BindView(R.id.tv_open_alarm)
    TextView tvOpenAlarm;
    @BindView(R.id.switch_show_current_location)
    SwitchCompat switchShowCurrentLocation;
    @BindView(R.id.switch_show_date_time)
    SwitchCompat switchShowDateTime;
    @BindView(R.id.tv_show_current_location)
    TextView tvShowCurrentLocation;


    @Override
    public int getLayoutResId() {
        return R.layout.activity_app_widget_settings;
    }

    @Override
    public void initViews() {

    }

    @Override
    public void initData() {
        setSupportActionBar(toolbar);
        // requireNonNull makes a missing action bar fail right here with NullPointerException
        // instead of at a later call.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        loadSwitchStates();
        applyThemeColors();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The activity's base context is the one that LocaleHelper.applyLocale returns, so
        // resource lookups go through that context.
        super.attachBaseContext(LocaleHelper.applyLocale(newBase));
    }

    /**
     * Reads the dark-background flag once and applies one color to the five labels, while the
     * arrow swaps between its white and black drawables.
     */
    private void applyThemeColors() {
        int colorText;
        // Light text and arrow on a dark background, dark ones otherwise
        if (AppPreferences.getInstance().isDarkBackgroundEnabled()) {
            colorText = ResourceUtils.getColor(this, R.color.white);
            ivArrowWidgetOpacity.setImageResource(R.drawable.ic_arrow_right_white_24dp);
        } else {
            colorText = ResourceUtils.getColor(this, R.color.black);
            ivArrowWidgetOpacity.setImageResource(R.drawable.ic_arrow_right_black_24dp);
        }
        tvChangeOpacity.setTextColor(colorText);
        tvShowSettingOption.setTextColor(colorText);
        tvOpenCalendar.setTextColor(colorText);
        tvOpenAlarm.setTextColor(colorText);
        tvShowCurrentLocation.setTextColor(colorText);
    }

    /**
     * If the check listeners are already attached, a setChecked that changes a switch's state
     * fires its handler. That handler writes the same value back, and for the show-setting switch
     * it also refreshes the widgets.
     */
    public void loadSwitchStates() {
        switchShowSettingOnWidget.setChecked(WidgetPreferences.isShowSettingOnWidget(this));
        switchOpenCalendar.setChecked(WidgetPreferences.isOpenCalendarWhenClickDate(this));
        switchOpenAlarm.setChecked(WidgetPreferences.isOpenAlarmWhenClickTime(this));
        switchShowCurrentLocation.setChecked(WidgetPreferences.isShowCurrentLocationName(this));
        switchShowDateTime.setChecked(WidgetPreferences.isShowDateTime(this));
    }

    @OnClick(R.id.rl_change_opacity)
    void onChangeOpacity() {
        // The title changes before the fragment is shown, and onBackPressed sets it back to
        // lbl_widget_settings while a back stack entry exists.
        Objects.requireNonNull(getSupportActionBar()).setTitle(R.string.lbl_change_opacity);
        FragmentNavigator.showFragment(ChangeOpacityFragment.newInstance(), true, getSupportFragmentManager(), R.id.fragment_container);
    }

    @OnCheckedChanged(R.id.switch_show_setting_on_widget)
    void onCheckedChangeShowSetting(CompoundButton buttonView, boolean isChecked) {
        // The preference is saved before updateWidgets runs, so any read of it during the refresh
        // already sees the new value.
        WidgetPreferences.setShowSettingOnWidget(this, isChecked);
        WeatherFormatter.updateWidgets(this);
    }

    @OnCheckedChanged(R.id.switch_open_calendar)
    void onCheckedChangeOpenCalendar(CompoundButton buttonView, boolean isChecked) {
        // This value is stored only, with no widget refresh, unlike the show-setting switch.
        WidgetPreferences.setOpenCalendarWhenClickDate(this, isChecked);
    }

    @OnCheckedChanged(R.id.switch_open_alarm)
    void onCheckedChangeOpenAlarm(CompoundButton buttonView, boolean isChecked) {
        WidgetPreferences.setOpenAlarmWhenClickTime(this, isChecked);
    }

    @OnCheckedChanged(R.id.switch_show_current_location)
    void onCheckedChangeShowCurrentLocationName(CompoundButton buttonView, boolean isChecked) {
        WidgetPreferences.setShowCurrentLocationName(this, isChecked);
    }

    @OnCheckedChanged(R.id.switch_show_date_time)
    void onCheckedChangeShowDateTime(CompoundButton buttonView, boolean isChecked) {
        WidgetPreferences.setShowDateTime(this, isChecked);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The banner is attached on every resume when ads are enabled, not once in initData.
        if (BuildFlags.ADS_ENABLED) {
            AdsHelper.attachAdView(frAdsContainer, AdPlacement.BANNER);
        }
    }


    @Override
    public void onBackPressed() {
        // Leaving the opacity screen restores the settings title
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            // The count is checked before super.onBackPressed pops the entry. With an empty stack
            // the back press finishes the activity and the title is left alone.
            Objects.requireNonNull(getSupportActionBar()).setTitle(R.string.lbl_widget_settings);
        }
        super.onBackPressed();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation reuses the back logic, so it either leaves the opacity fragment or closes
        // the screen, and then returns the super result.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

}
