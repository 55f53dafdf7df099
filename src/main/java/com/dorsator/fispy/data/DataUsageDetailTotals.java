/*
 * Aggregates traffic of one type over a start/end period. It keeps received and sent byte and
 * packet counts separately, plus a per-app breakdown keyed by String. Totals are not stored but
 * summed from the rx and tx counters on each call, and toString reports those sums.
 */
package com.dorsator.fispy.data;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class DataUsageDetailTotals {

  private String type;
  private Date startDate;
  private Date endDate;

  private long totalBytes;
  private long totalRxBytes;
  private long totalTxBytes;

  private long totalPackets;
  private long totalRxPackets;
  private long totalTxPackets;

  /**
   * Starts as an empty map, so the getters return non-null unless setAppDataUsageSummaries is
   * passed null.
   */
  private HashMap<String, AppDataUsageSummary> appDataUsageSummaries = new HashMap<>();

  @Override
  public String toString() {
    return "DataUsageDetailTotals{" +
        "type='" + type + '\'' +
        ", startDate=" + startDate +
        ", endDate=" + endDate +
        ", totalBytes=" + getTotalBytes() +
        ", totalRxBytes=" + totalRxBytes +
        ", totalTxBytes=" + totalTxBytes +
        ", totalPackets=" + getTotalPackets() +
        ", totalRxPackets=" + totalRxPackets +
        ", totalTxPackets=" + totalTxPackets +
        ", appDataUsageSummaries=" + appDataUsageSummaries +
        '}';
  }

  public String getType() {
    return type;
  }

  public void setType(String type) {
    this.type = type;
  }

  public Date getStartDate() {
    return startDate;
  }

  public void setStartDate(Date startDate) {
    this.startDate = startDate;
  }

  public Date getEndDate() {
    return endDate;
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

  public long getTotalRxPackets() {
    return totalRxPackets;
  }

  public void setTotalRxPackets(long totalRxPackets) {
    this.totalRxPackets = totalRxPackets;
  }

  public long getTotalTxPackets() {
    return totalTxPackets;
  }

  public void setTotalTxPackets(long totalTxPackets) {
    this.totalTxPackets = totalTxPackets;
  }

  /**
   * Returns the live map, so callers that add or remove entries change this object directly.
   */
  public HashMap<String, AppDataUsageSummary> getAppDataUsageSummaries() {
    return appDataUsageSummaries;
  }

  /**
   * Copies the values into a new list on each call; the order follows HashMap iteration and is not
   * sorted, and the list does not follow later map changes.
   */
  public ArrayList<AppDataUsageSummary> getAppDataUsageSummariesAsList() {
    return new ArrayList<AppDataUsageSummary>(appDataUsageSummaries.values());
  }

  public void setAppDataUsageSummaries(
      HashMap<String, AppDataUsageSummary> appDataUsageSummaries) {
    this.appDataUsageSummaries = appDataUsageSummaries;
  }

  /**
   * Example: 700 bytes received plus 300 sent returns 1000.
   */
  public long getTotalBytes() {
    return this.totalRxBytes + this.totalTxBytes;
  }

  /**
   * Same derivation for packets: 5 received plus 3 sent gives 8.
   */
  public long getTotalPackets() {
    return this.totalRxPackets + this.totalTxPackets;
  }
}
