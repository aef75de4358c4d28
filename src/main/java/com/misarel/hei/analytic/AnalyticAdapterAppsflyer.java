/*
 * Copies the string map into the Object map that AppsFlyer accepts and logs the event. It writes a
 * debug line on success and, on failure, an error line with AppsFlyer's code.
 */
package com.misarel.hei.analytic;

import android.app.Activity;

import com.appsflyer.AppsFlyerLib;
import com.appsflyer.attribution.AppsFlyerRequestListener;
import com.misarel.hei.adapter.function.AnalyticAdapterBase;
import com.misarel.hei.android.utils.HeLog;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends events to AppsFlyer, which BasicAdapterAppsflyer started.
 */
public class AnalyticAdapterAppsflyer extends AnalyticAdapterBase {
    private static final String TAG = "[AnalyticAppsflyer] ";

    @Override
    public void onEvent(Activity activity, final String eventName, Map<String, String> values) {
        // A Map<String,String> cannot be passed as a Map<String,Object>, so the entries are
        // copied. A null values map gives an empty map rather than null.
        Map<String, Object> eventValues = new HashMap<>();
        if (values != null) {
            eventValues.putAll(values);
        }
        // AppsFlyer calls this listener later. eventName is final so that the anonymous class can
        // use it.
        AppsFlyerLib.getInstance().logEvent(activity, eventName, eventValues, new AppsFlyerRequestListener() {
            @Override
            public void onSuccess() {
                HeLog.d(TAG + eventName + " sent");
            }

            @Override
            public void onError(int code, String message) {
                HeLog.e(TAG + eventName + " failed, code = " + code + ", " + message);
            }
        });
    }
}
