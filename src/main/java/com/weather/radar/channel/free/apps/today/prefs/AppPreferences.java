/*
 * Stores the app's user settings and one-off flags in one private SharedPreferences file, each
 * under a fixed string key with a default that is returned until something is saved. The shared
 * object from getInstance is built with no store, so attachContext must run before any getter or
 * setter, or the call throws NullPointerException. Setters write through apply, so a saved value
 * can be read back at once while the disk write finishes in the background. Unit and radar
 * defaults come from the model enums and WebMapOverlays, and the stored strings are later compared
 * with those same toString values.
 */
package com.weather.radar.channel.free.apps.today.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.weather.radar.channel.free.apps.today.layers.WebMapOverlays;
import com.weather.radar.channel.free.apps.today.models.Precipitation;
import com.weather.radar.channel.free.apps.today.models.Pressure;
import com.weather.radar.channel.free.apps.today.models.WindSpeed;

public class AppPreferences {
	/**
	 * Created lazily by getInstance and never replaced; it has no store until attachContext is
	 * called on it.
	 */
	private static AppPreferences instance;
	/**
	 * Null until a non-null Context is given, through the constructor or attachContext; every
	 * getter and setter dereferences it.
	 */
	private SharedPreferences prefs;

	public AppPreferences() {
	}

	/**
	 * Builds an instance separate from the shared one; both open the same named file, so they see
	 * the same values.
	 */
	public AppPreferences(Context context) {
		if (context != null) {
			prefs = context.getSharedPreferences("com.weather.radar.channel.free.apps.today", Context.MODE_PRIVATE);
		}
	}

	public static AppPreferences getInstance() {
		if (instance == null) {
			instance = new AppPreferences();
		}
		return instance;
	}

	/**
	 * Calling again, even with another Context, reopens the same file by name; a null context
	 * keeps the current store, if any.
	 */
	public void attachContext(Context context) {
		if (context != null) {
			prefs = context.getSharedPreferences("com.weather.radar.channel.free.apps.today", Context.MODE_PRIVATE);
		}
	}

	public String getString(String key, String defValue) {
		return prefs.getString(key, defValue);
	}

