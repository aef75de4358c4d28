/*
 * Encrypts and decrypts byte arrays with AES in GCM mode, using a key taken from a string, and
 * logs and swallows every failure. A caller makes a fresh 12-byte nonce with generateIV and passes
 * it to encrypt. Decrypt needs that same nonce and key string. The encode and decode helpers turn
 * bytes into single-line Base64 text and back, so the ciphertext and the IV can be stored or sent
 * as strings.
 */
package com.misarel.hei.android.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AESGcmUtil {

    private static final String TAG = "AESGcmUtil";
    /**
     * doFinal appends the 128-bit authentication tag to the ciphertext, so the output is 16 bytes
     * longer than the input; for example, 5 plaintext bytes give 21 bytes.
     */
    private static final int TAG_LENGTH_BIT = 128; // GCM 标签长度
    private static final int IV_SIZE = 12; // GCM 推荐的IV大小为12字节

    public static byte[] encrypt(byte[] input, String keyStr, byte[] iv) {
        try {
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            GCMParameterSpec gcmParameterSpec = new GCMParameterSpec(TAG_LENGTH_BIT, iv);
            cipher.init(Cipher.ENCRYPT_MODE, getSecretKey(keyStr), gcmParameterSpec);
            return cipher.doFinal(input);
        } catch (Exception e) {
            HeLog.e(TAG,"encrypt error",e);
        }
        // Any failure, such as a bad key or IV, returns an empty array instead of throwing.
        return new byte[0];
    }

    public static byte[] decrypt(byte[] cipherText, String keyStr, byte[] iv) {
        try {
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            GCMParameterSpec gcmParameterSpec = new GCMParameterSpec(TAG_LENGTH_BIT, iv);
            cipher.init(Cipher.DECRYPT_MODE, getSecretKey(keyStr), gcmParameterSpec);
            // A changed ciphertext, a wrong key or a different IV makes doFinal throw on the tag
            // check, so those cases also end in the catch and return an empty array.
            return cipher.doFinal(cipherText);
        }catch (Exception e) {
            HeLog.e(TAG,"decrypt error",e);
        }
        return new byte[0];
    }

    private static SecretKey getSecretKey(String keyStr) {
        try {
            byte[] keyBytes = keyStr.getBytes(StandardCharsets.UTF_8);
            // A key is used as is only when its UTF-8 form is exactly 16 bytes (AES-128);
            // "0123456789abcdef" passes, but a 15- or 32-byte string falls through.
            if (keyBytes.length == 16) {
                return new SecretKeySpec(keyBytes, "AES");
            }
        } catch (Exception e) {
            HeLog.e(TAG,"getSecretKey error",e);
        }
        return new SecretKeySpec(new byte[]{}, "AES");
    }

    public static byte[] generateIV() {
        byte[] iv = new byte[IV_SIZE];
        new SecureRandom().nextBytes(iv);
        return iv;
    }

    public static String encode(byte[] input) {
        return Base64.encodeToString(input, Base64.NO_WRAP);
    }

    public static byte[] decode(String base64) {
        return Base64.decode(base64, Base64.NO_WRAP);
    }

}
