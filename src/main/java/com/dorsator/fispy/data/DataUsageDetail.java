/*
 * Holds one usage entry: a type label, the AppInfo it is attributed to, a subscriber id and an
 * Android NetworkStats.Bucket that carries the raw traffic counters. Fields are set one at a time
 * through setters with no validation, so any of them may be null.
 */
package com.dorsator.fispy.data;

import android.app.usage.NetworkStats;

public class DataUsageDetail {

  private String type;
  private AppInfo appInfo;
  private String subscriberId;
  /**
   * The setter stores the bucket reference as given.
   */
  private NetworkStats.Bucket bucket;

  @Override
  public String toString() {
    return "DataUsageDetail{" +
        "type='" + type + '\'' +
        ", appInfo='" + appInfo + '\'' +
        ", subscriberId='" + subscriberId + '\'' +
        ", bucket=" + bucket +
        '}';
  }

  public String getType() {
    return type;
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

  public NetworkStats.Bucket getBucket() {
    return bucket;
  }

  public void setBucket(NetworkStats.Bucket bucket) {
    this.bucket = bucket;
  }

  public AppInfo getAppInfo() {
    return appInfo;
  }

  public void setAppInfo(AppInfo appInfo) {
    this.appInfo = appInfo;
  }


}
