package com.misarel.hei.dc;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  // The keys are development values (16 bytes, AES-128); the backend stand-in (stubs/backend)
  // decrypts with these same values.
  public static final boolean DEBUG = Boolean.parseBoolean(null);
  public static final String LIBRARY_PACKAGE_NAME = "com.misarel.hei.dc";
  public static final String BUILD_TYPE = "release";
  public static final String CERT_IV = "60388c2b8ff94c87";
  public static final String CERT_KEY = "dev-cert-key-016";
  public static final String DC_KEY = "dev-dc-key-00016";
  public static final String DC_IV = "sdk_all";
  public static final String DC_VERSION = "0";
  public static final String SDK_VERSION = "2.8.10";
  public static final String INIT_KEY = "dev-init-key-016";
  public static final String INIT_IV = "1aORFg5tC2AT5MBM";
  public static final String INIT_SIGN = "YOUR_INIT_SIGN";
}
