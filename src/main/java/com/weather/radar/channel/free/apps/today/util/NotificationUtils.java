/*
 * Starts and stops the ongoing notification and its job, and schedules or cancels the three tagged
 * daily notification jobs through android-job's JobManager.
 */
package com.weather.radar.channel.free.apps.today.util;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationManagerCompat;

import com.evernote.android.job.JobManager;
import com.weather.radar.channel.free.apps.today.job.DailyNotificationJob;
import com.weather.radar.channel.free.apps.today.job.OngoingNotificationJob;
import com.weather.radar.channel.free.apps.today.services.OnGoingNotificationService;

public class NotificationUtils {
	public static void startOnGoingNotification(Context context) {
		if (context == null) {
			return;
		}
		OnGoingNotificationService.startService(context, new Intent());
	}

	public static void cancelOnGoingNotification(Context context) {
		if (context == null) {
			return;
		}
		OngoingNotificationJob.cancelJob();
		// Removes the posted notification with this id; it must match the id used when the
		// notification was posted.
		NotificationManagerCompat.from(context).cancel(2221);
	}

	public static void scheduleDailyNotificationJobs() {
		// Cancelling first keeps repeated calls from leaving more than one job per tag.
		cancelDailyNotificationJobs();
		DailyNotificationJob.schedule("DailyNotificationJob_1", 6);
		DailyNotificationJob.schedule("DailyNotificationJob_2", 12);
		DailyNotificationJob.schedule("DailyNotificationJob_3", 18);
	}

	/**
	 * These tags must match those passed to DailyNotificationJob.schedule above.
	 */
	public static void cancelDailyNotificationJobs() {
		JobManager jobManager = JobManager.instance();
		jobManager.cancelAllForTag("DailyNotificationJob_1");
		jobManager.cancelAllForTag("DailyNotificationJob_2");
		jobManager.cancelAllForTag("DailyNotificationJob_3");
	}
}
