package com.adobe.marketing.mobile.mobileservices;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.adobe.marketing.mobile.mobileservices";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "phoneCoreBundle";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0";
  public static final String FLAVOR_coreImplementation = "coreBundle";
  public static final String FLAVOR_target = "phone";
}
