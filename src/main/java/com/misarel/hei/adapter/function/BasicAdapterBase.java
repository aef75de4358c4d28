/*
 * An abstract base for adapters that implements ILifecycle with do-nothing defaults for the
 * application, splash and activity callbacks, so a subclass overrides only the hooks it needs.
 * Three members return fixed values instead: a null channel code, music enabled, and init success.
 */
package com.misarel.hei.adapter.function;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.misarel.hei.adapter.ILifecycle;

public abstract class BasicAdapterBase implements ILifecycle {
    /**
     * This method is static, so a subclass can only hide it, not override it. A call through
     * BasicAdapterBase always gets null.
     */
    public static String getChannelCode() {
        return null;
    }

    public void initAdSDK(Activity activity) {
    }

    public void onUserAgreed(Activity activity) {
    }

    /**
     * Music is on by default. A subclass returns false to turn it off for the given activity.
     */
    public boolean isMusicEnabled(Activity activity) {
        return true;
    }

    public void onBackPressed(Activity activity) {

    }

    public void onConfigurationChanged(Activity activity, Configuration newConfig) {

    }

    public void onConfigurationChanged(Application application, Configuration config) {

    }

    public void onLowMemoryApplication(Application application) {

    }

    public void onTrimMemoryApplication(Application application, int level) {

    }

    public void splashOnActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

    }

    public void splashOnNewIntent(Activity activity, Intent data) {

    }

    public void splashOnStop(Activity activity) {

    }

    public void splashOnCreate(Activity activity) {

    }

    public void splashOnStart(Activity activity) {

    }

    public void splashOnPause(Activity activity) {

    }

    public void splashOnResume(Activity activity) {

    }

    public void splashOnRestart(Activity activity) {

    }

    public void splashOnDestroy(Activity activity) {

    }

    public void onSaveInstanceState(Activity activity, Bundle outState) {

    }

    public void onRestoreInstanceState(Activity activity, Bundle savedInstanceState) {

    }

    /**
     * Init reports success by default, even when initAdSDK has not run.
     */
    public boolean isInitSuccess() {
        return true;
    }
}
