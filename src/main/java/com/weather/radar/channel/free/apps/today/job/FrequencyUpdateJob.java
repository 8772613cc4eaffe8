package com.weather.radar.channel.free.apps.today.job;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobRequest;
import com.weather.radar.channel.free.apps.today.ui.widgets.WidgetStore;

import java.util.concurrent.TimeUnit;

/**
 * Periodic job that re-registers the widget clock receiver, roughly every 15 minutes with a
 * 5-minute flex window and only while connected.
 */
public class FrequencyUpdateJob extends Job {

    @Override
    protected Result onRunJob(Job.Params params) {

        // Unregistering before registering keeps repeated runs from leaving duplicate clock
        // receivers.
        WidgetStore.unregisterClockReceiver(getContext().getApplicationContext());
        WidgetStore.registerClockReceiver(getContext().getApplicationContext());

        return Result.SUCCESS;
    }

    public static void schedule() {
        new JobRequest.Builder("job_frequency_update_tag")
                .setPeriodic(TimeUnit.MINUTES.toMillis(15), TimeUnit.MINUTES.toMillis(5))
                .setRequiredNetworkType(JobRequest.NetworkType.CONNECTED)
                .setUpdateCurrent(true)
                .build()
                .schedule();
    }
}
