// Stand-in for firebase-jobdispatcher (not served by any registry): a platform JobService whose
// jobs are handed to the dispatcher-style callbacks with the job's tag.
package com.firebase.jobdispatcher;

public abstract class JobService extends android.app.job.JobService {
    public interface JobParameters {
        String getTag();
    }

    public abstract boolean onStartJob(JobParameters job);

    public abstract boolean onStopJob(JobParameters job);

    @Override
    public final boolean onStartJob(android.app.job.JobParameters params) {
        return onStartJob(wrap(params));
    }

    @Override
    public final boolean onStopJob(android.app.job.JobParameters params) {
        return onStopJob(wrap(params));
    }

    private static JobParameters wrap(final android.app.job.JobParameters params) {
        return () -> params.getExtras().getString("tag");
    }
}
