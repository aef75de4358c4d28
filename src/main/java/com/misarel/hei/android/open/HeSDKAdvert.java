/*
 * Logs the call, then forwards ad initialization with the activity to the HeSDKAdvertHelper
 * singleton.
 */
package com.misarel.hei.android.open;

import android.app.Activity;

import com.misarel.hei.android.helper.HeSDKAdvertHelper;
import com.misarel.hei.android.utils.HeLog;

/**
 * Static entry point for ads, like HeSDKUserCenter for accounts.
 */
public class HeSDKAdvert {
    private static final String TAG = "[HeSDKAdvert] ";

    public static void initAdvert(Activity activity) {
        HeLog.d(TAG + "The initAdvert method is called ...");
        HeSDKAdvertHelper.getInstance().initAdvert(activity);
    }
}
