package com.weather.radar.channel.free.apps.today.util;

import android.content.Context;
import android.support.v4.app.NotificationManagerCompat;

public class NotificationChecker {
	/**
	 * False when the user has turned off notifications for the app in the system settings.
	 */
	public static boolean areNotificationsEnabled(Context context) {
		return NotificationManagerCompat.from(context).areNotificationsEnabled();
	}
}
