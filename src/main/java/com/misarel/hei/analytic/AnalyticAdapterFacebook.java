/*
 * Turns the event's string map into a Bundle and logs it with a new AppEventsLogger created for
 * the activity.
 */
package com.misarel.hei.analytic;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.appevents.AppEventsLogger;
import com.misarel.hei.adapter.function.AnalyticAdapterBase;

import java.util.Map;

/**
 * Sends events to Facebook App Events.
 */
public class AnalyticAdapterFacebook extends AnalyticAdapterBase {

    @Override
    public void onEvent(Activity activity, String eventName, Map<String, String> values) {
        Bundle params = new Bundle();
        // A null values map gives an empty Bundle, so the event is still logged, with no
        // parameters.
        if (values != null) {
            for (Map.Entry<String, String> entry : values.entrySet()) {
                params.putString(entry.getKey(), entry.getValue());
            }
        }
        AppEventsLogger.newLogger(activity).logEvent(eventName, params);
    }
}
