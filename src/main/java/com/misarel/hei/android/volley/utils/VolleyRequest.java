/*
 * Builds each POST as a VolleyStringRequest, tags it, and adds it to a shared queue. The callback
 * serves as both the response listener and the error listener. A null header set is replaced by an
 * empty Parameter.
 */
package com.misarel.hei.android.volley.utils;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.misarel.hei.android.okhttp.util.Parameter;

/**
 * POST over Volley, used as the fallback when an OkHttp request fails. One queue per application.
 */
public class VolleyRequest {

    private static RequestQueue requestQueue;
    private static Context queueContext;

    private static synchronized RequestQueue getQueue(Context context) {
        Context app = context.getApplicationContext();
        // The queue is rebuilt only when none exists or the application context differs from the
        // one it was made with. Keying on the application context means the queue never holds an
        // activity.
        if (requestQueue == null || queueContext != app) {
            requestQueue = Volley.newRequestQueue(app);
            queueContext = app;
        }
        return requestQueue;
    }

    public static void POST(Context context, String url, String tag, Parameter params, Parameter headers, VolleyCallBack callBack) {
        Request<String> request = new VolleyStringRequest(Request.Method.POST, url, callBack, callBack,
                params, headers == null ? new Parameter() : headers).getRequest();
        request.setTag(tag);
        getQueue(context).add(request);
    }
}
