package com.misarel.hei.core;

public final class BuildConfig {
  // The keys are development values (16 bytes, AES-128); the backend stand-in (stubs/backend)
  // decrypts with these same values.
  public static final boolean DEBUG = false;
  public static final String SDK_VERSION = "2.14.75";
  public static final String ANTI_ADDICTIONO_KEY = "dev-anti-key-016";
  public static final String LIBRARY_PACKAGE_NAME = "com.misarel.hei.core";
  public static final String BUILD_TYPE = "release";
  public static final String CERT_IV = "60388c2b8ff94c87";
  public static final String CERT_KEY = "dev-cert-key-016";
  public static final String INIT_IV = "1aORFg5tC2AT5MBM";
  public static final String INIT_KEY = "dev-init-key-016";
  public static final String INIT_SIGN = "YOUR_INIT_SIGN";
}
