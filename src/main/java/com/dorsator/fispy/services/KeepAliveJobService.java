package com.dorsator.fispy.services;

import com.dorsator.fispy.FiSpy;
import com.firebase.jobdispatcher.JobService;

/**
 * The recurring keep-alive job: it refreshes the standard notification, starting its service
 * when it is not running.
 */
public class KeepAliveJobService extends JobService {

    @Override
    public boolean onStartJob(JobParameters job) {
        NotificationService notificationService = FiSpy.getInstance().getNotificationService();
        if (notificationService != null) {
            notificationService.updateStandardNotificationKeepAlive();
        } else {
            FiSpy.getInstance().checkUpdateNotifications();
        }
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters job) {
        return false;
    }
}
