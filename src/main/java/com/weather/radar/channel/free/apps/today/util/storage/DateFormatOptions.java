package com.weather.radar.channel.free.apps.today.util.storage;

/**
 * The date formats the user can choose besides the system one. Row i + 1 of the date format
 * dialog is DATE_FORMATS[i] (row 0 is the system format). Each pattern is valid for both
 * SimpleDateFormat and Joda-Time.
 */
public class DateFormatOptions {
	public static final String[] DATE_FORMATS = {
			"dd/MM/yyyy",
			"MM/dd/yyyy",
			"yyyy/MM/dd",
			"dd-MM-yyyy",
			"MM-dd-yyyy",
			"yyyy-MM-dd",
			"dd.MM.yyyy",
			"dd MMM yyyy",
			"MMM dd, yyyy"
	};
}
