package cn.com.jalnorio.xlzx;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "cn.com.jalnorio.xnkj";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "xnkj";
  public static final int VERSION_CODE = 11;
  public static final String VERSION_NAME = "1.2.0907";
}
