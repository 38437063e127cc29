package com.calmevel.yunying;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.calmevel.yunying";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "morespace";
  public static final int VERSION_CODE = 127;
  public static final String VERSION_NAME = "1.19.84301";
  public static final boolean IS_DEBUG = false;
  public static final boolean IS_TEST = false;
  public static final boolean IS_HUB = false;
}
