package com.melvivio.crm;

public final class BuildConfig {
  public static final boolean DEBUG = false;

  public static final String APPLICATION_ID = "com.melvivio.crm";

  public static final String BUILD_TYPE = "release";

  public static final int VERSION_CODE = 159;

  public static final String VERSION_NAME = "1.5.9";

  public static final String API_KEY = "YOUR_API_KEY";

  public static final String GCP_KEY = "YOUR_APP_ID";
}
