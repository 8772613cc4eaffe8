/*
 * Declares both sides of the settings screen's MVP pair: the updates the presenter pushes to the
 * view, and the actions the view forwards to the presenter.
 */
package com.weather.radar.channel.free.apps.today.ui.settings;

import android.content.Context;
import android.widget.CompoundButton;

import com.weather.radar.channel.free.apps.today.ui.base.mvp.core.activity.ActivityPresenter;
import com.weather.radar.channel.free.apps.today.ui.base.mvp.core.activity.ActivityView;

public interface SettingsContract {
    /**
     * Implemented by SettingsActivity; each method updates one widget or one pair of widgets.
     */
    interface SettingsViewContract extends ActivityView {
        void showWindSpeedText(String name);
        void setTemperatureChecked(boolean isTemperatureF);
        void setTimeFormatChecked(boolean timeFormatChecked);
        void setNotificationsEnabled(boolean enabled);
    }

    /**
     * Actions the screen forwards. loadSettings is the entry point that loads the
     * initial settings.
     */
    interface SettingsPresenterContract extends ActivityPresenter {
        void loadSettings(Context context);
        void detectCountryCode();
        void onToggleChanged(CompoundButton compoundButton, boolean b);
        void showWindSpeedPicker();
        /**
         * Writes the collected values to AppPreferences and starts or cancels notifications.
         */
        void saveSettings();
    }
}
