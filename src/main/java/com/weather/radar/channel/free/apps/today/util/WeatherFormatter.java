package com.weather.radar.channel.free.apps.today.util;

import android.app.ActivityManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.location.LocationManager;
import android.net.Uri;
import android.os.PowerManager;
import android.provider.AlarmClock;
import android.text.Layout;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.common.Logger;
import com.weather.radar.channel.free.apps.today.R;
import com.weather.radar.channel.free.apps.today.models.Precipitation;
import com.weather.radar.channel.free.apps.today.models.Pressure;
import com.weather.radar.channel.free.apps.today.models.WindSpeed;
import com.weather.radar.channel.free.apps.today.prefs.AppPreferences;
import com.weather.radar.channel.free.apps.today.services.LocationService;
import com.weather.radar.channel.free.apps.today.services.LockScreenService;
import com.weather.radar.channel.free.apps.today.ui.widgets.transparent.WidgetTransparentProvider_4x1;
import com.weather.radar.channel.free.apps.today.ui.widgets.transparent.WidgetTransparentProvider_4x2;
import com.weather.radar.channel.free.apps.today.ui.widgets.transparent.WidgetTransparentProvider_4x3;
import com.weather.radar.channel.free.apps.today.ui.widgets.transparent.WidgetTransparentProvider_4x4;
import com.weather.radar.channel.free.apps.today.ui.widgets.transparent.WidgetTransparentProvider_5x1;
import com.weather.radar.channel.free.apps.today.ui.widgets.transparent.WidgetTransparentProvider_5x2;
import com.weather.radar.channel.free.apps.today.ui.widgets.transparent.WidgetTransparentProvider_5x3;
import com.weather.radar.channel.free.apps.today.ui.widgets.transparent.WidgetTransparentProvider_5x4;

import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;

import java.text.DecimalFormat;
import java.util.Collection;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * Turns the weather values into text and resources for the screens, widgets and notifications.
 * The weather source gives US units: temperatures in °F, wind speed in mph, pressure in hPa
 * (millibars) and precipitation intensity in inches per hour. Each value is converted to the unit
 * the user chose in AppPreferences.
 */
public class WeatherFormatter {

	private static final Class<?>[] WIDGET_PROVIDERS = {
			WidgetTransparentProvider_4x1.class, WidgetTransparentProvider_5x1.class,
			WidgetTransparentProvider_4x2.class, WidgetTransparentProvider_5x2.class,
			WidgetTransparentProvider_4x3.class, WidgetTransparentProvider_4x4.class,
			WidgetTransparentProvider_5x3.class, WidgetTransparentProvider_5x4.class};

	private static final String[] WIND_DIRECTIONS = {"N", "NNE", "NE", "ENE", "E", "ESE", "SE", "SSE",
			"S", "SSW", "SW", "WSW", "W", "WNW", "NW", "NNW"};

	private static final String[] MOON_PHASE_NAMES = {"New Moon", "Waxing Crescent", "First Quarter",
			"Waxing Gibbous", "Full Moon", "Waning Gibbous", "Last Quarter", "Waning Crescent"};

	private static final int[] MOON_PHASE_ICONS = {R.drawable.ic_moon_new, R.drawable.ic_moon_waxing_crescent,
			R.drawable.ic_moon_first_quarter, R.drawable.ic_moon_waxing_gibbous, R.drawable.ic_moon_full,
			R.drawable.ic_moon_waning_gibbous, R.drawable.ic_moon_last_quarter, R.drawable.ic_moon_waning_crescent};

	/** The weather data is reloaded at most this often (the same period as the background jobs). */
	private static final long UPDATE_INTERVAL_MS = TimeUnit.MINUTES.toMillis(15);

	private static MaterialDialog progressDialog;

	// ---- temperature ----

	public static double fahrenheitToCelsius(double fahrenheit) {
		return (fahrenheit - 32) * 5 / 9;
	}

	/**
	 * A °F value in the user's unit, rounded, without the unit: 71.6 gives "72" in °F, "22" in °C.
	 */
	public static String formatTemperature(double fahrenheit) {
		double value = AppPreferences.getInstance().isFahrenheitTemperature() ? fahrenheit : fahrenheitToCelsius(fahrenheit);
		return String.valueOf(Math.round(value));
	}

