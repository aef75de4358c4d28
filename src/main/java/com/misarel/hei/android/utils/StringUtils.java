/*
 * String helpers for joining, URL encoding and decoding, UTF-8 conversion, lowercase hex, standard
 * and URL-safe Base64 decoding, and SHA-256 hex digests. Many methods return null for null input
 * instead of throwing, and encoding failures become null or "".
 */
package com.misarel.hei.android.utils;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collection;

public class StringUtils {

    public static <T> String join(T[] array, String separator) {
        if (array == null) {
            return null;
        }
        StringBuilder buf = new StringBuilder();
        for (int i = 0; i < array.length; i++) {
            // The separator is placed by index, so a null element still keeps its slot: [null,
            // "a"] with "," gives ",a".
            if (i > 0) {
                buf.append(separator);
            }
            T object = array[i];
            if (object != null) {
                buf.append(object);
            }
        }
        return buf.toString();
    }

    public static String join(Collection<?> collection, String separator) {
        if (collection == null) {
            return null;
        }
        StringBuilder buf = new StringBuilder();
        for (Object object : collection) {
            // A separator is added only once the buffer holds text, so leading nulls or empty
            // strings disappear: [null, "a"] with "," gives "a", unlike the array version.
            if (buf.length() > 0) {
                buf.append(separator);
            }
            if (object != null) {
                buf.append(object.toString());
            }
        }
        return buf.toString();
    }

    public static boolean isNullOrEmpty(String str) {
        return str == null || str.isEmpty();
    }

    public static String urlEnocdeUtf8(String str) {
        if (str == null) {
            return null;
        }
        try {
            // URLEncoder uses form encoding, so a space becomes "+": "a b" gives "a+b".
            return URLEncoder.encode(str, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }

    public static String urlDecodeUtf8(String str) {
        if (str == null) {
            return null;
        }
        try {
            // Reverses that, turning "+" back into a space; a malformed escape such as "%zz" makes
            // URLDecoder throw IllegalArgumentException, which reaches the caller.
            return URLDecoder.decode(str, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }

    public static byte[] getUtf8Bytes(String str) {
        try {
            // str must not be null, since nothing checks it before getBytes.
            return str.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    public static String stringForUtf8(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        try {
            return new String(bytes, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    public static String hexEncode(byte[] data) {
        if (data == null) {
            return null;
        } else {
            // Every byte becomes exactly two characters, so the capacity is twice the byte count.
            StringBuilder sb = new StringBuilder(data.length << 1);

            for (int i = 0; i < data.length; ++i) {
                // Masking with 255 maps negative bytes to 0–255: (byte)0xAF is -81 and becomes
                // 175, its high nibble 10 gives 'a' and its low nibble 15 gives 'f', so the result
                // is "af".
                int b = data[i] & 255;
                sb.append(hexEncode4bit(b >> 4));
                sb.append(hexEncode4bit(b & 15));
            }

            return sb.toString();
        }
    }

    public static byte[] base64Decode(byte[] toDecode) {
        try {
            // Malformed input makes Base64.decode throw IllegalArgumentException, a
            // RuntimeException, so the error is logged and null is returned.
            return Base64.decode(toDecode, Base64.NO_WRAP);
        } catch (RuntimeException e) {
            HeLog.e("Bad base64 issue");
            return null;
        }
    }

    public static byte[] base64Decode(String encoded) {
        // getBytes uses the default charset and runs outside any try, so encoded must not be null.
        return base64Decode(encoded.getBytes());
    }

    public static byte[] webSafeBase64Decode(byte[] toDecode) {
        try {
            // URL_SAFE expects '-' and '_' where standard Base64 uses '+' and '/'.
            return Base64.decode(toDecode, Base64.URL_SAFE);
        } catch (RuntimeException e) {
            HeLog.e("Bad base64 issue");
            return null;
        }
    }

    public static byte[] webSafeBase64Decode(String encoded) {
        return webSafeBase64Decode(encoded.getBytes());
    }

    public static String webSafeBase64DecodeToString(String encoded) {
        // A null from a failed decode passes through stringForUtf8 and comes back as null.
        return stringForUtf8(webSafeBase64Decode(encoded));
    }

    public static String getSha256Hash(String str) {
        try {
            MessageDigest digest = null;
            try {
                digest = MessageDigest.getInstance("SHA-256");
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
            // If SHA-256 were not available, digest would stay null and reset would throw, which
            // the outer catch turns into a null result.
            digest.reset();

            // The 32-byte digest becomes 64 lowercase hex characters, and the input bytes use the
            // default charset.
            return bin2hex(digest.digest(str.getBytes()));
        } catch (Exception e) {
            return null;
        }
    }

    private static String bin2hex(byte[] data) {
        StringBuilder hex = new StringBuilder(data.length * 2);
        for (byte b : data) {
            // The mask keeps negative bytes to two digits, so -1 prints as "ff".
            hex.append(String.format("%02x", b & 0xFF));
        }
        return hex.toString();
    }


    static char hexEncode4bit(int data) {
        // 48 is '0' and 87 is 'a' minus 10, so values 0–9 map to '0'–'9' and 10–15 map to 'a'–'f';
        // only nibbles 0–15 give hex digits.
        return (char) (data < 10 ? data + 48 : data + 87);
    }
}