	public void putString(String key, String value) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(key, value);
		// apply returns without reporting whether the disk write succeeded.
		editor.apply();
	}

	private int getInt(String key, int defValue) {
		return prefs.getInt(key, defValue);
	}

	private void putInt(String key, int value) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(key, value);
		editor.apply();
	}

	private boolean getBoolean(String key, boolean defValue) {
		return prefs.getBoolean(key, defValue);
	}

	private boolean getBooleanOrFalse(String key) {
		return prefs.getBoolean(key, false);
	}

	private void putBoolean(String key, boolean value) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(key, value);
		editor.apply();
	}

	public void setCountryCodeByIp(String s) {
		putString("KEY_COUNTRY_CODE_BY_IP", s);
	}

	/**
	 * Returns "" until a value has been stored.
	 */
	public String getCountryCodeByIp() {
		return getString("KEY_COUNTRY_CODE_BY_IP", "");
	}

	public void setFirstSetting(boolean firstSetting) {
		putBoolean("KEY_FIRST_SETTING", firstSetting);
	}

	/**
	 * Defaults to true, so a fresh install reports a first run until false is stored.
	 */
	public boolean isFirstSetting() {
		return getBoolean("KEY_FIRST_SETTING", true);
	}

	public void setFormatTime12h(boolean formatTime12h) {
		putBoolean("KEY_FORMAT_TIME_12H", formatTime12h);
	}

	public boolean isFormatTime12h() {
		return getBooleanOrFalse("KEY_FORMAT_TIME_12H");
	}

	public void setFahrenheitTemperature(boolean fah) {
		putBoolean("KEY_FAHRENHEIT_TEMPERATURE", fah);
	}

	public boolean isFahrenheitTemperature() {
		return getBoolean("KEY_FAHRENHEIT_TEMPERATURE", false);
	}

	public String getDateFormat() {
		// The default is a marker string, not a pattern; DateUtils treats it, like an empty value,
		// as a request to use the device's date format.
		return getString("KEY_DATE_FORMAT", "SYSTEM_DATE_FORMAT");
	}

	public String getDateFormatOrDefault(String defValue) {
		return getString("KEY_DATE_FORMAT", defValue);
	}

	public void setDateFormat(String dateFormat) {
		putString("KEY_DATE_FORMAT", dateFormat);
	}

	public void setWindSpeedUnit(String unit) {
		putString("KEY_WIND_SPEED_UNIT", unit);
	}

	public String getWindSpeedUnit() {
		// The default and DialogUtils.showWindSpeedDialog both use WindSpeed toString values, so a
		// stored unit must be one of those exact strings for the picker to preselect its row.
		return getString("KEY_WIND_SPEED_UNIT", WindSpeed.Kmh.toString());
	}

	public String getWindSpeedUnitOrDefault(String defValue) {
		return getString("KEY_WIND_SPEED_UNIT", defValue);
	}

	public String getRadarType() {
		return getString("KEY_RADAR_TYPE", WebMapOverlays.defaultOverlay);
	}

	public void setRadarType(String type) {
		putString("KEY_RADAR_TYPE", type);
	}

	public String getPressureUnit() {
		// Precipitation and pressure follow the same pattern: enum toString defaults that the
		// matching DialogUtils pickers compare against.
		return getString("KEY_PRESSURE_UNIT", Pressure.mBar.toString());
	}

	public String getPressureUnitOrDefault(String defValue) {
		return getString("KEY_PRESSURE_UNIT", defValue);
	}

	public void setPressureUnit(String pressureUnit) {
		putString("KEY_PRESSURE_UNIT", pressureUnit);
	}

	public String getPrecipitationUnit() {
		return getString("KEY_PRECIPITATION_UNIT", Precipitation.mm.toString());
	}

	public String getPrecipitationUnitOrDefault(String defValue) {
		return getString("KEY_PRECIPITATION_UNIT", defValue);
	}

	public void setPrecipitationUnit(String precipitationUnit) {
		putString("KEY_PRECIPITATION_UNIT", precipitationUnit);
	}

	public boolean isSettingCurrentLocation() {
		return getBooleanOrFalse("KEY_IS_SETTING_CURRENT_LOCATION");
	}

	public void setSettingCurrentLocation(boolean isSettingCurrentLocation) {
		putBoolean("KEY_IS_SETTING_CURRENT_LOCATION", isSettingCurrentLocation);
	}

	public boolean isLockScreenEnabled() {
		return getBooleanOrFalse("KEY_LOCK_SCREEN_ENABLE");
	}

	public void setLockScreenEnabled(boolean enableLockScreen) {
		putBoolean("KEY_LOCK_SCREEN_ENABLE", enableLockScreen);
	}

	public void setOnGoingNotification(boolean enableOnGoingNotification) {
		putBoolean("KEY_ON_GOING_NOTIFICATION", enableOnGoingNotification);
	}

	public boolean isOnGoingNotification() {
		return getBooleanOrFalse("KEY_ON_GOING_NOTIFICATION");
	}

	public void setDailyNotification(boolean enableDailyNotification) {
		putBoolean("KEY_DAILY_NOTIFICATION", enableDailyNotification);
	}

	public boolean isDailyNotification() {
		return getBooleanOrFalse("KEY_DAILY_NOTIFICATION");
	}

	public void setMember(boolean isMember) {
		putBoolean("KEY_IS_MEMBER", isMember);
	}

	public boolean isMember() {
		return getBooleanOrFalse("KEY_IS_MEMBER");
	}

	public boolean isDarkBackgroundEnabled() {
		return getBooleanOrFalse("KEY_DARK_BACKGROUND_ENABLE");
	}

	public void setDarkBackgroundEnabled(boolean isDarkBackgroundEnabled) {
		putBoolean("KEY_DARK_BACKGROUND_ENABLE", isDarkBackgroundEnabled);
	}

	public void setShowExitAppDialogAgain(boolean showDialogForExitApp) {
		putBoolean("KEY_SHOW_DIALOG_EXIT_APP_AGAIN", showDialogForExitApp);
	}

	public boolean isShowExitAppDialogAgain() {
		// Holds the checked state of the never-show-again box in DialogUtils.showExitAppDialog,
		// written on every toggle; false when nothing is stored.
		return getBooleanOrFalse("KEY_SHOW_DIALOG_EXIT_APP_AGAIN");
	}

	/**
	 * Whether to offer turning location services on when they are off. True until set to false,
	 * so the offer is made once.
	 */
	public boolean shouldAskEnableLocation() {
		return getBoolean("KEY_ASK_ENABLE_LOCATION", true);
	}

	public void setAskEnableLocation(boolean askEnableLocation) {
		putBoolean("KEY_ASK_ENABLE_LOCATION", askEnableLocation);
	}

	public int getGrantOverlayPermission() {
		// Stored as an int rather than a flag; 0 when nothing has been stored.
		return getInt("KEY_GRANT_OVERLAY_PERMISSION", 0);
	}

	public void setGrantOverlayPermission(int value) {
		putInt("KEY_GRANT_OVERLAY_PERMISSION", value);
	}
}
