package com.mivono.parking;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.mivono.parking";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "alibaba";
  public static final int VERSION_CODE = 12;
  public static final String VERSION_NAME = "2.0.9";
  public static final String HTTP_URL = "http://203.0.113.10:8080/parking-restful/services";
  public static final String IMAGE_URL = "http://203.0.113.10/static";
}
