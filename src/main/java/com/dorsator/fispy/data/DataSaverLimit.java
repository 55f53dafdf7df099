/*
 * Tracks one day's data saver budget in bytes. It holds the usage so far, the limit, a snooze
 * allowance, a warning threshold derived from a percentage, flags and dates for warning and limit
 * events, and date strings bounding the period. initDataSaverLimit builds a record from user
 * preferences for a chosen day offset. setWarningAmount must run again whenever the limit or
 * percentage changes, as the constructor does after assigning them. Dates are kept as strings and
 * parsed into Joda DateTime objects by the get...DateTime methods, while the ...Mb getters convert
 * byte counts through DataUsageHelper.formatInMB for display.
 */
package com.dorsator.fispy.data;

import com.crashlytics.android.Crashlytics;
import com.dorsator.fispy.FiSpy;
import com.dorsator.fispy.helpers.CommonTools;
import com.dorsator.fispy.helpers.DataUsageHelper;
import com.dorsator.fispy.helpers.DorsatorLog;

import java.io.Serializable;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

public class DataSaverLimit implements Serializable {

  private long currentAmount; //bytes
  private long limitAmount; //bytes
  private boolean limitReached;
  private long snoozeAmount; //bytes
  private int timesSnoozed;
  private long warningAmount; //bytes
  /**
   * Whole-number percent of limitAmount, e.g. 80 for a warning at 80% of the limit.
   */
  private int warningPercentage;
  private boolean warningReached;
  private boolean warningClosed;
  private String startDate;
  private String endDate;
  private String updatedDate;
  private String limitReachedDate;
  private String warningReachedDate;
  private String stopDate;
  /**
   * When true, getCurrentDisplayAmountMb shows currentAmountActual instead of currentAmount.
   */
  private boolean saverCancelled;
  private long currentAmountActual;

  public DataSaverLimit(long limitAmount, long snoozeAmount, int warningPercentage,
      String startDate,
      String endDate, String updatedDate, String stopDate) {
    this.limitAmount = limitAmount;
    this.snoozeAmount = snoozeAmount;
    this.warningPercentage = warningPercentage;
    // Must follow the two assignments above; called earlier, it would read a zero limit and
    // percentage and store 0.
    setWarningAmount();
    this.startDate = startDate;
    this.endDate = endDate;
    this.updatedDate = updatedDate;
    this.stopDate = stopDate;
  }

  /**
   * Keeps an existing stop date untouched and fills a null one with the end of the current day.
   */
  public void updateStopDate() {
    if (this.stopDate == null) {
      this.setStopDate(FiSpy.DATE_FORMAT_WTZ.format(CommonTools.getEndOfDay(new DateTime())));
    }
  }

  @Override
  public String toString() {
    return "DataSaverLimit{" +
        "currentAmount=" + currentAmount +
        ", currentAmountMB=" + getCurrentAmountMb() +
        ", currentDisplayAmountMB=" + getCurrentDisplayAmountMb() +
        ", limitAmount=" + limitAmount +
        ", limitAmountMB=" + getLimitAmountMb() +
        ", limitReached=" + limitReached +
        ", snoozeAmount=" + snoozeAmount +
        ", snoozeAmountMB=" + getSnoozeAmountMb() +
        ", timesSnoozed=" + timesSnoozed +
        ", warningAmount=" + warningAmount +
        ", warningAmountMB=" + getWarningAmountMb() +
        ", warningPercentage=" + warningPercentage +
        ", warningReached=" + warningReached +
        ", warningClosed=" + warningClosed +
        ", startDate='" + startDate + '\'' +
        ", endDate='" + endDate + '\'' +
        ", updatedDate='" + updatedDate + '\'' +
        ", limitReachedDate='" + limitReachedDate + '\'' +
        ", warningReachedDate='" + warningReachedDate + '\'' +
        ", stopDate='" + stopDate + '\'' +
        '}';
  }

