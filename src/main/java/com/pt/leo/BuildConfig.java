package com.pt.leo;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.pt.leo.haipi";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "zsj";
  public static final int VERSION_CODE = 20105;
  public static final String VERSION_NAME = "2.1.5";
  // Field from product flavor: zsj
  public static final String CHANNEL = "zsj";
}
