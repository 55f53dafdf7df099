/*
 * Mutable record filled through setters. The rx and tx totals are stored fields, separate from the
 * bucket list. getTotalBytes adds the two stored totals, and the buckets are only held for
 * callers. toString prints the ids and totals but not the buckets or the operator object.
 */
package com.dorsator.fispy.data;

import android.app.usage.NetworkStats;

import java.util.ArrayList;
import java.util.List;

/**
 * One app's mobile data usage on one network operator, with the usage buckets it adds up.
 */
public class AppDataUsageDetail {
    private int uid;
    private String type;
    private String subscriberId;
    private Integer networkOperatorId;
    private FirebaseNetworkOperator firebaseNetworkOperator;
    private long totalRxBytes;
    private long totalTxBytes;
    /**
     * This list is never replaced. getBuckets returns the same live list, so callers add buckets
     * to it directly.
     */
    private final List<NetworkStats.Bucket> buckets = new ArrayList<>();

    public void setUid(int uid) {
        this.uid = uid;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSubscriberId() {
        return subscriberId;
    }

    public void setSubscriberId(String subscriberId) {
        this.subscriberId = subscriberId;
    }

    public void setNetworkOperatorId(Integer networkOperatorId) {
        this.networkOperatorId = networkOperatorId;
    }

    public FirebaseNetworkOperator getFirebaseNetworkOperator() {
        return firebaseNetworkOperator;
    }

    public void setFirebaseNetworkOperator(FirebaseNetworkOperator firebaseNetworkOperator) {
        this.firebaseNetworkOperator = firebaseNetworkOperator;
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
        // Adds the stored totals rather than summing the buckets. For example, 1,000 rx plus 200
        // tx gives 1,200.
        return totalRxBytes + totalTxBytes;
    }

    public List<NetworkStats.Bucket> getBuckets() {
        return buckets;
    }

    @Override
    public String toString() {
        // Leaves out the bucket list and firebaseNetworkOperator.
        return "AppDataUsageDetail{uid=" + uid + ", type='" + type + "', subscriberId='" + subscriberId
                + "', networkOperatorId=" + networkOperatorId + ", totalRxBytes=" + totalRxBytes
                + ", totalTxBytes=" + totalTxBytes + '}';
    }
}
