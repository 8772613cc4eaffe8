/*
 * Connects SettingsActivity's annotated fields and click handlers to the inflated layout. The
 * constructor looks up each required view by id, casts it, stores it on the activity, and attaches
 * click listeners that call onClickWindFormat and onClickDone. unbind reverses this by nulling the
 * activity's fields and removing both listeners, and may run only once per binding.
 */
package com.weather.radar.channel.free.apps.today.ui.settings;

import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.weather.radar.channel.free.apps.today.R;

/**
 * Binds the fields and click listeners of {@link SettingsActivity}.
 */
public class SettingsActivity_ViewBinding implements Unbinder {

    /**
     * Cleared by unbind; a null value marks the binding as already released.
     */
    private SettingsActivity target;

    /**
     * The two clickable views are kept here only so unbind can detach their listeners.
     */
    private View windSpeedFormatView;

    private View doneView;

    public SettingsActivity_ViewBinding(SettingsActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredViewAsType fails if the id is absent or of another type, and the quoted text
        // names the field in that error.
        target.tgTemperature = Utils.findRequiredViewAsType(source, R.id.tgTemperature_setting, "field 'tgTemperature'", ToggleButton.class);
        target.tgTimeFormat = Utils.findRequiredViewAsType(source, R.id.tg_format_time_setting, "field 'tgTimeFormat'", ToggleButton.class);
        target.tgLockScreen = Utils.findRequiredViewAsType(source, R.id.tgLock_settings, "field 'tgLockScreen'", ToggleButton.class);
        target.tgNotification = Utils.findRequiredViewAsType(source, R.id.tgNotifi_settings, "field 'tgNotification'", ToggleButton.class);
        target.tgOnGoingNotification = Utils.findRequiredViewAsType(source, R.id.tg_notifi_on_going_settings, "field 'tgOnGoingNotification'", ToggleButton.class);
        target.tvWindSpeedFormat = Utils.findRequiredViewAsType(source, R.id.tv_wind_speed_format, "field 'tvWindSpeedFormat'", TextView.class);
        view = Utils.findRequiredView(source, R.id.rl_wind_speed_format, "method 'onClickWindFormat'");
        windSpeedFormatView = view;
        // DebouncingOnClickListener drops repeat clicks in quick succession, so one tap runs the
        // handler once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickWindFormat();
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_done, "method 'onClickDone'");
        doneView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickDone();
            }
        });
    }

    @Override
    public void unbind() {
        SettingsActivity target = this.target;
        // A second unbind throws because the first one already nulled target.
        if (target == null)
            throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tgTemperature = null;
        target.tgTimeFormat = null;
        target.tgLockScreen = null;
        target.tgNotification = null;
        target.tgOnGoingNotification = null;
        target.tvWindSpeedFormat = null;

        // Listeners are removed so the views no longer call into the activity after unbinding.
        windSpeedFormatView.setOnClickListener(null);
        windSpeedFormatView = null;
        doneView.setOnClickListener(null);
        doneView = null;
    }
}
