/*
 * Runs the first-run settings screen as the view half of an MVP pair: SettingsPresenter holds and
 * saves the values, while this activity forwards toggle changes and clicks to it and shows what it
 * reports back. On start it either sends a user already marked as member on to MainActivity with
 * selected extras, or asks the presenter to load defaults, and in both cases starts country
 * detection. Switching the lock-screen toggle on requests the permission LockScreenHelper checks,
 * and coming back without it switches the toggle off again. Pressing done saves through the
 * presenter and moves to MainActivity.
 */
package com.weather.radar.channel.free.apps.today.ui.settings;

import android.content.Intent;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import butterknife.BindView;
import butterknife.OnClick;

import com.weather.radar.channel.free.apps.today.R;
import com.weather.radar.channel.free.apps.today.prefs.AppPreferences;
import com.weather.radar.channel.free.apps.today.ui.base.mvp.core.activity.BaseActivityPresenter;
import com.weather.radar.channel.free.apps.today.ui.base.mvp.core.activity.MvpActivity;
import com.weather.radar.channel.free.apps.today.ui.home.main.MainActivity;
import com.weather.radar.channel.free.apps.today.ui.settings.SettingsContract.SettingsPresenterContract;
import com.weather.radar.channel.free.apps.today.ui.settings.SettingsContract.SettingsViewContract;
import com.weather.radar.channel.free.apps.today.util.LockScreenHelper;

/**
 * Settings screen. It sends members straight to MainActivity and otherwise collects the first-run
 * settings. Each getPresenter() call here is
 * null-checked.
 */
public class SettingsActivity extends MvpActivity<SettingsPresenterContract> implements CompoundButton.OnCheckedChangeListener, SettingsViewContract {

    /**
     * The toggles are filled in by SettingsActivity_ViewBinding before use, and their checked
     * state reaches the presenter's settings through onCheckedChanged.
     */
    @BindView(R.id.tgTemperature_setting)
    ToggleButton tgTemperature;

    @BindView(R.id.tg_format_time_setting)
    ToggleButton tgTimeFormat;

    @BindView(R.id.tgLock_settings)
    ToggleButton tgLockScreen;

    @BindView(R.id.tgNotifi_settings)
    ToggleButton tgNotification;

    @BindView(R.id.tg_notifi_on_going_settings)
    ToggleButton tgOnGoingNotification;

    /**
     * Shows the display name of the current wind speed unit, set by the presenter through
     * showWindSpeedText.
     */
    @BindView(R.id.tv_wind_speed_format)
    TextView tvWindSpeedFormat;

    @Override
    protected Class<? extends BaseActivityPresenter> getPresenterClass() {
        return SettingsPresenter.class;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_settings;
    }

    @Override
    public void initViews() {
        // The redirect runs first; for a member it has already called finish(), yet country
        // detection below still starts.
        redirectMemberOrLoadSettings();
        if (getPresenter() != null) {
            getPresenter().detectCountryCode();
        }
    }

    @Override
    public void initData() {
        // All five toggles share this activity as listener, so later state changes, including
        // those made by setChecked calls from the presenter, are passed to onToggleChanged.
        tgTemperature.setOnCheckedChangeListener(this);
        tgLockScreen.setOnCheckedChangeListener(this);
        tgNotification.setOnCheckedChangeListener(this);
        tgOnGoingNotification.setOnCheckedChangeListener(this);
        tgTimeFormat.setOnCheckedChangeListener(this);
    }

    @OnClick(R.id.rl_wind_speed_format)
    void onClickWindFormat() {
        if (getPresenter() != null) {
            getPresenter().showWindSpeedPicker();
        }
    }

    @OnClick(R.id.tv_done)
    void onClickDone() {
        if (getPresenter() != null) {
            // saveSettings also calls setMember(true) before the switch to the main screen.
            getPresenter().saveSettings();
        }
        // MainActivity is started even when no presenter is attached, and finish() takes this
        // screen off the back stack.
        startActivity(new Intent(SettingsActivity.this, MainActivity.class));
        finish();
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        if (getPresenter() != null) {
            // The presenter records the new state first; the permission check below only concerns
            // the lock toggle being switched on.
            getPresenter().onToggleChanged(compoundButton, b);
        }
        if (compoundButton.getId() == R.id.tgLock_settings && b) {
            if (!LockScreenHelper.getInstance().hasPermission(this)) { // request permission if not granted
                // onActivityResult looks for this helper's request code to handle the return from
                // the permission request.
                LockScreenHelper.getInstance().requestPermission(this);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == LockScreenHelper.REQUEST_CODE_OVERLAY_PERMISSION
                && !LockScreenHelper.getInstance().hasPermission(this)) {
            // Without the permission the toggle goes back off; with the initData listener attached
            // this also reaches onToggleChanged with false, so the stored lock setting matches the
            // toggle.
            tgLockScreen.setChecked(false);
        }
        // Every result, including the permission one, still goes on to the superclass.
        super.onActivityResult(requestCode, resultCode, data);
    }

    // Members go straight to the main screen; otherwise the settings are prepared.
    private void redirectMemberOrLoadSettings() {
        if (AppPreferences.getInstance().isMember()) {
            Intent intent = new Intent(this, MainActivity.class);
            // CLEAR_TOP removes activities above an existing MainActivity; together with
            // NO_ANIMATION below and overridePendingTransition(0, 0), the hand-off shows no
            // transition.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);

            // Each extra is copied only when its key is present, so MainActivity receives the same
            // keys this screen was started with.
            if (getIntent().getExtras() != null) {
                if (getIntent().getExtras().containsKey("ADDRESS_ID")) {
                    intent.putExtra("ADDRESS_ID", getIntent().getLongExtra("ADDRESS_ID", 0L));
                }
                if (getIntent().getExtras().containsKey("OPEN_WIDGET_SETTINGS")) {
                    intent.putExtra("OPEN_WIDGET_SETTINGS", getIntent().getExtras().getString("OPEN_WIDGET_SETTINGS"));
                }
            }

            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

            startActivity(intent);
            overridePendingTransition(0, 0);

            finish();
        } else {
            if (getPresenter() != null) {
                // Non-members get defaults detected and shown, with this activity passed as the
                // context.
                getPresenter().loadSettings(this);
            }
        }
    }

    @Override
    public void showWindSpeedText(String windSpeed) {
        tvWindSpeedFormat.setText(windSpeed);
    }

    @Override
    public void setNotificationsEnabled(boolean enabled) {
        // Both notification toggles follow the single flag the presenter passes, which is the
        // system notification state.
        tgNotification.setEnabled(enabled);
        tgOnGoingNotification.setEnabled(enabled);
    }

    @Override
    public void setTemperatureChecked(boolean isTemperatureF) {
        tgTemperature.setChecked(isTemperatureF);
    }

    @Override
    public void setTimeFormatChecked(boolean timeFormatChecked) {
        tgTimeFormat.setChecked(timeFormatChecked);
    }
}
