/*
 * Holds the app's custom C2D_MESSAGE permission name as a constant.
 */
package com.galtarel.shamir;

public final class Manifest {

  public static final class permission {
    public static final String C2D_MESSAGE = "com.galtarel.shamir.permission.C2D_MESSAGE";
  }
}
