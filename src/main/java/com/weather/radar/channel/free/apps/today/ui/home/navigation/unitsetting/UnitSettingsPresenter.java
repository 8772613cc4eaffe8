/*
 * Holds the pending values of the unit settings screen and writes them to AppPreferences only when
 * the user saves. attach copies the six stored settings into fields and shows them on the View.
 * The toggle setters and the four option dialogs then change only these fields and the shown
 * labels. saveSettings compares each field with its stored value, writes only those that differ
 * and posts one MessageEventSettings on the default EventBus per changed setting, so listeners
 * react only to real changes. Widgets are refreshed on every save, whether or not anything
 * changed.
 */
package com.weather.radar.channel.free.apps.today.ui.home.navigation.unitsetting;

import android.content.Context;
import android.text.TextUtils;

import com.common.DateFormatter;
import com.weather.radar.channel.free.apps.today.R;
import com.weather.radar.channel.free.apps.today.models.Precipitation;
import com.weather.radar.channel.free.apps.today.models.Pressure;
import com.weather.radar.channel.free.apps.today.models.WindSpeed;
import com.weather.radar.channel.free.apps.today.models.eventbus.EventSettings;
import com.weather.radar.channel.free.apps.today.models.eventbus.MessageEventSettings;
import com.weather.radar.channel.free.apps.today.prefs.AppPreferences;
import com.weather.radar.channel.free.apps.today.ui.base.mvp.core.fragment.BaseFragmentPresenter;
import com.weather.radar.channel.free.apps.today.util.DialogUtils;
import com.weather.radar.channel.free.apps.today.util.NotificationUtils;
import com.weather.radar.channel.free.apps.today.util.WeatherFormatter;
import com.weather.radar.channel.free.apps.today.util.storage.DateFormatOptions;

import org.greenrobot.eventbus.EventBus;

