/*
 * Reads the device's ANDROID_ID and substitutes an empty string when the setting is null. On every
 * call it stores the result in the SDK's shared preferences before returning it.
 */
package com.misarel.hei.android.utils;

import android.content.Context;
import android.provider.Settings;

public class UDIDUtils {

    /**
     * Also kept under "deviceAndid", the cached value read before privacy consent.
     */
    public static String getAndroidId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (id == null) {
            id = "";
        }
        HeSharedPreferences.put(context, "deviceAndid", id);
        return id;
    }
}
