/*
 * Handles four custom actions, three from data saver notifications and one for the usage checker.
 * All work on the shared DataSaverLimit held by FiSpy. Snooze raises the limit and clears the
 * reached and warning flags. Cancel-today replaces the limit with a fresh cancelled one, and
 * cancel-warning marks the warning closed; each of the three then disables data saver. The checker
 * action stamps a last-checked time, then stops the checker or refreshes usage.
 */
package com.dorsator.fispy.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.dorsator.fispy.FiSpy;
import com.dorsator.fispy.data.DataSaverLimit;
import com.dorsator.fispy.helpers.DorsatorLog;
import com.dorsator.fispy.services.DataUsageService;

import org.joda.time.DateTime;

public class NotificationReceiver extends BroadcastReceiver {
	private static final String TAG = "NotificationReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d(TAG, "onReceive: HERE!!!");

		if (intent.getAction().equals("com.dorsator.fispy.SNOOZE_DATA_SAVER")) {
			context.sendBroadcast(new Intent("android.intent.action.CLOSE_SYSTEM_DIALOGS"));
			DataSaverLimit dataSaverLimit = FiSpy.getInstance().getDataSaverDailyLimit();
			// For example, a limit of 100 with a snooze amount of 50 becomes 150.
			dataSaverLimit.setLimitAmount(dataSaverLimit.getLimitAmount() + dataSaverLimit.getSnoozeAmount());
			dataSaverLimit.setLimitReached(false);
			dataSaverLimit.setWarningReached(false);
			// The modified object is written back through the setter so the singleton holds the
			// updated limit.
			FiSpy.getInstance().setDataSaverDailyLimit(dataSaverLimit);
			DataUsageService.disableDataSaver();
		} else if (intent.getAction().equals("com.dorsator.fispy.CANCEL_DATA_SAVER_TODAY")) {
			context.sendBroadcast(new Intent("android.intent.action.CLOSE_SYSTEM_DIALOGS"));
			// Starts from a new limit object rather than the current one, so earlier snoozes and
			// flags are dropped before it is marked cancelled.
			DataSaverLimit dataSaverLimit = DataSaverLimit.initDataSaverLimit(1);
			dataSaverLimit.setSaverCancelled(true);
			FiSpy.getInstance().setDataSaverDailyLimit(dataSaverLimit);
			DataUsageService.disableDataSaver();
			// Both the service and its data usage service may be null; the refresh is then
			// skipped.
			if (FiSpy.getInstance().getFiSpyService() != null && FiSpy.getInstance().getFiSpyService().getDataUsageService() != null) {
				FiSpy.getInstance().getFiSpyService().getDataUsageService().refreshDataUsage();
			}
		} else if (intent.getAction().equals("com.dorsator.fispy.CANCEL_DATA_SAVER_WARNING")) {
			DorsatorLog.d("ANDROIDONOTBUT","onReceive: ACTION_CANCEL_DATA_SAVER_WARNING");
			context.sendBroadcast(new Intent("android.intent.action.CLOSE_SYSTEM_DIALOGS"));
			DataSaverLimit dataSaverLimit = FiSpy.getInstance().getDataSaverDailyLimit();
			dataSaverLimit.setWarningClosed(true);
			FiSpy.getInstance().setDataSaverDailyLimit(dataSaverLimit);
			DataUsageService.disableDataSaver();
		} else if (intent.getAction().equals("com.dorsator.fispy.DATA_USAGE_CHECKER")) {
	        Log.d("DATAUSAGETEST","onReceive: HERE A");

            if (FiSpy.getInstance().getFiSpyService() != null) {
                // Records the check time before the "turnoff" extra decides between stopping and
                // refreshing.
                FiSpy.getInstance().getFiSpyService().getDataUsageService().setDataUsageCheckerLastChecked(new DateTime());
            }

			String turnOff = intent.getStringExtra("turnoff");
			
			if (FiSpy.getInstance().getFiSpyService() != null && FiSpy.getInstance().getFiSpyService().getDataUsageService() != null) {
				
				// Only the exact value "yes" stops the checker; null or any other value refreshes
				// usage.
				if (turnOff != null && turnOff.equals("yes")) {
					FiSpy.getInstance().getFiSpyService().getDataUsageService().stopDataUsageChecker();
				} else {
					FiSpy.getInstance().getFiSpyService().getDataUsageService().refreshDataUsage();
				}
			}
		}
	}

}
