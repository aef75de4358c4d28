/*
 * Wraps one shared Gson instance for parsing and producing JSON, and turns parse failures into
 * null.
 */
package com.misarel.hei.android.utils;

import android.text.TextUtils;

import com.google.gson.Gson;

import java.lang.reflect.Type;

public class JsonUtils {
    /**
     * Gson is thread-safe, so one instance serves all callers.
     */
    private static final Gson GSON = new Gson();

    /**
     * Null for null, empty or malformed text.
     */
    public static <T> T fromJson(String json, Type type) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            // Passing a Type lets generic targets work, e.g. a TypeToken of List<String>.
            return GSON.fromJson(json, type);
        } catch (Exception e) {
            HeLog.e("JsonUtils fromJson: " + e);
            return null;
        }
    }

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }
}
