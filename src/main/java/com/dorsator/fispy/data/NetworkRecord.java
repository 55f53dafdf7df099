/*
 * Holds the network and SIM operator codes and names, the IMSI and roaming state for one reading,
 * and picks a single MCC/MNC from them at construction. The constructor prefers the IMSI prefix,
 * then the network operator code, then the SIM operator code. The setters change fields afterwards
 * without recomputing useMccMnc.
 */
package com.dorsator.fispy.data;

public class NetworkRecord {
  private String operator;
  private String name;
  private String simOperator;
  private String simName;
  private String imsi;
  private Boolean isRoaming;
  private String useMccMnc; //MCC/MNC taken from the IMSI, the network operator or the SIM operator

  public NetworkRecord(String operator, String name, String simOperator,
      String simName, String imsi, Boolean isRoaming) {
    this.operator = operator;
    this.name = name;
    this.simOperator = simOperator;
    this.simName = simName;
    this.imsi = imsi;
    this.isRoaming = isRoaming;

    // The literal string "null" is rejected like a real null, here and in both fallbacks.
    if (this.imsi != null && !this.imsi.equals("null") && this.imsi.length() > 0) {
      try {
        // A 15-character IMSI yields its first 6 characters, any other length its first 5. An IMSI
        // shorter than 5 characters throws, the exception is swallowed and useMccMnc stays null,
        // with no fallback to the operators because this branch was already taken.
        useMccMnc = this.imsi.length() == 15 ? this.imsi.substring(0, 6) : this.imsi.substring(0, 5);
      } catch (Exception e) {
      }
    } else if (this.operator != null && !this.operator.equals("null") &&
        (this.operator.length() == 5 || this.operator.length() == 6)) {
      // Accepted only at length 5 or 6, the same lengths the IMSI branch produces.
      useMccMnc = this.operator;
    } else if (this.simOperator != null && !this.simOperator.equals("null") &&
        (this.simOperator.length() == 5 || this.simOperator.length() == 6)) {
      // Last resort: if none of the three sources qualifies, useMccMnc stays null.
      useMccMnc = this.simOperator;
    }
  }

  @Override
  public String toString() {
    return "NetworkRecord{" +
        "operator='" + operator + '\'' +
        ", name='" + name + '\'' +
        ", simOperator='" + simOperator + '\'' +
        ", simName='" + simName + '\'' +
        ", imsi='" + imsi + '\'' +
        ", isRoaming=" + isRoaming +
        ", useMccMnc='" + useMccMnc + '\'' +
        '}';
  }

  public String getOperator() {
    return operator;
  }

  public void setOperator(String operator) {
    this.operator = operator;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getSimOperator() {
    return simOperator;
  }

  public void setSimOperator(String simOperator) {
    this.simOperator = simOperator;
  }

  public String getSimName() {
    return simName;
  }

  public void setSimName(String simName) {
    this.simName = simName;
  }

  public String getImsi() {
    return imsi;
  }

  public void setImsi(String imsi) {
    this.imsi = imsi;
  }

  public Boolean getIsRoaming() {
    return isRoaming;
  }

  public void setIsRoaming(Boolean isRoaming) {
    this.isRoaming = isRoaming;
  }

  public String getUseMccMnc() {
    return useMccMnc;
  }

  public void setUseMccMnc(String useMccMnc) {
    this.useMccMnc = useMccMnc;
  }

}
