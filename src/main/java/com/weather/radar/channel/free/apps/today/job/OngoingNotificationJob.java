/*
 * Periodic job that restarts the ongoing notification service every 15 minutes, 5-minute flex,
 * while connected, as long as the preference is still on. When the preference is off the run
 * reports FAILURE and starts nothing; cancelJob removes every request carrying this job's tag.
 */
package com.weather.radar.channel.free.apps.today.job;

import android.content.Intent;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobRequest;
import com.weather.radar.channel.free.apps.today.prefs.AppPreferences;
import com.weather.radar.channel.free.apps.today.services.OnGoingNotificationService;

import java.util.concurrent.TimeUnit;

public class OngoingNotificationJob extends Job {

    @Override
    protected Job.Result onRunJob(Job.Params params) {

        if (AppPreferences.getInstance().isOnGoingNotification()) {
            OnGoingNotificationService.startService(getContext(), new Intent());
            return Job.Result.SUCCESS;
        } else {
            return Job.Result.FAILURE;
        }
    }

    public static void schedule() {
        new JobRequest.Builder("job_ongoing_notification_tag")
                .setPeriodic(TimeUnit.MINUTES.toMillis(15), TimeUnit.MINUTES.toMillis(5))
                .setRequiredNetworkType(JobRequest.NetworkType.CONNECTED)
                .setUpdateCurrent(true)
                .build()
                .schedule();
    }

    public static void cancelJob() {
        JobManager.instance().cancelAllForTag("job_ongoing_notification_tag");
    }

}
