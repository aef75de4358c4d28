package com.misarel.hei.android.open;

import android.app.Activity;

import com.misarel.hei.android.helper.HeSDKAdvertHelper;

/**
 * Ads entry run when the game's activity is created (HeSDKCoreHelper.onCreate): initialises the ad
 * network adapter, if one is configured, for that activity.
 */
public class HeSDKAdvert {

    public static void initAdvert(Activity activity) {
        HeSDKAdvertHelper.getInstance().initAdvert(activity);
    }
}
