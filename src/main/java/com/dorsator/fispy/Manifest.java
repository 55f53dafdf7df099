/*
 * Exposes the app's custom C2D_MESSAGE permission name as a string constant.
 */
package com.dorsator.fispy;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="com.dorsator.fispy.permission.C2D_MESSAGE";
  }
}
