/*
 * The lifecycle and settings hooks are empty defaults. Each ad kind has an abstract init, reload,
 * loaded check and show, which every network must implement.
 */
package com.misarel.hei.adapter.function;

import android.app.Activity;
import android.app.Application;

import com.misarel.hei.adapter.callback.AdSDKCallback;
import com.misarel.hei.adapter.callback.AdSDKReloadCallback;

/**
 * An ad network: interstitial and rewarded video, driven by HeSDKAdvertHelper.
 */
public abstract class AdvertAdapterBase {

    public void onCreateApplication(Application application) {
    }

    public void onCreate(Activity activity) {
    }

    public void onDestory(Activity activity) {
    }

    /**
     * Empty by default, so a network that ignores the child and age flags need not override it.
     */
    public void onAdSettings(Activity activity, String advertCode, boolean forChild, boolean isAge) {
    }

    public abstract void initInterstitialAd(Activity activity);

    public abstract void initVideoAd(Activity activity);

    public abstract void reloadInterstitialAdvert(Activity activity, AdSDKReloadCallback callback);

    /**
     * Returns synchronously, so the answer is whatever the subclass knows at that moment. A reload
     * reports failure only through its callback.
     */
    public abstract boolean interstitialAdvertIsLoaded(Activity activity);

    public abstract void showIntersititalAdvert(Activity activity, AdSDKCallback callback);

    public abstract void reloadVideoAdvert(Activity activity, AdSDKReloadCallback callback);

    public abstract boolean videoAdvertIsLoaded(Activity activity);

    public abstract void showVideoAdvert(Activity activity, AdSDKCallback callback);
}
