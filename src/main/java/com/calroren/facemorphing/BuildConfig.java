package com.calroren.facemorphing;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.calroren.facemorphing";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "faceMorphFree";
  public static final int VERSION_CODE = 10020;
  public static final String VERSION_NAME = "1.0.20";
}
