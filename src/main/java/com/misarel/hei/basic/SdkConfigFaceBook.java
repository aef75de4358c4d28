/*
 * CHANNEL_NAME and CLASS_NAME are constants. The key names and copied values are mutable statics,
 * so APP_ID and Permissions stay null until something assigns them.
 */
package com.misarel.hei.basic;

/**
 * Names returned by ChannelAdapterFaceBook, asset config keys read by BasicAdapterFaceBook, and the
 * values it copies from them at application start.
 */
public class SdkConfigFaceBook {
    public static final String CHANNEL_NAME = "facebook";
    public static final String CLASS_NAME = "FaceBook";

    // config keys read from assets
    public static String KEY_FB_APP_ID = "gsp_facebook_appid";
    public static String KEY_FB_PER = "gsp_facebook_permissions";

    public static String APP_ID;
    /**
     * Login read permissions, comma separated, e.g. "public_profile,email".
     */
    public static String Permissions;
}
