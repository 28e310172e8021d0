/*
 * Holds the MIPUSH_RECEIVE permission name as a string constant.
 */
package com.pt.leo;

public final class Manifest {
  public static final class permission {
    public static final String MIPUSH_RECEIVE="com.pt.leo.permission.MIPUSH_RECEIVE";
  }
}
