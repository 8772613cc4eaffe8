/*
 * Maps job tags to job instances for the job manager: the three daily notification tags share one
 * job class, and any unknown tag returns null so this creator does not handle it.
 */
package com.weather.radar.channel.free.apps.today.job;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobCreator;

public class AppJobCreator implements JobCreator {

    @Override
    public Job create(String tag) {

        switch (tag) {
            case "DailyNotificationJob_1":
            case "DailyNotificationJob_2":
            case "DailyNotificationJob_3":
                return new DailyNotificationJob();
            case "job_ongoing_notification_tag":
                return new OngoingNotificationJob();
            case "job_frequency_update_tag":
                return new FrequencyUpdateJob();
            default:
                return null;
        }
    }

}