	/**
	 * A value already in the user's unit and rounded: only formatted, not converted.
	 */
	public static String formatTemperature(long value) {
		return String.valueOf(value);
	}

	public static String getTemperatureUnit() {
		return AppPreferences.getInstance().isFahrenheitTemperature() ? "F" : "C";
	}

	public static String formatDewPoint(double fahrenheit) {
		return formatTemperature(fahrenheit) + "°" + getTemperatureUnit();
	}

	public static String formatApparentTemperature(double fahrenheit) {
		return formatTemperature(fahrenheit) + "°" + getTemperatureUnit();
	}

	// ---- units ----

	public static String getUnitName(Context context, WindSpeed windSpeed) {
		switch (windSpeed) {
			case Mph:
				return "mph";
			case Ms:
				return "m/s";
			case Knot:
				return "knot";
			case Fts:
				return "ft/s";
			case Kmh:
			default:
				return "km/h";
		}
	}

	public static String getUnitName(Context context, Pressure pressure) {
		switch (pressure) {
			case mmHg:
				return "mmHg";
			case inHg:
				return "inHg";
			case hPa:
				return "hPa";
			case mBar:
			default:
				return "mbar";
		}
	}

	public static String getUnitName(Context context, Precipitation precipitation) {
		return precipitation == Precipitation.in ? "in" : "mm";
	}

	private static WindSpeed windSpeedUnit() {
		try {
			return WindSpeed.valueOf(AppPreferences.getInstance().getWindSpeedUnit());
		} catch (Exception e) {
			return WindSpeed.Kmh;
		}
	}

	private static Pressure pressureUnit() {
		try {
			return Pressure.valueOf(AppPreferences.getInstance().getPressureUnit());
		} catch (Exception e) {
			return Pressure.mBar;
		}
	}

	private static Precipitation precipitationUnit() {
		try {
			return Precipitation.valueOf(AppPreferences.getInstance().getPrecipitationUnit());
		} catch (Exception e) {
			return Precipitation.mm;
		}
	}

	/**
	 * A speed in mph in the user's wind unit, e.g. 10 mph gives "16.1 km/h".
	 */
	public static String formatWindSpeed(Context context, double mph) {
		WindSpeed unit = windSpeedUnit();
		double value;
		switch (unit) {
			case Mph:
				value = mph;
				break;
			case Ms:
				value = mph * 0.44704;
				break;
			case Knot:
				value = mph * 0.868976;
				break;
			case Fts:
				value = mph * 1.466667;
				break;
			case Kmh:
			default:
				value = mph * 1.609344;
				break;
		}
		return new DecimalFormat("#0.#").format(value) + " " + getUnitName(context, unit);
	}

	/**
	 * A pressure in hPa in the user's pressure unit, e.g. 1013.25 hPa gives "760 mmHg".
	 */
	public static String formatPressure(Context context, double hPa) {
		Pressure unit = pressureUnit();
		String value;
		switch (unit) {
			case mmHg:
				value = new DecimalFormat("#0").format(hPa * 0.750062);
				break;
			case inHg:
				value = new DecimalFormat("#0.##").format(hPa * 0.0295300);
				break;
			default:
				value = new DecimalFormat("#0").format(hPa);
				break;
		}
		return value + " " + getUnitName(context, unit);
	}

	/**
	 * An intensity in inches per hour in the user's precipitation unit, with the caller's number
	 * format, e.g. 0.1 in with "#0.###" gives "2.54 mm".
	 */
	public static String formatPrecipIntensity(Context context, double inches, DecimalFormat format) {
		Precipitation unit = precipitationUnit();
		double value = unit == Precipitation.in ? inches : inches * 25.4;
		return format.format(value) + " " + getUnitName(context, unit);
	}

	/**
	 * 16-point compass name of the direction the wind comes from; 0° is north.
	 */
	public static String getWindDirection(double bearing, Context context) {
		int index = (int) Math.round((((bearing % 360) + 360) % 360) / 22.5) % 16;
		return WIND_DIRECTIONS[index];
	}

	// ---- precipitation, UV, moon ----

	/**
	 * "rain", "snow" or "sleet" as a word; an empty or missing type gives "".
	 */
	public static String getPrecipTypeName(Context context, String precipType) {
		if (TextUtils.isEmpty(precipType)) return "";
		switch (precipType) {
			case "rain":
				return "Rain";
			case "snow":
				return "Snow";
			case "sleet":
				return "Sleet";
			default:
				return capitalize(precipType);
		}
	}

