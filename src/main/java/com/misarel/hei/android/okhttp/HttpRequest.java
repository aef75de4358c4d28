/*
 * Sends POST requests through one shared OkHttp client and passes each result to a
 * ResponseListener on the main thread. POST, StringPOST and JsonPOST differ only in how they build
 * the RequestBody. All three go through send, which sets the URL and headers, enqueues the call,
 * and unzips the body when the response declares gzip. Each path through send, including a
 * malformed URL, ends in one call to deliver.
 */
package com.misarel.hei.android.okhttp;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.misarel.hei.android.okhttp.listener.ResponseListener;
import com.misarel.hei.android.okhttp.util.Parameter;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Okio;

/**
 * POST requests over OkHttp. Callers set "Accept-Encoding: gzip" themselves, so OkHttp leaves the
 * body compressed and it is unzipped here. Listeners run on the main thread.
 */
public class HttpRequest {

    /**
     * Both media types name UTF-8, so RequestBody.create(String, MediaType) encodes the text in
     * that charset.
     */
    private static final MediaType FORM = MediaType.get("application/x-www-form-urlencoded; charset=utf-8");
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");

    /**
     * One client serves every call, so all requests share its connection pool and dispatcher
     * threads.
     */
    private static final OkHttpClient client = new OkHttpClient();

    /**
     * Form POST of params.
     */
    public static void POST(Context context, String url, Parameter header, Parameter params, ResponseListener listener) {
        // Null values are sent as empty fields rather than dropped, e.g. {a=null, b=1} is sent as
        // "a=&b=1". A null params map sends an empty form.
        FormBody.Builder form = new FormBody.Builder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                form.add(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
            }
        }
        send(url, header, form.build(), listener);
    }

    /**
     * POST of a body the caller has already put in form shape ("a=b&c=d").
     */
    public static void StringPOST(Context context, String url, Parameter header, String body, ResponseListener listener) {
        // The string goes out unchanged, so the caller must already have URL-encoded its keys and
        // values.
        send(url, header, RequestBody.create(body, FORM), listener);
    }

    public static void JsonPOST(Context context, String url, Parameter header, String json, ResponseListener listener) {
        send(url, header, RequestBody.create(json, JSON), listener);
    }

    private static void send(String url, Parameter header, RequestBody body, final ResponseListener listener) {
        Request.Builder builder = new Request.Builder();
        // Request.Builder.url throws IllegalArgumentException for a malformed or non-http(s) URL.
        // Catching it here turns that into a listener error instead of an exception in the caller.
        try {
            builder.url(url);
        } catch (IllegalArgumentException e) {
            deliver(listener, null, e);
            return;
        }
        if (header != null) {
            for (Map.Entry<String, String> entry : header.entrySet()) {
                // header replaces any earlier value with the same name, so each map key gives one
                // header line.
                builder.header(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
            }
        }
        // post sets both the method and the body; enqueue runs the call on OkHttp's own threads,
        // not the caller's.
        client.newCall(builder.post(body).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(listener, null, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                // try-with-resources closes the response and its body on every path, including
                // when reading or unzipping fails.
                try (Response r = response) {
                    InputStream in = r.body().byteStream();
                    // OkHttp leaves the body compressed only when the caller set Accept-Encoding
                    // itself, so this header decides whether to unzip. Without this step the text
                    // would be raw gzip bytes.
                    if ("gzip".equalsIgnoreCase(r.header("Content-Encoding"))) {
                        in = new GZIPInputStream(in);
                    }
                    String text = Okio.buffer(Okio.source(in)).readUtf8();
                    // A non-2xx status still passes the body text, together with an IOException
                    // such as "HTTP 500", so listeners can read error payloads.
                    deliver(listener, text, r.isSuccessful() ? null : new IOException("HTTP " + r.code()));
                } catch (IOException e) {
                    deliver(listener, null, e);
                }
            }
        });
    }

    private static void deliver(final ResponseListener listener, final String body, final Exception e) {
        // OkHttp runs its callbacks on background threads; posting to the main looper lets
        // listeners touch views. A bad URL is posted the same way, so even that error arrives
        // after send has returned.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onResponse(body, e);
            }
        });
    }
}
