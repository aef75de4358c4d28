/*
 * Wraps a Volley StringRequest so the success callback gets both the response body and the raw
 * NetworkResponse. The outer object keeps the method, URL, params, headers and listeners, and it
 * is also the request's success listener. The inner Request reads the params and headers from
 * those fields and stores the raw response in parseNetworkResponse. Volley parses before it
 * delivers, so networkResponse is set by the time onResponse forwards it to the ResponseListener.
 */
package com.misarel.hei.android.volley.utils;

import androidx.annotation.Nullable;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.Map;

public class VolleyStringRequest implements Response.Listener<String> {

    ResponseListener listener;

    int method;

    String url;

    Response.ErrorListener errorListener;

    Map<String, String> params;

    Map<String, String> header;

    /**
     * Written by parseNetworkResponse of the Request built from this object. Every request built
     * by getRequest writes this same field.
     */
    NetworkResponse networkResponse;

    @Override
    public void onResponse(String response) {
        // With no listener, the response is dropped.
        if (listener != null) {
            listener.onResponse(response, networkResponse);
        }
    }

    public VolleyStringRequest(final int method, final String url, final ResponseListener listener, final Response.ErrorListener errorListener, final Map<String, String> params, final Map<String, String> header) {
        this.listener = listener;
        this.method = method;
        this.url = url;
        this.errorListener = errorListener;
        this.params = params;
        this.header = header;
    }

    class Request extends StringRequest {

        @Nullable
        @Override
        protected Map<String, String> getParams() throws AuthFailureError {
            // Volley uses these pairs as the body for requests that carry one, such as POST or
            // PUT.
            return params;
        }

        @Nullable
        @Override
        public Map<String, String> getHeaders() throws AuthFailureError {
            return header;
        }

        public Request(final int method, final String url, final Response.Listener<String> listener, final Response.ErrorListener errorListener) {
            super(method, url, listener, errorListener);
        }

        public Request(final String url, final Response.Listener<String> listener, final Response.ErrorListener errorListener) {
            super(url, listener, errorListener);
        }

        @Override
        protected Response<String> parseNetworkResponse(NetworkResponse response) {
            // Stored before parsing so onResponse can pass the raw status code and headers along
            // with the body.
            networkResponse = response;
            return super.parseNetworkResponse(response);
        }
    }

    /**
     * Builds a new Request on each call, and each one reports through this object.
     */
    public Request getRequest() {
        // -1 means no explicit method: use the constructor without one
        if (method == -1) {
            return new Request(url, this, errorListener);
        } else {
            return new Request(method, url, this, errorListener);
        }
    }

    public interface ResponseListener {

        void onResponse(final String response, final NetworkResponse networkResponse);

    }
}
