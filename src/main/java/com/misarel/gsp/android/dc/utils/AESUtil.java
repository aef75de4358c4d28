/*
 * Encrypts a byte array with a key and iv given as strings, returning the ciphertext or null on
 * any failure.
 */
package com.misarel.gsp.android.dc.utils;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The DC body cipher. Version "0" (the only one): AES/CBC/PKCS5Padding with the key's UTF-8 bytes
 * (BuildConfig.DC_KEY of com.misarel.hei.dc, 16 bytes) and the iv's UTF-8 bytes padded with zeros
 * to 16 ("sdk_all"). The DC route of the backend stand-in decrypts with the same rule and values.
 */
public class AESUtil {

    public static byte[] encrypt(byte[] data, String key, String iv, String version) {
        try {
            // A new Cipher per call avoids sharing its state between threads.
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
                    new IvParameterSpec(Arrays.copyOf(iv.getBytes(StandardCharsets.UTF_8), 16)));
            return cipher.doFinal(data);
        } catch (Exception e) {
            HeLog.e("AESUtil encrypt (version " + version + "): " + e);
            return null;
        }
    }
}
