/*
 * Defines the two sides of the unit settings screen. The View only displays values it is handed.
 * The Presenter keeps the pending choices from the toggles and option dialogs until saveSettings
 * stores them. A true flag in setTemperatureUnit means Fahrenheit.
 */
package com.weather.radar.channel.free.apps.today.ui.home.navigation.unitsetting;

import com.weather.radar.channel.free.apps.today.ui.base.mvp.core.fragment.FragmentPresenter;
import com.weather.radar.channel.free.apps.today.ui.base.mvp.core.fragment.FragmentView;

interface UnitSettingsContract {

	interface View extends FragmentView {
		void setTimeFormatChecked(boolean checked);

		void setTemperatureChecked(boolean checked);

		void setDateFormat(String format);

		void setWindSpeedFormat(String format);

		void setPressureFormat(String format);

		void setPrecipitationFormat(String format);
	}

	interface Presenter extends FragmentPresenter {
		void setTimeFormat(boolean timeFormat);

		void setTemperatureUnit(boolean fahrenheit);

		void showDateFormatDialog();

		void showWindSpeedDialog();

		void showPressureDialog();

		void showPrecipitationDialog();

		void saveSettings();
	}
}
