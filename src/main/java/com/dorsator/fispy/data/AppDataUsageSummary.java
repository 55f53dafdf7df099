/*
 * Mutable per-app record filled through setters. It stores its own rx and tx totals beside a live
 * map of AppDataUsageDetail entries. The totals are set by callers, not computed from the map.
 * toString prints everything except appInfo, including each detail through its own toString.
 */
package com.dorsator.fispy.data;

import java.util.Date;
import java.util.HashMap;

/**
 * One app's mobile data usage over a period, with its usage per network operator.
 */
public class AppDataUsageSummary {
    private String packageName;
    private AppInfo appInfo;
    private Date startDate;
    private Date endDate;
    private long totalRxBytes;
    private long totalTxBytes;
    /**
     * The map is never replaced. Its getter returns the same live instance, so callers put details
     * into it directly.
     */
    private final HashMap<String, AppDataUsageDetail> appDataUsageDetails = new HashMap<>();

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public AppInfo getAppInfo() {
        return appInfo;
    }

    public void setAppInfo(AppInfo appInfo) {
        this.appInfo = appInfo;
    }

    /**
     * The dates are set here but read back only through toString.
     */
    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public long getTotalRxBytes() {
        return totalRxBytes;
    }

    public void setTotalRxBytes(long totalRxBytes) {
        this.totalRxBytes = totalRxBytes;
    }

    public long getTotalTxBytes() {
        return totalTxBytes;
    }

    public void setTotalTxBytes(long totalTxBytes) {
        this.totalTxBytes = totalTxBytes;
    }

    public long getTotalBytes() {
        // Adds the stored totals and does not sum the details. For example, 5,000 rx plus 500 tx
        // gives 5,500.
        return totalRxBytes + totalTxBytes;
    }

    /** Keyed by network operator id. */
    public HashMap<String, AppDataUsageDetail> getAppDataUsageDetails() {
        return appDataUsageDetails;
    }

    @Override
    public String toString() {
        return "AppDataUsageSummary{packageName='" + packageName + "', startDate=" + startDate + ", endDate="
                + endDate + ", totalRxBytes=" + totalRxBytes + ", totalTxBytes=" + totalTxBytes
                + ", appDataUsageDetails=" + appDataUsageDetails + '}';
    }
}
