package com.almevik.kanjiquiz;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.almevik.kanjiquizn5";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "envN5";
  public static final int VERSION_CODE = 8;
  public static final String VERSION_NAME = "1.5.0";
}
