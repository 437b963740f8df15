package com.solvito.wantiku;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.solvito.jiaoshiZP";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "WTK_z_jiaoshizhaopin";
  public static final int VERSION_CODE = 4090;
  public static final String VERSION_NAME = "4.0.9.0";
}
