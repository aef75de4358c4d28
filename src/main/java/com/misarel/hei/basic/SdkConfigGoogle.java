/*
 * Only the two names are final. SDK_APPID is a mutable static that holds the asset key name, not
 * the app id itself.
 */
package com.misarel.hei.basic;

/**
 * Names returned by ChannelAdapterGooglePlay, and asset config keys read by the Google Play
 * adapters.
 */
public class SdkConfigGoogle {
    public static final String CHANNEL_NAME = "googleplay";
    public static final String CLASS_NAME = "GooglePlay";

    // config keys read from assets
    public static String SDK_APPID = "gsp_google_appid";
}
