/*
 * Starts Google Play services for the app and routes activity events to the Google Play pay and UI
 * adapters. At application creation it gets the "googleplay" channel adapter from the factory,
 * keeps its pay and UI adapters when they have the Google Play types, then initialises Play Games.
 * Activity create, resume and destroy go to the pay adapter, and activity results go to the UI
 * adapter. These hooks use the fields with no null check, so they assume both were set.
 */
package com.misarel.hei.basic;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.games.PlayGamesSdk;
import com.misarel.hei.adapter.ChannelAdapterBase;
import com.misarel.hei.adapter.ChannelAdapterFactory;
import com.misarel.hei.adapter.function.BasicAdapterBase;
import com.misarel.hei.pay.PayAdapterGooglePlay;
import com.misarel.hei.ui.UIAdapterGooglePlay;

public class BasicAdapterGooglePlay extends BasicAdapterBase {
    private final static String TAG = "[BasicGooglePlay] ";

    @Override
    public void attachBaseContextApplication(Application application, Context base) {

    }

    @Override
    public void onCreateApplication(Application application) {
        // The name is lower-cased to "googleplay" before the lookup; the result is used without a
        // null check.
        ChannelAdapterBase googlePlayChannelAdapter = ChannelAdapterFactory.getInstance().getChannelAdapter("GooglePlay".toLowerCase());
        // The cast happens only after the type check; any other pay adapter leaves the field null.
        if(googlePlayChannelAdapter.getPayAdapter() instanceof PayAdapterGooglePlay) {
            payAdapter = (PayAdapterGooglePlay) googlePlayChannelAdapter.getPayAdapter();
        }
        if(googlePlayChannelAdapter.getUIAdapter() instanceof UIAdapterGooglePlay) {
            uiAdapter = (UIAdapterGooglePlay) googlePlayChannelAdapter.getUIAdapter();
        }
        PlayGamesSdk.initialize(application);
    }

    /**
     * Set only in onCreateApplication and read by the activity hooks below.
     */
    private PayAdapterGooglePlay payAdapter;
    private UIAdapterGooglePlay uiAdapter;

    @Override
    public void onCreate(Activity activity) {
        // The pay adapter is initialised with each created activity and released in onDestroy.
        payAdapter.init(activity);
    }

    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {

    }

    @Override
    public void onDestroy(Activity activity) {
        payAdapter.destroy(activity);
    }

    @Override
    public void onUserAgreed(Activity activity) {

    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Only the UI adapter receives activity results; the pay adapter does not.
        uiAdapter.onActivityResult(activity, requestCode, resultCode, data);
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {
    }

    @Override
    public void onStart(Activity activity) {
    }

    @Override
    public void onRestart(Activity activity) {
    }

    @Override
    public void onPause(Activity activity) {
    }

    @Override
    public void onStop(Activity activity) {
    }

    @Override
    public void onResume(Activity activity) {
        payAdapter.resume(activity);
    }
}
