package com.dratavo.code;

public final class BuildConfig {
  public static final String APPLICATION_ID = "com.dratavo.home.myskin.dermconcept";

  public static final String BUILD_TYPE = "release";

  public static final boolean DEBUG = false;

  public static final String FLAVOR = "dratavo";

  public static final int VERSION_CODE = 95;

  public static final String VERSION_NAME = "1.1.4";
}
