/*
 * Each channel implements share; this base holds no state and adds no default behaviour.
 */
package com.misarel.hei.adapter.function;

import android.app.Activity;

import com.misarel.hei.adapter.callback.HeSDKResultCallback;

/**
 * A channel's share dialog; details is the game's JSON, the result comes back through callback.
 */
public abstract class ShareAdapterBase {
    public abstract void share(Activity activity, String details, HeSDKResultCallback callback);
}
