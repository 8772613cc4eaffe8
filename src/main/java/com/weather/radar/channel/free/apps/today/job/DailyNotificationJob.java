/*
 * Daily job that starts the notification service once per day inside a time window. schedule(tag,
 * hours) sets the window to start at the given hour after midnight and end five minutes later; for
 * hours = 6 that is 21,600,000 to 21,900,000 ms. When it runs, the hour extra comes from the tag,
 * not from the scheduled time.
 */
package com.weather.radar.channel.free.apps.today.job;

import android.content.Intent;

import com.evernote.android.job.DailyJob;
import com.evernote.android.job.Job;
import com.evernote.android.job.JobRequest;
import com.weather.radar.channel.free.apps.today.services.DailyNotificationService;

import java.util.concurrent.TimeUnit;

public class DailyNotificationJob extends DailyJob {

    public static void schedule(String tag, int hours) {
        JobRequest.Builder jobBuilder = new JobRequest.Builder(tag);
        jobBuilder
                .setRequiredNetworkType(JobRequest.NetworkType.CONNECTED)
                .setUpdateCurrent(true);

        DailyJob.schedule(jobBuilder, TimeUnit.HOURS.toMillis(hours),
                TimeUnit.HOURS.toMillis(hours) + TimeUnit.MINUTES.toMillis(5));
    }

    @Override
    protected DailyJob.DailyJobResult onRunDailyJob(Job.Params params) {

        Intent intent = new Intent(getContext(), DailyNotificationService.class);
        String tag = params.getTag();
        // Unknown tags keep this default of 6.
        int hour = 6;
        switch (tag) {
            case "DailyNotificationJob_1":
                hour = 6;
                break;
            case "DailyNotificationJob_2":
                hour = 12;
                break;
            case "DailyNotificationJob_3":
                hour = 18;
                break;
        }
        intent.putExtra("HOUR_OF_DAY", hour);
        getContext().startService(intent);
        return DailyJob.DailyJobResult.SUCCESS;
    }

}
