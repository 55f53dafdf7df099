package com.dorsator.fispy.helpers;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.format.Formatter;

import com.dorsator.fispy.FiSpy;
import com.dorsator.fispy.data.AppInfo;

/**
 * Sizes of data usage, and the apps behind usage uids.
 */
public class DataUsageHelper {

    /** A readable size such as "1.23 MB". */
    public static String formatSize(long bytes) {
        return Formatter.formatFileSize(FiSpy.getInstance(), bytes);
    }

    /** Megabytes, to two decimals. */
    public static double formatInMB(long bytes) {
        return Math.round(bytes / 1024.0 / 1024.0 * 100) / 100.0;
    }

    /**
     * The app of a uid. A uid with no package (removed apps, tethering, the system) gives the
     * name "?" under a package name made from the uid.
     */
    public static AppInfo getAppInfo(int uid) {
        PackageManager pm = FiSpy.getInstance().getPackageManager();
        String[] packages = pm.getPackagesForUid(uid);
        if (packages != null && packages.length > 0) {
            try {
                ApplicationInfo app = pm.getApplicationInfo(packages[0], 0);
                return new AppInfo(uid, packages[0], pm.getApplicationLabel(app).toString(), pm.getApplicationIcon(app));
            } catch (PackageManager.NameNotFoundException e) {
                DorsatorLog.d("DataUsageHelper", "getAppInfo: no package " + packages[0]);
            }
        }
        return new AppInfo(uid, "uid:" + uid, "?", pm.getDefaultActivityIcon());
    }
}