  /**
   * Builds a fresh record for the day offsetInDays from today: 0 gives today's start and end, 1
   * gives tomorrow's. The stop date stays at the end of today whatever the offset. Usage counters,
   * snooze count and flags start at their zero or false defaults.
   */
  public static DataSaverLimit initDataSaverLimit(int offsetInDays) {
    DateTime rightNow = new DateTime();

    // The preference is in megabytes; 1024L makes the product a long, so 5000 MB gives
    // 5,242,880,000 bytes without int overflow.
    long defaultLimitAmount = (((Integer) FiSpy.getInstance()
        .getIntPreference("data_saver_daily_limit_size"))
        * 1024L * 1024);
    // Reads the same daily limit preference, so a new record's snooze allowance equals its limit.
    long defaultSnoozeAmount = (((Integer) FiSpy.getInstance()
        .getIntPreference("data_saver_daily_limit_size"))
        * 1024L * 1024);
    int defaultWarningPercentage = (Integer) FiSpy.getInstance()
        .getIntPreference("data_saver_daily_limit_warning");
    String defaultStartDate = FiSpy.DATE_FORMAT_WTZ
        .format(CommonTools.getStartOfDay(rightNow.plusDays(offsetInDays)));
    String defaultEndDate = FiSpy.DATE_FORMAT_WTZ
        .format(CommonTools.getEndOfDay(rightNow.plusDays(offsetInDays)));
    // Unlike the other dates here, this one is printed with the datetime formatter from the
    // current instant, not a start or end of day.
    String defaultUpdatedDate = FiSpy.DATETIME_FORMAT_WTZ.print(rightNow);

    //Default stop date to the end of today
    String defaultStopDate = FiSpy.DATE_FORMAT_WTZ
        .format(CommonTools.getEndOfDay(rightNow));

    return
        new DataSaverLimit(defaultLimitAmount, defaultSnoozeAmount,
            defaultWarningPercentage, defaultStartDate, defaultEndDate, defaultUpdatedDate,
            defaultStopDate);
  }

  public long getCurrentAmount() {
    return currentAmount;
  }

  public void setCurrentAmount(long currentAmount) {
    this.currentAmount = currentAmount;
  }

  public long getLimitAmount() {
    return limitAmount;
  }

  public void setLimitAmount(long limitAmount) {
    this.limitAmount = limitAmount;
  }

  public boolean isLimitReached() {
    return limitReached;
  }

  public void setLimitReached(boolean dataSaverCutOff) {
    this.limitReached = dataSaverCutOff;
  }

  public long getSnoozeAmount() {
    return snoozeAmount;
  }

  public void setSnoozeAmount(long snoozeAmount) {
    this.snoozeAmount = snoozeAmount;
  }

  public int getTimesSnoozed() {
    return timesSnoozed;
  }

  public void setTimesSnoozed(int timesSnoozed) {
    this.timesSnoozed = timesSnoozed;
  }

  public int getWarningPercentage() {
    return warningPercentage;
  }

  public void setWarningPercentage(int warningPercentage) {
    this.warningPercentage = warningPercentage;
  }

  /**
   * Recomputes from the current limitAmount and warningPercentage; setLimitAmount and
   * setWarningPercentage do not call it. Example: 104,857,600 bytes (100 MB) at 80% gives
   * 83,886,080, and longValue truncates any fraction toward zero.
   */
  public void setWarningAmount() {
    this.warningAmount = Float
        .valueOf(this.limitAmount * ((float) this.warningPercentage / 100f)).longValue();
  }

  public long getWarningAmount() {
    return warningAmount;
  }

  public boolean isWarningReached() {
    return warningReached;
  }

  public void setWarningReached(boolean warningReached) {
    this.warningReached = warningReached;
  }

  public String getStartDate() {
    return startDate;
  }

  public void setStartDate(String startDate) {
    this.startDate = startDate;
  }

  public String getEndDate() {
    return endDate;
  }

  public void setEndDate(String endDate) {
    this.endDate = endDate;
  }

  public String getUpdatedDate() {
    return updatedDate;
  }

  public void setUpdatedDate(String updatedDate) {
    this.updatedDate = updatedDate;
  }

  public String getLimitReachedDate() {
    return limitReachedDate;
  }

  public void setLimitReachedDate(String limitReachedDate) {
    this.limitReachedDate = limitReachedDate;
  }

  public String getWarningReachedDate() {
    return warningReachedDate;
  }

  public void setWarningReachedDate(String warningReachedDate) {
    this.warningReachedDate = warningReachedDate;
  }

  public String getStopDate() {
    return stopDate;
  }

  public void setStopDate(String stopDate) {
    this.stopDate = stopDate;
  }

