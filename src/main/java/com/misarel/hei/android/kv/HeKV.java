/*
 * Wraps one SharedPreferences file, he_kv, opened once from the SDK's application context. Every
 * value is stored as a string. The int and long getters parse it back and return 0 for a missing
 * key or for text that does not parse. Writes use apply, so they return at once and reach disk in
 * the background.
 */
package com.misarel.hei.android.kv;

import android.content.Context;
import android.content.SharedPreferences;

import com.misarel.hei.android.HeSDKBuilder;

/**
 * A key-value store in the app's private storage. Numbers are kept as text, so a value put as
 * an int reads back through getLong too.
 */
public class HeKV {
    /**
     * Volatile plus double-checked locking gives exactly one instance, even when the first calls
     * come from several threads.
     */
    private static volatile HeKV instance;
    private final SharedPreferences sp;

    private HeKV(Context context) {
        sp = context.getSharedPreferences("he_kv", Context.MODE_PRIVATE);
    }

    public static HeKV getInstance() {
        if (instance == null) {
            synchronized (HeKV.class) {
                if (instance == null) {
                    // HeSDKBuilder must already have its application before the first call,
                    // because the constructor opens preferences through it.
                    instance = new HeKV(HeSDKBuilder.getInstance().getApplication());
                }
            }
        }
        return instance;
    }

    public void put(String key, String value) {
        sp.edit().putString(key, value).apply();
    }

    public void put(String key, int value) {
        put(key, String.valueOf(value));
    }

    public void put(String key, long value) {
        put(key, String.valueOf(value));
    }

    public String getString(String key) {
        // A missing key reads as an empty string, which both number getters turn into 0.
        return sp.getString(key, "");
    }

    public int getInt(String key) {
        try {
            // A long stored above the int range, such as 3000000000, fails parseInt and reads as
            // 0.
            return Integer.parseInt(getString(key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public long getLong(String key) {
        try {
            return Long.parseLong(getString(key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public boolean contains(String key) {
        // Only contains can tell a stored 0 from a missing key.
        return sp.contains(key);
    }

    public void remove(String key) {
        sp.edit().remove(key).apply();
    }
}
