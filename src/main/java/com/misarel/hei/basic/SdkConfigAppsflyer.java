/*
 * Holds the AppsFlyer channel and class names and the asset config keys for its token and test
 * flag.
 */
package com.misarel.hei.basic;

public class SdkConfigAppsflyer {
    public static final String CHANNEL_NAME = "appsflyer";
    public static final String CLASS_NAME = "Appsflyer";

    // config keys read from assets
    public static String APPTOKEN = "gsp_appsflyer_secret";
    public static String ENV = "gts_testModule";

}
