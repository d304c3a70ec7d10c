package com.dw.btime.account;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  @Deprecated
  public static final String APPLICATION_ID = "com.dw.btime.account";
  public static final String BUILD_TYPE = "releaseSigned";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0";
  public static final String FLAVOR = "";
// Fields from default config.
  public static final String LIBRARY_PACKAGE_NAME = "com.dw.btime.account";
}
