/*
 * Small helpers for asset text, gzip-or-plain byte decoding, phone masking and array lookup.
 */
package com.misarel.hei.android.utils;

import android.content.Context;

import com.misarel.hei.android.helper.HeSDKUtilsHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

public class CommonUtils {

    public static String readAssetsTxt(Context context, String fileName) {
        return AssetsUtils.readText(context, fileName);
    }

    /**
     * Gunzips the bytes; bytes that are not gzip are decoded as they are.
     */
    public static String uncompressToString(byte[] bytes, String charset) throws IOException {
        // Null or empty input gives "" rather than an exception.
        if (bytes == null || bytes.length == 0) {
            return "";
        }
        // Checks for the gzip magic bytes 0x1f 0x8b. Anything else, including one-byte input, is
        // decoded directly in the given charset.
        if (bytes.length < 2 || (bytes[0] & 0xff) != 0x1f || (bytes[1] & 0xff) != 0x8b) {
            return new String(bytes, charset);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = new GZIPInputStream(new ByteArrayInputStream(bytes))) {
            byte[] buffer = new byte[4096];
            int n;
            // read returns -1 only at the end of the stream, so the loop stops exactly there.
            while ((n = in.read(buffer)) >= 0) {
                out.write(buffer, 0, n);
            }
        }
        // Decoding only after the whole stream is read keeps multi-byte characters from being
        // split at buffer boundaries.
        return out.toString(charset);
    }

    /**
     * The phone number with its middle digits masked (HeSDKUtilsHelper.maskPhoneNumber) when mask
     * is set.
     */
    public static String replacePhoneNum(String phone, boolean mask) {
        return mask ? HeSDKUtilsHelper.maskPhoneNumber(phone) : phone;
    }

    /**
     * Returns true at the first equal entry; a null array gives false.
     */
    public static boolean useLoop(String[] arr, String targetValue) {
        if (arr == null) {
            return false;
        }
        for (String s : arr) {
            if (s.equals(targetValue)) {
                return true;
            }
        }
        return false;
    }
}
