package com.brinevio.lunacn.aligames;

public final class BuildConfig {
  public static final String APPLICATION_ID = "com.brinevio.lunacn.aligames";

  public static final String BUILD_TYPE = "release";

  public static final boolean DEBUG = false;

  public static final int VERSION_CODE = 1773;

  public static final String VERSION_NAME = "1.0.856";
}
