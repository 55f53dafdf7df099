/*
 * Adds LTE cell fields tac, ci and rsrp to TowerInfo as plain ints that read 0 until set. toString
 * prints them, then appends the parent's toString output.
 */
package com.dorsator.fispy.data;

public class TowerInfoLte extends TowerInfo{
  private int tac;
  private int ci;
  private int rsrp;

  @Override
  public String toString() {
    return "TowerInfoLte{" +
        "tac=" + tac +
        ", ci=" + ci +
        ", rsrp=" + rsrp +
        "} " + super.toString();
  }

  public int getTac() {
    return tac;
  }

  public void setTac(int tac) {
    this.tac = tac;
  }

  public int getCi() {
    return ci;
  }

  public void setCi(int ci) {
    this.ci = ci;
  }

  public int getRsrp() {
    return rsrp;
  }

  public void setRsrp(int rsrp) {
    this.rsrp = rsrp;
  }

}
