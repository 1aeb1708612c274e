package com.belneria.spad.spadmobile;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.belneria.spad.spadmobileM";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "spadmobile";
  public static final int VERSION_CODE = 110028;
  public static final String VERSION_NAME = "1.10.028";
  public static final boolean isKatzchenMode = false;
  public static final boolean isMioMode = false;
}
