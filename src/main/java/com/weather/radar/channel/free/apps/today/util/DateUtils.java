/*
 * Formats times for a location with Joda-Time, either at a fixed UTC offset or in a named time
 * zone. The date pattern comes from the saved preference read through
 * AppPreferences.getInstance(). When that value is empty or the marker SYSTEM_DATE_FORMAT, the
 * device's date setting is used instead, or its medium date format if that setting is empty. Every
 * method logs any exception and returns "" instead of throwing, and formatDayAndDate joins a
 * weekday from formatWithOffset with a date from formatDateWithOffset.
 */
package com.weather.radar.channel.free.apps.today.util;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import com.common.Logger;
import com.weather.radar.channel.free.apps.today.prefs.AppPreferences;

public class DateUtils {
	/**
	 * format is a Joda pattern such as "EEE"; an invalid pattern or out-of-range offset is logged
	 * and yields "".
	 */
	public static String formatWithOffset(long millis, int offsetMillis, String format) {
		try {
			DateTimeFormatter formatter = DateTimeFormat.forPattern(format);
			// UTC+2 is an offsetMillis of 7200000.
			DateTimeZone zone = DateTimeZone.forOffsetMillis(offsetMillis);
			return formatter.print(new DateTime(millis, zone));
		} catch (Exception ex) {
			Logger.log(ex);
		}
		return "";
	}

	public static String formatDateWithOffset(Context context, long millis, int offsetMillis) {
		try {
			DateTimeZone zone = DateTimeZone.forOffsetMillis(offsetMillis);
			DateTime dateTime = new DateTime(millis, zone);

			// If the shared AppPreferences has no store yet, this call throws, and the catch makes
			// the whole method return "".
			String pattern = AppPreferences.getInstance().getDateFormatOrDefault("");
			if (pattern.isEmpty() || pattern.equalsIgnoreCase("SYSTEM_DATE_FORMAT")) {
				String strDateFormat = android.provider.Settings.System.getString(context.getContentResolver(),
						android.provider.Settings.System.DATE_FORMAT);
				SimpleDateFormat dateFormat = TextUtils.isEmpty(strDateFormat) ?
						(SimpleDateFormat) android.text.format.DateFormat.getMediumDateFormat(context.getApplicationContext()) :
						new SimpleDateFormat(strDateFormat, LocaleHelper.getLocale(context.getResources()));
				// The device pattern is turned into pattern text that Joda then parses, so both
				// paths format through Joda with the app locale.
				pattern = dateFormat.toLocalizedPattern();
			}

			DateTimeFormatter fmt = DateTimeFormat.forPattern(pattern).withLocale(LocaleHelper.getLocale(context.getResources()));
			return fmt.print(dateTime);

		} catch (Exception e) {
			Logger.log(e);
		}
		return "";
	}

	public static String formatNow(int offsetMillis, String format) {
		try {
			DateTimeFormatter formatter = DateTimeFormat.forPattern(format);
			DateTimeZone zone = DateTimeZone.forOffsetMillis(offsetMillis);
			return formatter.print(new DateTime(System.currentTimeMillis(), zone));
		} catch (Exception e) {
			Logger.log(e);
		}
		return "";
	}

	public static String formatDateInTimeZone(Context context, long millis, String locationTimeZone) {
		try {
			// TimeZone.getTimeZone returns GMT for an unknown id, so a bad locationTimeZone
			// formats in GMT instead of failing.
			DateTimeZone zone = DateTimeZone.forTimeZone(TimeZone.getTimeZone(locationTimeZone));
			DateTime dateTime = new DateTime(millis, zone);
			String pattern = AppPreferences.getInstance().getDateFormatOrDefault("");
			if (pattern.isEmpty() || pattern.equalsIgnoreCase("SYSTEM_DATE_FORMAT")) {
				String strDateFormat = Settings.System.getString(context.getContentResolver(),
						Settings.System.DATE_FORMAT);

				// Unlike formatDateWithOffset, the device format is applied directly with
				// java.text in the location's zone, and the saved-pattern branch uses Joda's
				// default locale.
				DateFormat dateFormat = TextUtils.isEmpty(strDateFormat) ?
						android.text.format.DateFormat.getMediumDateFormat(context.getApplicationContext()) :
						new SimpleDateFormat(strDateFormat);
				dateFormat.setTimeZone(zone.toTimeZone());
				return dateFormat.format(dateTime.getMillis()).trim();
			} else {
				DateTimeFormatter fmt = DateTimeFormat.forPattern(pattern);
				return fmt.print(dateTime);
			}
		} catch (Exception e) {
			Logger.log(e);
		}
		return "";
	}

	/**
	 * Format day and date, prefixing the short weekday name unless the date already starts with it
	 *
	 * @param context   context
	 * @param offsetMillis GMT offset of location in milliseconds
	 * @return formatted date
	 */
	public static String formatDayAndDate(Context context, int offsetMillis) {
		StringBuilder strBuilder = new StringBuilder();
		String day = formatWithOffset(System.currentTimeMillis(), offsetMillis, "EEE");
		String date = formatDateWithOffset(context, System.currentTimeMillis(), offsetMillis);
		// With day "Mon", a date that already begins "Mon" gets no prefix; otherwise "Mon, " goes
		// first. A failed date ("") gives "Mon," after trim, and if both fail the result is "".
		if (!date.startsWith(day)) {
			strBuilder.append(day).
					append(", ");
		}
		strBuilder.append(date);
		return strBuilder.toString().trim();
	}
}
