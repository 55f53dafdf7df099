/*
 * Aggregates traffic of one type over a start/end period. It keeps received and sent byte and
 * packet counts separately, plus the list of DataUsageDetail entries behind them. Totals are
 * summed from the rx and tx counters on each call rather than stored, and toString reports those
 * sums.
 */
package com.dorsator.fispy.data;

import java.util.ArrayList;
import java.util.Date;

public class DataUsageSummaryTotals {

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
   * Starts as an empty list, so getDataUsageSummaries is non-null unless the setter is passed
   * null.
   */
  private ArrayList<DataUsageDetail> dataUsageSummaries = new ArrayList<>();

  @Override
  public String toString() {
    return "DataUsageSummaryTotals{" +
        "type='" + type + '\'' +
        ", startDate=" + startDate +
        ", endDate=" + endDate +
        ", totalBytes=" + getTotalBytes() +
        ", totalRxBytes=" + totalRxBytes +
        ", totalTxBytes=" + totalTxBytes +
        ", totalPackets=" + getTotalPackets() +
        ", totalRxPackets=" + totalRxPackets +
        ", totalTxPackets=" + totalTxPackets +
        ", dataUsageSummaries=" + dataUsageSummaries +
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
   * Returns the live list, so entries added by callers land in this object.
   */
  public ArrayList<DataUsageDetail> getDataUsageSummaries() {
    return dataUsageSummaries;
  }

  public void setDataUsageSummaries(
      ArrayList<DataUsageDetail> dataUsageSummaries) {
    this.dataUsageSummaries = dataUsageSummaries;
  }

  /**
   * Example: 1,200 bytes received plus 800 sent returns 2,000.
   */
  public long getTotalBytes() {
    return this.totalRxBytes + this.totalTxBytes;
  }

  /**
   * Same derivation for packets: 10 received plus 4 sent gives 14.
   */
  public long getTotalPackets() {
    return this.totalRxPackets + this.totalTxPackets;
  }
}
