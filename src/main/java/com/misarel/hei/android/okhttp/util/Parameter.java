/*
 * String map that keeps insertion order, used for request fields and headers, with a conversion to
 * a JSONObject.
 */
package com.misarel.hei.android.okhttp.util;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Request fields or headers in the order they were added; a Map so Volley can take it as is.
 */
public class Parameter extends LinkedHashMap<String, String> {

    /**
     * Works like put, so adding an existing key replaces its value but keeps its original
     * position.
     */
    public void add(String key, String value) {
        put(key, value);
    }

    /**
     * Keys are added in map order. JSONObject.put with a null value removes the mapping, so a key
     * with a null value is left out of the result.
     */
    public JSONObject toParameterJson() {
        JSONObject json = new JSONObject();
        for (Map.Entry<String, String> entry : entrySet()) {
            try {
                json.put(entry.getKey(), entry.getValue());
            } catch (Exception ignored) {
                // a null key is the only case, and add never makes one
            }
        }
        return json;
    }
}
