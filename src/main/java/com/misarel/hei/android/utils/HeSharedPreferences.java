/*
 * Reads and writes SDK values in one private preferences file, he_sdk_prefs; missing keys read as
 * "", false or 0.
 */
package com.misarel.hei.android.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class HeSharedPreferences {
    private static final String NAME = "he_sdk_prefs";

    /**
     * Android caches each preferences file by name, so every call gets the same instance.
     */
    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key) {
        return getString(context, key, "");
    }

    public static String getString(Context context, String key, String defValue) {
        return sp(context).getString(key, defValue);
    }

    public static boolean getBoolean(Context context, String key) {
        // A key stored with a different type makes SharedPreferences throw ClassCastException.
        return sp(context).getBoolean(key, false);
    }

    public static long getLong(Context context, String key) {
        return sp(context).getLong(key, 0);
    }

    public static void put(Context context, String key, String value) {
        // apply updates memory at once and writes to disk in the background, so a read right after
        // sees the new value.
        sp(context).edit().putString(key, value).apply();
    }

    public static void put(Context context, String key, boolean value) {
        sp(context).edit().putBoolean(key, value).apply();
    }

    public static void put(Context context, String key, long value) {
        sp(context).edit().putLong(key, value).apply();
    }
}
