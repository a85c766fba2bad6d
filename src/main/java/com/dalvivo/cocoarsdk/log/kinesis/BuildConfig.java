package com.dalvivo.cocoarsdk.log.kinesis;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.dalvivo.cocoarsdk.log.kinesis";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "production";
  public static final int VERSION_CODE = 120;
  public static final String VERSION_NAME = "1.2.0";
  public static final String IDENTITY_POOL_ID = "YOUR_IDENTITY_POOL_ID";
  public static final String ACCESS_STREAM_NAME = "prod-arsdk-kinesis-streams-log";
  public static final String ADJUST_STREAM_NAME = "prod-arsdk-kinesis-streams-adjust";
}
