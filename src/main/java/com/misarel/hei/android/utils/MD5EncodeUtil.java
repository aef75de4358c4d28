/*
 * Hashes a string to MD5 hex, or returns "" if hashing fails.
 */
package com.misarel.hei.android.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class MD5EncodeUtil {

    /**
     * Lower-case hex MD5 of the UTF-8 bytes.
     */
    public static String MD5Encode(String origin) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(origin.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking gives a value from 0 to 255, and %02x pads it to two digits, e.g. 10
                // becomes "0a".
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            // A null origin also lands here, through a NullPointerException, and gives "".
            return "";
        }
    }
}