public class UnitSettingsPresenter extends BaseFragmentPresenter<UnitSettingsContract.View>
		implements UnitSettingsContract.Presenter {
	/**
	 * These six fields are the pending state. They start as the stored values in attach and can
	 * differ from AppPreferences only until saveSettings runs.
	 */
	private boolean timeFormat12h;
	private boolean fahrenheit;
	private String dateFormat;
	private String windSpeedUnit;
	private String pressureUnit;
	private String precipitationUnit;

	@Override
	public void attach(Context context) {
		super.attach(context);
		timeFormat12h = AppPreferences.getInstance().isFormatTime12h();
		fahrenheit = AppPreferences.getInstance().isFahrenheitTemperature();
		dateFormat = AppPreferences.getInstance().getDateFormat();
		windSpeedUnit = AppPreferences.getInstance().getWindSpeedUnit();
		pressureUnit = AppPreferences.getInstance().getPressureUnit();
		precipitationUnit = AppPreferences.getInstance().getPrecipitationUnit();
		// The fields are loaded even when there is no view, so saving still works and only the
		// display is skipped.
		if (getView() != null) {
			getView().setTimeFormatChecked(timeFormat12h);
			getView().setTemperatureChecked(fahrenheit);
			// An empty or SYSTEM_DATE_FORMAT value shows the system label. Any other pattern is
			// shown as today's date in that pattern, so the user sees a sample date rather than
			// the pattern text.
			String dateFormatItem = TextUtils.isEmpty(dateFormat) || TextUtils.equals(dateFormat, "SYSTEM_DATE_FORMAT")
					? context.getString(R.string.lbl_system)
					: DateFormatter.format(System.currentTimeMillis(), dateFormat);
			getView().setDateFormat(dateFormatItem);
			// valueOf needs each stored unit string to match the name of an enum constant exactly.
			// A string that matches none throws IllegalArgumentException, and a null string throws
			// NullPointerException.
			getView().setWindSpeedFormat(WeatherFormatter.getUnitName(context, WindSpeed.valueOf(windSpeedUnit)));
			getView().setPressureFormat(WeatherFormatter.getUnitName(context, Pressure.valueOf(pressureUnit)));
			getView().setPrecipitationFormat(WeatherFormatter.getUnitName(context, Precipitation.valueOf(precipitationUnit)));
		}
	}

	@Override
	public void saveSettings() {
		// A change to temperature or time format also restarts the ongoing notification when it is
		// enabled, so the notification is rebuilt with the new setting.
		if (fahrenheit != AppPreferences.getInstance().isFahrenheitTemperature()) {
			AppPreferences.getInstance().setFahrenheitTemperature(fahrenheit);
			if (AppPreferences.getInstance().isOnGoingNotification()) {
				NotificationUtils.startOnGoingNotification(context);
			}
			// Each changed setting posts its own event type. For example, if temperature and date
			// format both changed, two events are posted, with temperature first.
			EventBus.getDefault().post(new MessageEventSettings(
					EventSettings.TEMPERATURE_UNIT_CHANGED));
		}

		if (timeFormat12h != AppPreferences.getInstance().isFormatTime12h()) {
			AppPreferences.getInstance().setFormatTime12h(timeFormat12h);
			if (AppPreferences.getInstance().isOnGoingNotification()) {
				NotificationUtils.startOnGoingNotification(context);
			}
			EventBus.getDefault().post(new MessageEventSettings(
					EventSettings.TIME_FORMAT_CHANGED));
		}

		// TextUtils.equals treats two nulls as equal, so a null field and a null stored value post
		// nothing.
		if (!TextUtils.equals(dateFormat, AppPreferences.getInstance().getDateFormat())) {
			AppPreferences.getInstance().setDateFormat(dateFormat);
			EventBus.getDefault().post(new MessageEventSettings(
					EventSettings.DATE_FORMAT_CHANGED));
		}

		if (!TextUtils.equals(windSpeedUnit, AppPreferences.getInstance().getWindSpeedUnit())) {
			AppPreferences.getInstance().setWindSpeedUnit(windSpeedUnit);
			EventBus.getDefault().post(new MessageEventSettings(
					EventSettings.WIND_SPEED_UNIT_CHANGED));
		}

		if (!TextUtils.equals(pressureUnit, AppPreferences.getInstance().getPressureUnit())) {
			AppPreferences.getInstance().setPressureUnit(pressureUnit);
			EventBus.getDefault().post(new MessageEventSettings(
					EventSettings.PRESSURE_FORMAT_CHANGED));
		}

		if (!TextUtils.equals(precipitationUnit, AppPreferences.getInstance().getPrecipitationUnit())) {
			AppPreferences.getInstance().setPrecipitationUnit(precipitationUnit);
			EventBus.getDefault().post(new MessageEventSettings(
					EventSettings.PRECIPITATION_FORMAT_CHANGED));
		}

		// This runs even when nothing changed, so the widgets are refreshed on every Done.
		WeatherFormatter.updateWidgets(context);
	}

	@Override
	public void showDateFormatDialog() {
		DialogUtils.showDateFormatDialog(context, dateFormat,
				(dialog, itemView, position, text) -> {
					String dateFormatItem;
					// Position 0 is the system option, so the later positions are offset by one
					// into DateFormatOptions.DATE_FORMATS. For example, position 3 selects DATE_FORMATS[2].
					if (position == 0) {
						// This is the same marker that attach checks for, so a reopened screen
						// shows the system label again.
						dateFormat = "SYSTEM_DATE_FORMAT";
						dateFormatItem = context.getString(R.string.lbl_system);
					} else {
						dateFormat = DateFormatOptions.DATE_FORMATS[position - 1];
						dateFormatItem = DateFormatter.format(System.currentTimeMillis(), dateFormat);
					}

					if (getView() != null) {
						getView().setDateFormat(dateFormatItem);
					}
					return true;
				});
	}

	@Override
	public void showWindSpeedDialog() {
		DialogUtils.showWindSpeedDialog(context, windSpeedUnit,
				(dialog, itemView, position, text) -> {
					// windSpeedFormat stays null for any position outside 0 to 4, which leaves
					// windSpeedUnit unchanged and skips the view update below. For example,
					// position 3 stores the name of WindSpeed.Knot.
					String windSpeedFormat = null;
					if (position == 0) {
						// The constant's toString is stored, and attach reads it back with
						// WindSpeed.valueOf, so the two must produce the same name.
						windSpeedUnit = WindSpeed.Mph.toString();
						windSpeedFormat = WeatherFormatter.getUnitName(context, WindSpeed.Mph);
					} else if (position == 1) {
						windSpeedUnit = WindSpeed.Kmh.toString();
						windSpeedFormat = WeatherFormatter.getUnitName(context, WindSpeed.Kmh);
					} else if (position == 2) {
						windSpeedUnit = WindSpeed.Ms.toString();
						windSpeedFormat = WeatherFormatter.getUnitName(context, WindSpeed.Ms);
					} else if (position == 3) {
						windSpeedUnit = WindSpeed.Knot.toString();
						windSpeedFormat = WeatherFormatter.getUnitName(context, WindSpeed.Knot);
					} else if (position == 4) {
						windSpeedUnit = WindSpeed.Fts.toString();
						windSpeedFormat = WeatherFormatter.getUnitName(context, WindSpeed.Fts);
					}

					if (getView() != null && !TextUtils.isEmpty(windSpeedFormat)) {
						getView().setWindSpeedFormat(windSpeedFormat);
					}
					return true;
				});
	}

	@Override
	public void showPressureDialog() {
		DialogUtils.showPressureDialog(context, pressureUnit,
				(dialog, itemView, position, text) -> {
					// Positions 0 to 3 map, in that order, to mmHg, inHg, hPa and mBar. Any other
					// position changes nothing.
					String pressureFormat = null;
					if (position == 0) {
						pressureUnit = Pressure.mmHg.toString();
						pressureFormat = WeatherFormatter.getUnitName(context, Pressure.mmHg);
					} else if (position == 1) {
						pressureUnit = Pressure.inHg.toString();
						pressureFormat = WeatherFormatter.getUnitName(context, Pressure.inHg);
					} else if (position == 2) {
						pressureUnit = Pressure.hPa.toString();
						pressureFormat = WeatherFormatter.getUnitName(context, Pressure.hPa);
					} else if (position == 3) {
						pressureUnit = Pressure.mBar.toString();
						pressureFormat = WeatherFormatter.getUnitName(context, Pressure.mBar);
					}

					if (getView() != null && !TextUtils.isEmpty(pressureFormat)) {
						getView().setPressureFormat(pressureFormat);
					}
					return true;
				});
	}

	@Override
	public void showPrecipitationDialog() {
		DialogUtils.showPrecipitationDialog(context, precipitationUnit,
				(dialog, itemView, position, text) -> {
					// Only positions 0 and 1 are handled, for mm and in. Any other position leaves
					// precipitationUnit and the label unchanged.
					String precipitationFormat = null;
					if (position == 0) {
						precipitationUnit = Precipitation.mm.toString();
						precipitationFormat = WeatherFormatter.getUnitName(context,
								Precipitation.mm);
					} else if (position == 1) {
						precipitationUnit = Precipitation.in.toString();
						precipitationFormat = WeatherFormatter.getUnitName(context,
								Precipitation.in);
					}

					if (getView() != null && !TextUtils.isEmpty(precipitationFormat)) {
						getView().setPrecipitationFormat(precipitationFormat);
					}
					return true;
				});
	}

	@Override
	public void setTemperatureUnit(boolean fahrenheit) {
		this.fahrenheit = fahrenheit;
	}

	@Override
	public void setTimeFormat(boolean timeFormat12h) {
		this.timeFormat12h = timeFormat12h;
	}

}