  public double getCurrentAmountMb() {
    return DataUsageHelper.formatInMB(this.currentAmount);
  }

  /**
   * Logs the chosen value at debug level on every call, which includes each toString call.
   */
  public double getCurrentDisplayAmountMb() {
    if (saverCancelled) {
      DorsatorLog.d(TAG,
          "getCurrentDisplayAmountMb: getting currentAmountActual = " + DataUsageHelper
              .formatInMB(this.currentAmountActual));
      return DataUsageHelper.formatInMB(this.currentAmountActual);
    } else {
      DorsatorLog.d(TAG,
          "getCurrentDisplayAmountMb: getting currentAmount = " + DataUsageHelper
              .formatInMB(this.currentAmount));
      return DataUsageHelper.formatInMB(this.currentAmount);
    }
  }

  public double getLimitAmountMb() {
    return DataUsageHelper.formatInMB(this.limitAmount);
  }

  public double getSnoozeAmountMb() {
    return DataUsageHelper.formatInMB(this.snoozeAmount);
  }

  public double getWarningAmountMb() {
    return DataUsageHelper.formatInMB(this.warningAmount);
  }

  private static String TAG = "DataSaverLimit";

  public boolean isWarningClosed() {
    return warningClosed;
  }

  public void setWarningClosed(boolean warningClosed) {
    this.warningClosed = warningClosed;
  }

  /**
   * Unlike the other date getters, a string that doesn't fit the pattern is reported to
   * Crashlytics and yields null instead of an exception.
   */
  public DateTime getStartDateTime() {
    if (startDate == null) {
      return null;
    }
    DateTime dateTime = null;

    try {
      // Builds a Joda formatter from the pattern of FiSpy.DATE_FORMAT_WTZ, so parsing expects the
      // same layout that formatter produces.
      dateTime = DateTimeFormat.forPattern(FiSpy.DATE_FORMAT_WTZ.toPattern()).parseDateTime(startDate);
    } catch (IllegalArgumentException iae) {
      Crashlytics.logException(iae);
      dateTime = null;
      return dateTime;
    }

    return dateTime;
  }

  /**
   * Returns null for a null endDate; a string that doesn't fit the pattern makes Joda's parser
   * throw IllegalArgumentException to the caller.
   */
  public DateTime getEndDateTime() {
    if (endDate == null) {
      return null;
    }

    return DateTimeFormat.forPattern(FiSpy.DATE_FORMAT_WTZ.toPattern()).parseDateTime(endDate);
  }

  /**
   * Parses with the date pattern, the same one used by the other getters.
   */
  public DateTime getUpdatedDateTime() {
    if (updatedDate == null) {
      return null;
    }
    return DateTimeFormat.forPattern(FiSpy.DATE_FORMAT_WTZ.toPattern()).parseDateTime(updatedDate);
  }

  public DateTime getLimitReachedDateTime() {
    if (limitReachedDate == null) {
      return null;
    }

    return DateTimeFormat.forPattern(FiSpy.DATE_FORMAT_WTZ.toPattern())
        .parseDateTime(limitReachedDate);
  }

  /**
   * Reads warningReachedDate, so the warning and "approached" names refer to the same moment.
   */
  public DateTime getLimitApproachedDateTime() {
    if (warningReachedDate == null) {
      return null;
    }

    return DateTimeFormat.forPattern(FiSpy.DATE_FORMAT_WTZ.toPattern())
        .parseDateTime(warningReachedDate);
  }

  /**
   * Null until set by the constructor, initDataSaverLimit or updateStopDate; a string that doesn't
   * fit the pattern throws as in getEndDateTime.
   */
  public DateTime getStopDateTime() {
    if (stopDate == null) {
      return null;
    }

    return DateTimeFormat.forPattern(FiSpy.DATE_FORMAT_WTZ.toPattern()).parseDateTime(stopDate);
  }

  public boolean isSaverCancelled() {
    return saverCancelled;
  }

  public void setSaverCancelled(boolean saverCancelled) {
    this.saverCancelled = saverCancelled;
  }

  public long getCurrentAmountActual() {
    return currentAmountActual;
  }

  public void setCurrentAmountActual(long currentAmountActual) {
    this.currentAmountActual = currentAmountActual;
  }
}
