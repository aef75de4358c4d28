/*
 * Wraps Tink's AEAD so a caller can seal bytes and open them again as UTF-8 text with one static
 * call each. Encrypt and decrypt log a failure and return null instead of throwing. The one
 * exception is a failed init, which surfaces as IllegalStateException.
 */
package com.misarel.hei.android.utils;

import com.google.crypto.tink.Aead;
import com.google.crypto.tink.KeyTemplates;
import com.google.crypto.tink.KeysetHandle;
import com.google.crypto.tink.aead.AeadConfig;

import java.nio.charset.StandardCharsets;

/**
 * Keeps key material wrapped in memory: encrypt seals it with an AES-GCM keyset made at init, and
 * decrypt opens it where it is used. The keyset lives only in this process; nothing wrapped here
 * goes on the wire.
 */
public class TinkUtil {
    private static Aead aead;

    /**
     * The method is synchronized and checks for null first, so concurrent first calls build only
     * one keyset. A second, freshly generated keyset could not open data sealed under the first.
     */
    public static synchronized void init() {
        if (aead != null) {
            return;
        }
        try {
            AeadConfig.register();
            aead = KeysetHandle.generateNew(KeyTemplates.get("AES128_GCM")).getPrimitive(Aead.class);
        } catch (Exception e) {
            throw new IllegalStateException("Tink init failed", e);
        }
    }

    private static Aead aead() {
        if (aead == null) {
            init();
        }
        return aead;
    }

    public static byte[] encrypt(byte[] plain) {
        try {
            // The empty array is the associated data. Decrypt passes the same empty array,
            // otherwise authentication would fail.
            return aead().encrypt(plain, new byte[0]);
        } catch (Exception e) {
            HeLog.e("TinkUtil encrypt: " + e);
            return null;
        }
    }

    public static String decrypt(byte[] sealed) {
        try {
            return new String(aead().decrypt(sealed, new byte[0]), StandardCharsets.UTF_8);
        } catch (Exception e) {
            HeLog.e("TinkUtil decrypt: " + e);
            return null;
        }
    }
}
