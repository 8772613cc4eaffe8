package com.weather.radar.channel.free.apps.today.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;

import java.util.Locale;

/**
 * The app language the user picked: a key of R.array.key_language_support ("xx" or "xx-YY"), or
 * "auto" to follow the device.
 */
public class LocaleHelper {
	private static final String PREFS_NAME = "com.weather.radar.channel.free.apps.today";
	private static final String KEY_LANGUAGE = "KEY_LANGUAGE";

	private static String getSavedLanguage(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(KEY_LANGUAGE, "auto");
	}

	public static void setLanguage(Context context, String language) {
		context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putString(KEY_LANGUAGE, language).apply();
	}

	/**
	 * The language key in use: the one picked, or the device's language with "auto".
	 */
	public static String getLanguage(Context context) {
		String language = getSavedLanguage(context);
		if (TextUtils.isEmpty(language) || "auto".equalsIgnoreCase(language)) {
			return Resources.getSystem().getConfiguration().locale.getLanguage();
		}
		return language;
	}

	/**
	 * A context whose resources use the picked language. With "auto" the context is returned as
	 * it is.
	 */
	public static Context applyLocale(Context context) {
		String language = getSavedLanguage(context);
		if (TextUtils.isEmpty(language) || "auto".equalsIgnoreCase(language)) {
			return context;
		}
		String[] parts = language.split("-");
		Locale locale = parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(language);
		Locale.setDefault(locale);
		Configuration config = new Configuration(context.getResources().getConfiguration());
		config.setLocale(locale);
		return context.createConfigurationContext(config);
	}

	@SuppressWarnings("deprecation")
	public static Locale getLocale(Resources resources) {
		return resources.getConfiguration().locale;
	}
}