	/**
	 * A probability from 0 to 1 as a percentage: 0.346 gives "35%".
	 */
	public static String formatPrecipProbability(double probability) {
		return Math.round(probability * 100) + "%";
	}

	public static int getPrecipIconRes(String precipType) {
		if ("snow".equals(precipType)) return R.drawable.ic_precip_snow;
		if ("sleet".equals(precipType)) return R.drawable.ic_precip_sleet;
		return R.drawable.ic_precip_rain;
	}

	/**
	 * The UV index level word: 0-2 low, 3-5 moderate, 6-7 high, 8-10 very high, 11 and up extreme.
	 */
	public static String getUvIndexLevel(Context context, double uvIndex) {
		long uv = Math.round(uvIndex);
		if (uv <= 2) return "Low";
		if (uv <= 5) return "Moderate";
		if (uv <= 7) return "High";
		if (uv <= 10) return "Very high";
		return "Extreme";
	}

	public static String getUvIndexText(Context context, double uvIndex) {
		return context.getString(R.string.lbl_index_uv) + ": " + (int) uvIndex + " (" + getUvIndexLevel(context, uvIndex) + ")";
	}

	/**
	 * Moon phase 0..1 (0 new moon, 0.25 first quarter, 0.5 full moon, 0.75 last quarter) as one of
	 * eight phases.
	 */
	private static int moonPhaseIndex(double moonPhase) {
		double phase = ((moonPhase % 1) + 1) % 1;
		return (int) Math.floor(phase * 8 + 0.5) % 8;
	}

	public static String getMoonPhaseName(double moonPhase, Context context) {
		return MOON_PHASE_NAMES[moonPhaseIndex(moonPhase)];
	}

	public static int getMoonPhaseIcon(double moonPhase) {
		return MOON_PHASE_ICONS[moonPhaseIndex(moonPhase)];
	}

	// ---- icons, backgrounds, summary ----

	/**
	 * The condition icon for an icon code such as "partly-cloudy-day". Without a known code the
	 * summary words decide; with neither the default icon is used.
	 */
	public static int getWeatherIconResId(String icon, String summary) {
		String code = icon == null ? "" : icon;
		switch (code) {
			case "clear-day":
				return R.drawable.ic_weather_clear_day;
			case "clear-night":
				return R.drawable.ic_weather_clear_night;
			case "rain":
			case "thunderstorm":
			case "hail":
				return R.drawable.ic_weather_rain;
			case "snow":
				return R.drawable.ic_weather_snow;
			case "sleet":
				return R.drawable.ic_weather_sleet;
			case "wind":
			case "tornado":
				return R.drawable.ic_weather_wind;
			case "fog":
				return R.drawable.ic_weather_fog;
			case "cloudy":
				return R.drawable.ic_weather_cloudy;
			case "partly-cloudy-day":
				return R.drawable.ic_weather_partly_cloudy_day;
			case "partly-cloudy-night":
				return R.drawable.ic_weather_partly_cloudy_night;
		}
		String words = summary == null ? "" : summary.toLowerCase(Locale.US);
		if (words.contains("sleet")) return R.drawable.ic_weather_sleet;
		if (words.contains("snow") || words.contains("flurr")) return R.drawable.ic_weather_snow;
		if (words.contains("rain") || words.contains("drizzle") || words.contains("shower") || words.contains("thunder"))
			return R.drawable.ic_weather_rain;
		if (words.contains("fog")) return R.drawable.ic_weather_fog;
		if (words.contains("wind") || words.contains("breez")) return R.drawable.ic_weather_wind;
		if (words.contains("partly")) return R.drawable.ic_weather_partly_cloudy_day;
		if (words.contains("cloud") || words.contains("overcast")) return R.drawable.ic_weather_cloudy;
		if (words.contains("clear") || words.contains("sunny")) return R.drawable.ic_weather_clear_day;
		return R.drawable.ic_cloudy_max;
	}

	/**
	 * The background picture for an icon code; "" or an unknown code gives the default one.
	 */
	public static int getBackgroundResource(String icon) {
		return WidgetBackgrounds.getWidgetBackground(icon);
	}

