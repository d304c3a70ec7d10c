package com.dw.push;

/**
 * 自动生成的常量，请不要手动修改
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  @Deprecated
  public static final String APPLICATION_ID = "com.dw.push";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "none";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0";
  // Fields from default config.
  public static final String LIBRARY_PACKAGE_NAME = "com.dw.push";
}
