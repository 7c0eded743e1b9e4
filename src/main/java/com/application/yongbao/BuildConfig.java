package com.application.yongbao;

/** Automatically generated file. DO NOT MODIFY */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.application.yongbao.jy";
  public static final String BUILD_TYPE = "release";
  // Fields from default config.
  public static final String FLAVOR = "jy";
  public static final int VERSION_CODE = 39;
  public static final String VERSION_NAME = "1.39";
  /**
   * Default API server
   */
  public static final String API_SERVER_1 = "https://api.app-server.example";
  /**
   * Default API server
   */
  public static final String API_SERVER_2 = "https://api.app-server.example";
  /**
   * Default website type
   */
  public static final String WEBSITE_TYPE = "96";
}
