/*
 * Each method mirrors the Android Application or Activity callback of the same name and passes its
 * arguments through. The two application hooks take the Application; the rest take the Activity
 * being driven.
 */
package com.misarel.hei.adapter;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

/**
 * Application and activity hooks that HeSDKCoreHelper receives and hands on to every channel's
 * basic adapter.
 */
public interface ILifecycle {
    /**
     * Android calls attachBaseContext before the application's onCreate, so this hook comes before
     * onCreateApplication; base is the context being attached.
     */
    void attachBaseContextApplication(Application application, Context base);

    void onCreateApplication(Application application);

    void onCreate(Activity activity);

    void onStart(Activity activity);

    void onRestart(Activity activity);

    void onResume(Activity activity);

    void onPause(Activity activity);

    void onStop(Activity activity);

    void onDestroy(Activity activity);

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    void onNewIntent(Activity activity, Intent intent);

    void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults);
}
