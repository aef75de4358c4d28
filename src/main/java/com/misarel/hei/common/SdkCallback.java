package com.misarel.hei.common;

/**
 * Results handed back to the engine bridges. Only the member the account area's dependencies call
 * (HeSDKUtilsHelper); the start helper's full SdkCallback replaces this file.
 */
public interface SdkCallback {
    void onRequestPermissionResult(int code, String message);
}
