/*
 * Posts raw bytes over a blocking HttpURLConnection. Android rejects network calls on the main
 * thread, and that failure would come back here as -1.
 */
package com.misarel.hei.android.utils;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtils {

    /**
     * Posts the bytes and returns the HTTP status, or -1 when no answer came.
     */
    public static int byteFromPost(String url, byte[] body) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // Connecting and waiting for data are each limited to 15 seconds.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/octet-stream");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body);
            }
            // Any status counts as an answer, so 404 or 500 is returned as is; only an exception
            // gives -1. The response body is not read.
            return conn.getResponseCode();
        } catch (Exception e) {
            HeLog.e("byteFromPost " + url + ": " + e);
            return -1;
        } finally {
            if (conn != null) {
                // disconnect in finally releases the connection whether or not the post succeeded.
                conn.disconnect();
            }
        }
    }
}
