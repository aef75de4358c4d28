/*
 * Encrypts and decrypts strings with AES/CBC, using the UTF-8 bytes of the given key and IV, with
 * the ciphertext carried as Base64 text. Both directions return null instead of throwing, so
 * callers must check the result.
 */
package com.misarel.hei.android.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC/PKCS5Padding with the UTF-8 bytes of iv and key (16 bytes each for the development keys
 * in BuildConfig), Base64 text on the wire. The backend stand-in uses the same rule and keys.
 */
public class AESCbcUtil {

    public static String encrypt(String plain, String iv, String key) {
        try {
            byte[] out = cipher(Cipher.ENCRYPT_MODE, iv, key).doFinal(plain.getBytes(StandardCharsets.UTF_8));
            // NO_WRAP puts the output on one line without line breaks, so it can go into headers
            // or JSON as is.
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            HeLog.e("AESCbcUtil encrypt: " + e);
            return null;
        }
    }

    /**
     * Null when the text does not decrypt.
     */
    public static String decrypt(String base64, String iv, String key) {
        try {
            // DEFAULT decoding also accepts line-wrapped input. A wrong key or IV usually fails
            // here on the padding check, which gives null.
            byte[] out = cipher(Cipher.DECRYPT_MODE, iv, key).doFinal(Base64.decode(base64, Base64.DEFAULT));
            return new String(out, StandardCharsets.UTF_8);
        } catch (Exception e) {
            HeLog.e("AESCbcUtil decrypt: " + e);
            return null;
        }
    }

    private static Cipher cipher(int mode, String iv, String key) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // The key must encode to 16, 24 or 32 bytes and the IV to 16 bytes, or init throws and the
        // caller returns null. Non-ASCII characters count by their UTF-8 length.
        cipher.init(mode, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8)));
        return cipher;
    }
}
