package com.misarel.hei.android.volley.utils;

import com.android.volley.Response;

/**
 * Result of a VolleyRequest: onResponse(body, raw response) or onErrorResponse(VolleyError), on the
 * main thread.
 */
public interface VolleyCallBack extends VolleyStringRequest.ResponseListener, Response.ErrorListener {
}