	/**
	 * The background shown behind a widget preview before any weather is known.
	 */
	public static int getDefaultLevel() {
		return getBackgroundResource(null);
	}

	/**
	 * The summary as shown: trimmed, first letter upper case; null gives "".
	 */
	public static String getSummaryText(String summary, Context context) {
		if (summary == null) return "";
		return capitalize(summary.trim());
	}

	// ---- time ----

	/**
	 * The current UTC offset of a time zone in milliseconds (DateUtils takes it as such); an
	 * unknown id counts as GMT.
	 */
	public static int getTimezoneOffset(String timeZoneId) {
		return TimeZone.getTimeZone(parseTimeZone(timeZoneId)).getOffset(System.currentTimeMillis());
	}

	/**
	 * The time zone id to format with: the given one, or the device's when none is given.
	 */
	public static String parseTimeZone(String timeZoneId) {
		return TextUtils.isEmpty(timeZoneId) ? TimeZone.getDefault().getID() : timeZoneId;
	}

	public static String formatTime(long millis, String timeZoneId, String pattern) {
		try {
			DateTimeZone zone = DateTimeZone.forTimeZone(TimeZone.getTimeZone(parseTimeZone(timeZoneId)));
			return DateTimeFormat.forPattern(pattern).withZone(zone).withLocale(Locale.getDefault()).print(millis);
		} catch (Exception e) {
			Logger.log(e);
		}
		return "";
	}

	/**
	 * The weekday name of a time given in seconds, in the place's time zone, e.g. "Monday".
	 */
	public static String formatDay(long timeSeconds, String timeZoneId, Context context) {
		return formatTime(timeSeconds * 1000L, timeZoneId, "EEEE");
	}

	/**
	 * Short weekday and the date in the user's date format, in the place's time zone, e.g.
	 * "Mon, 06/01/2025"; the weekday is left out when the date already starts with it.
	 */
	public static String formatDayDate(long timeSeconds, String timeZoneId, Context context) {
		long millis = timeSeconds * 1000L;
		String day = formatTime(millis, timeZoneId, "EEE");
		String date = DateUtils.formatDateInTimeZone(context, millis, parseTimeZone(timeZoneId));
		return (date.startsWith(day) ? date : day + ", " + date).trim();
	}

	/**
	 * A date in the user's date format, in the device's time zone.
	 */
	public static String formatDate(Context context, long millis) {
		return DateUtils.formatDateInTimeZone(context, millis, TimeZone.getDefault().getID());
	}

	// ---- lists, texts, language ----

	public static boolean isNullOrEmpty(Collection<?> items) {
		return items == null || items.isEmpty();
	}

	public static boolean hasText(TextView textView) {
		return textView != null && !TextUtils.isEmpty(textView.getText());
	}

	/**
	 * True when the laid-out text is cut off with an ellipsis.
	 */
	public static boolean isTextTruncated(TextView textView) {
		if (textView == null) return false;
		Layout layout = textView.getLayout();
		if (layout == null) return false;
		for (int line = 0; line < layout.getLineCount(); line++) {
			if (layout.getEllipsisCount(line) > 0) return true;
		}
		return false;
	}

	public static String capitalize(String text) {
		if (TextUtils.isEmpty(text)) return text;
		return text.substring(0, 1).toUpperCase(Locale.getDefault()) + text.substring(1);
	}

	/**
	 * The device's language as a key of R.array.key_language_support: "xx", or "xx-YY" when that
	 * language is listed with the device's country (or, without one, the given country code).
	 */
	public static String getDeviceLanguage(Context context, String countryCode) {
		Locale locale = Resources.getSystem().getConfiguration().locale;
		String language = locale.getLanguage();
		String country = TextUtils.isEmpty(locale.getCountry()) ? countryCode : locale.getCountry();
		if (!TextUtils.isEmpty(country)) {
			String key = language + "-" + country.toUpperCase(Locale.US);
			for (String supported : context.getResources().getStringArray(R.array.key_language_support)) {
				if (supported.equalsIgnoreCase(key)) return supported;
			}
		}
		return language;
	}

	// ---- device state ----

	public static boolean isLocationEnabled(Context context) {
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		return locationManager != null && (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
				|| locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
	}

	@SuppressWarnings("deprecation")
	public static boolean isServiceRunning(Context context, Class<?> serviceClass) {
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		if (manager == null) return false;
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
			if (serviceClass.getName().equals(service.service.getClassName())) return true;
		}
		return false;
	}

