/*
 * Holds the full name of one custom permission as a constant.
 */
package com.belneria.spad.spadmobile;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "com.belneria.spad.spadmobile.permission.C2D_MESSAGE";
  }
}
