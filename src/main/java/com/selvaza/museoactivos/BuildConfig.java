package com.selvaza.museoactivos;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "com.selvaza.museoactivos";
  public static final String BUILD_TYPE = "debug";
  public static final int VERSION_CODE = 91;
  public static final String VERSION_NAME = "1.1.91";
}
