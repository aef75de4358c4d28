package com.misarel.hei.android.baseokhttp3;

import okio.ByteString;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * Factory for HTTP authorization credentials.
 */
public final class Credentials {
    private Credentials() {
    }

    /**
     * Returns an auth credential for the Basic scheme.
     */
    public static String basic(String username, String password) {
        // Defaults to ISO-8859-1.
        return basic(username, password, StandardCharsets.ISO_8859_1);
    }

    /**
     * Returns an auth credential for the Basic scheme.
     */
    public static String basic(String username, String password, Charset charset) {
        // Joined with a colon, then Base64: "a" and "b" give "a:b", "YTpi", and "Basic YTpi".
        String usernameAndPassword = username + ":" + password;
        @SuppressWarnings("deprecation") String encoded = ByteString.encodeString(usernameAndPassword, charset).base64();
        return "Basic " + encoded;
    }
}
