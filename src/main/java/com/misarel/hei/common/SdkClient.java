package com.misarel.hei.common;

/**
 * The facade the engine bridges call. Only the member the account area's dependencies read
 * (HeSDKUtilsHelper); the start helper's full SdkClient replaces this file.
 */
public class SdkClient {
    public static SdkCallback sdkCallback;
}
