/*
 * Starts the AppsFlyer attribution SDK when the application is created, reading the app key and a
 * test-mode flag from the asset configuration. The conversion listener only writes results to the
 * log: each attribute of the conversion and app-open maps goes on its own line, and failures log
 * their message. The Android ID is set as the customer user id before init and again after start.
 * Activity hooks do nothing, and the configuration and trim-memory hooks defer to the base class.
 */
package com.misarel.hei.basic;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.text.TextUtils;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.misarel.hei.adapter.function.BasicAdapterBase;
import com.misarel.hei.android.utils.HeLog;
import com.misarel.hei.android.utils.PropertiesUtils;
import com.misarel.hei.android.utils.UDIDUtils;

import java.util.Map;

public class BasicAdapterAppsflyer extends BasicAdapterBase {

    @Override
    public void attachBaseContextApplication(Application application, Context context) {

    }

    @Override
    public void onCreateApplication(Application application) {
        // Read under the APPTOKEN config key and passed to init as the AppsFlyer key.
        String key = PropertiesUtils.getInstance().getBasicConfigValueFromAssets(application, SdkConfigAppsflyer.APPTOKEN);
        // Only the exact string "true" enables debug logging; "TRUE", "1" or a missing value leave
        // it off.
        String testModule = PropertiesUtils.getInstance().getBasicConfigValueFromAssets(application, SdkConfigAppsflyer.ENV);
        // The listener does not forward data anywhere; every callback ends in a HeLog.d call.
        AppsFlyerConversionListener conversionDataListener =
                new AppsFlyerConversionListener() {
                    @Override
                    public void onConversionDataSuccess(Map<String, Object> data) {
                        // One log line per key, looked up again by name; an empty map logs
                        // nothing.
                        for (String attrName : data.keySet()) {
                            HeLog.d("attribute: " + attrName + " = " + data.get(attrName));
                        }
                    }

                    @Override
                    public void onConversionDataFail(String errorMessage) {
                        HeLog.d("error getting conversion data: " + errorMessage);
                    }

                    @Override
                    public void onAppOpenAttribution(Map<String, String> attributionData) {
                        for (String attrName : attributionData.keySet()) {
                            HeLog.d("attribute: " + attrName + " = " + attributionData.get(attrName));
                        }
                    }

                    @Override
                    public void onAttributionFailure(String errorMessage) {
                        HeLog.d("error onAttributionFailure : " + errorMessage);
                    }
                };

        // isEmpty is true for null as well as for "", so equals is never reached on a null value.
        if (!TextUtils.isEmpty(testModule) && testModule.equals("true")) {
            AppsFlyerLib.getInstance().setDebugLog(true);
        }
        // Setting the id before init and start means it is in place when the SDK starts; the same
        // value is set once more after start.
        AppsFlyerLib.getInstance().setCustomerUserId(UDIDUtils.getAndroidId(application));
        // init must come before start; it takes the application context rather than the
        // Application itself.
        AppsFlyerLib.getInstance().init(key, conversionDataListener, application.getApplicationContext());
        AppsFlyerLib.getInstance().start(application);
        AppsFlyerLib.getInstance().setCustomerUserId(UDIDUtils.getAndroidId(application));
    }

    @Override
    public void onConfigurationChanged(Application application, Configuration newConfig) {
        super.onConfigurationChanged(application, newConfig);
    }

    @Override
    public void onTrimMemoryApplication(Application application, int level) {
        super.onTrimMemoryApplication(application, level);
    }

    @Override
    public void onCreate(Activity activity) {

    }

    @Override
    public void onRestart(Activity activity) {

    }

    @Override
    public void onStart(Activity activity) {

    }

    @Override
    public void onResume(Activity activity) {

    }

    @Override
    public void onPause(Activity activity) {

    }

    @Override
    public void onStop(Activity activity) {

    }

    @Override
    public void onDestroy(Activity activity) {

    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onConfigurationChanged(Activity activity, Configuration newConfig) {
        super.onConfigurationChanged(activity, newConfig);
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {

    }

    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {

    }
}
