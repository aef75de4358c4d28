/*
 * Callback through which HttpRequest reports one request; a null exception means a 2xx response.
 */
package com.misarel.hei.android.okhttp.listener;

/**
 * Result of an HttpRequest call, delivered on the main thread: the body (gzip already undone), or
 * the exception when the request failed or the status was not 2xx (the body, if any, is still
 * passed).
 */
public interface ResponseListener {
    void onResponse(String response, Exception e);
}
