/*
 * Part of the backend stand-in (see BackendServer): the wire ciphers, with the same development keys
 * the client holds in BuildConfig.
 */
package backend;

import com.misarel.hei.core.BuildConfig;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

final class Crypto {

    /** iv and key of the user-center, create-order and other "data" fields. */
    static final String[] INIT = {BuildConfig.INIT_IV, BuildConfig.INIT_KEY};
    /** iv and key of the support requests. */
    static final String[] CERT = {BuildConfig.CERT_IV, BuildConfig.CERT_KEY};

    private Crypto() {
    }

    static String cbcEncrypt(String plain, String[] ivKey) throws Exception {
        return Base64.getEncoder().encodeToString(cbc(Cipher.ENCRYPT_MODE, ivKey).doFinal(plain.getBytes(StandardCharsets.UTF_8)));
    }

    static String cbcDecrypt(String base64, String[] ivKey) throws Exception {
        byte[] data = Base64.getMimeDecoder().decode(base64.replace(' ', '+'));
        return new String(cbc(Cipher.DECRYPT_MODE, ivKey).doFinal(data), StandardCharsets.UTF_8);
    }

    private static Cipher cbc(int mode, String[] ivKey) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(ivKey[1].getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(ivKey[0].getBytes(StandardCharsets.UTF_8)));
        return cipher;
    }

    /** Opens an anti-addiction envelope {"ciphertext","iv"}. */
    static String gcmOpen(JSONObject envelope) throws Exception {
        Cipher cipher = gcm(Cipher.DECRYPT_MODE, Base64.getDecoder().decode(envelope.getString("iv")));
        return new String(cipher.doFinal(Base64.getDecoder().decode(envelope.getString("ciphertext"))), StandardCharsets.UTF_8);
    }

    /** Seals a reply into an anti-addiction envelope with a fresh iv. */
    static String gcmSeal(String plain) throws Exception {
        byte[] iv = new byte[12];
        new SecureRandom().nextBytes(iv);
        byte[] sealed = gcm(Cipher.ENCRYPT_MODE, iv).doFinal(plain.getBytes(StandardCharsets.UTF_8));
        JSONObject envelope = new JSONObject();
        envelope.put("ciphertext", Base64.getEncoder().encodeToString(sealed));
        envelope.put("iv", Base64.getEncoder().encodeToString(iv));
        return envelope.toString();
    }

    private static Cipher gcm(int mode, byte[] iv) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(mode, new SecretKeySpec(BuildConfig.ANTI_ADDICTIONO_KEY.getBytes(StandardCharsets.UTF_8), "AES"),
                new GCMParameterSpec(128, iv));
        return cipher;
    }
}
