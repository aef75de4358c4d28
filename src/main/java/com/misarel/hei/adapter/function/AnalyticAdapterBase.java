package com.misarel.hei.adapter.function;

import android.app.Activity;

import java.util.Map;

/**
 * Sends the SDK's events to a channel's analytics library.
 */
public abstract class AnalyticAdapterBase {
    /**
     * values may be null.
     */
    public abstract void onEvent(Activity activity, String eventName, Map<String, String> values);
}
