package com.nortevia.dorravex;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.nortevia.dorravex";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "8.5";
  public static final int VERSION_CODE = 88;
}
