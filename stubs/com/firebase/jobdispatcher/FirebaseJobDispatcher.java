// Stand-in for firebase-jobdispatcher (not served by any registry): hands each job to the
// platform's JobScheduler, under an id made from its tag.
package com.firebase.jobdispatcher;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.os.PersistableBundle;

public class FirebaseJobDispatcher {
    private final Context context;
    private final JobScheduler scheduler;

    public FirebaseJobDispatcher(GooglePlayDriver driver) {
        context = driver.context;
        scheduler = context.getSystemService(JobScheduler.class);
    }

    public Job.Builder newJobBuilder() {
        return new Job.Builder();
    }

    public void mustSchedule(Job job) {
        PersistableBundle extras = new PersistableBundle();
        extras.putString("tag", job.tag);
        JobInfo.Builder info = new JobInfo.Builder(job.tag.hashCode(), new ComponentName(context, job.service))
                .setExtras(extras)
                .setPersisted(job.lifetime == 2);
        long start = job.trigger.windowStart * 1000L;
        long end = job.trigger.windowEnd * 1000L;
        if (job.recurring) {
            info.setPeriodic(end, end - start);
        } else {
            info.setMinimumLatency(start).setOverrideDeadline(end);
        }
        // A refused job raises IllegalStateException here, whereas the library's mustSchedule
        // throws its own ScheduleFailedException.
        if (scheduler.schedule(info.build()) != JobScheduler.RESULT_SUCCESS) {
            throw new IllegalStateException("Cannot schedule job " + job.tag);
        }
    }

    public void cancel(String tag) {
        scheduler.cancel(tag.hashCode());
    }
}
