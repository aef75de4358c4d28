/*
 * Base64-encodes a string's UTF-8 bytes without line breaks; null or empty gives "", and "ab"
 * gives "YWI=".
 */
package com.misarel.gsp.android.dc.utils;

import android.text.TextUtils;
import android.util.Base64;

import java.nio.charset.StandardCharsets;

public class StringUtils {

    public static String base64EncodeToString(String str) {
        if (TextUtils.isEmpty(str)) {
            return "";
        }
        return Base64.encodeToString(str.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}