	/**
	 * True while the current-location tracking service runs in the background.
	 */
	public static boolean isBackgroundServiceRunning(Context context) {
		return isServiceRunning(context, LocationService.class);
	}

	public static boolean isAppInstalled(Context context, String packageName) {
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public static boolean isPowerSaveMode(Context context) {
		PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		return powerManager != null && powerManager.isPowerSaveMode();
	}

	/**
	 * True when the last reload is at least UPDATE_INTERVAL_MS ago; the time of this reload is then
	 * stored.
	 */
	public static boolean shouldUpdate(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("com.weather.radar.channel.free.apps.today", Context.MODE_PRIVATE);
		long now = System.currentTimeMillis();
		if (now - prefs.getLong("KEY_LAST_WEATHER_UPDATE", 0) < UPDATE_INTERVAL_MS) {
			return false;
		}
		prefs.edit().putLong("KEY_LAST_WEATHER_UPDATE", now).apply();
		return true;
	}

	// ---- widgets ----

	/**
	 * Sends APPWIDGET_UPDATE to every placed widget of the app, so each redraws with the current
	 * data and settings.
	 */
	public static void updateWidgets(Context context) {
		AppWidgetManager manager = AppWidgetManager.getInstance(context);
		if (manager == null) return;
		for (Class<?> provider : WIDGET_PROVIDERS) {
			int[] ids = manager.getAppWidgetIds(new ComponentName(context, provider));
			if (ids != null && ids.length > 0) {
				Intent intent = new Intent(context, provider);
				intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
				intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
				context.sendBroadcast(intent);
			}
		}
	}

	/**
	 * Makes the widget's hourly and daily lists load their items again.
	 */
	public static void notifyWidgetDataChanged(Context context, int appWidgetId) {
		AppWidgetManager manager = AppWidgetManager.getInstance(context);
		manager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.widget_hourly_list);
		manager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.widget_daily_list);
	}

	public static void openCalendar(Context context) {
		Intent intent = Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, Intent.CATEGORY_APP_CALENDAR);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
		} catch (Exception e) {
			try {
				Intent view = new Intent(Intent.ACTION_VIEW,
						Uri.parse("content://com.android.calendar/time/" + System.currentTimeMillis()));
				view.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(view);
			} catch (Exception e1) {
				Logger.log(e1);
			}
		}
	}

	public static void openAlarm(Context context) {
		Intent intent = new Intent(AlarmClock.ACTION_SHOW_ALARMS);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
		} catch (Exception e) {
			Logger.log(e);
		}
	}

	// ---- small UI helpers ----

	public static void stopLockScreen(Context context) {
		context.stopService(new Intent(context, LockScreenService.class));
	}

	/**
	 * Shows one shared "please wait" dialog until hideProgress; needs an Activity context.
	 */
	public static void showProgress(Context context, String message) {
		hideProgress();
		try {
			progressDialog = new MaterialDialog.Builder(context).content(message).progress(true, 0).build();
			progressDialog.show();
		} catch (Exception e) {
			progressDialog = null;
			Logger.log(e);
		}
	}

	public static void hideProgress() {
		try {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		} catch (Exception e) {
			Logger.log(e);
		}
		progressDialog = null;
	}

	/**
	 * Sizes a dialog's content view: widthPercent of the screen width, and height as a layout
	 * height (a size in pixels, or ViewGroup.LayoutParams.MATCH_PARENT / WRAP_CONTENT).
	 */
	public static void resizeDialogView(Context context, View view, int widthPercent, int height) {
		int width = ScreenUtils.getScreenWidth(context) * widthPercent / 100;
		ViewGroup.LayoutParams params = view.getLayoutParams();
		if (params == null) {
			params = new ViewGroup.LayoutParams(width, height);
		} else {
			params.width = width;
			params.height = height;
		}
		view.setLayoutParams(params);
	}

	public static void loadImage(Context context, int drawableRes, ImageView imageView) {
		Glide.with(context).load(drawableRes).into(imageView);
	}

	public static void loadBackground(Context context, int drawableRes, int placeholderRes, ImageView imageView) {
		Glide.with(context).load(drawableRes).apply(new RequestOptions().placeholder(placeholderRes)).into(imageView);
	}
}
