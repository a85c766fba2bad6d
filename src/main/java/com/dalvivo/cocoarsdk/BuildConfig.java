package com.dalvivo.cocoarsdk;

public final class BuildConfig {
  public static final String APPLICATION_ID = "com.dalvivo.cocoarsdk";
  public static final String BUILD_TYPE = "release";
  public static final boolean DEBUG = false;
  public static final String FLAVOR = "production";
  public static final int VERSION_CODE = 120;
  public static final String VERSION_NAME = "1.2.0";
  public static final String SERVER_URL = "https://sdk-api.example/webservice/";
  public static final String STANLLY_DOMAIN = "view.service-host.example";
}
