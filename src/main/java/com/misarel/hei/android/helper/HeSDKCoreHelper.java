/*
 * Relays application and activity lifecycle callbacks from the host to every channel adapter in
 * the builder's SDK lib list, and runs the SDK's own startup, consent, resume/pause and teardown
 * steps around those relays. Each relaying method reads the lib names from HeSDKBuilder, looks
 * each name up in ChannelAdapterFactory, and calls the method of the same name on that adapter's
 * basic adapter. The expected order is attachBaseContextApplication (which creates the builder),
 * then onCreateApplication, then onCreate for each activity. Activity onCreate also registers this
 * object with the process lifecycle, so onForeground and onBackground run when the app as a whole
 * enters or leaves the foreground. onUserAgreed runs consent-gated setup once per process, and
 * setHostForBase picks backend hosts by server node, with values from assets able to override
 * them. State shared between callbacks lives in static flags and in the builder singleton, which
 * holds the current activity and the permission flag.
 */
package com.misarel.hei.android.helper;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.misarel.gsp.android.BasicEnvironment;
import com.misarel.gsp.android.dc.GspDcAgent;
import com.misarel.hei.adapter.AdAdapterFactory;
import com.misarel.hei.adapter.ChannelAdapterBase;
import com.misarel.hei.adapter.ChannelAdapterFactory;
import com.misarel.hei.adapter.ILifecycle;
import com.misarel.hei.android.HeSDKApplication;
import com.misarel.hei.android.HeSDKBaseInfo;
import com.misarel.hei.android.HeSDKBuilder;
import com.misarel.hei.android.account.HeSDKCubeHelper;
import com.misarel.hei.android.config.DcConfigManager;
import com.misarel.hei.android.config.HotConfigManager;
import com.misarel.hei.android.config.OaidPemManager;
import com.misarel.hei.android.config.PaymentConfigManager;
import com.misarel.hei.android.func.screenshot.HeScreenShotHelper;
import com.misarel.hei.android.observer.AntiTimerObserver;
import com.misarel.hei.android.observer.TimerObserver;
import com.misarel.hei.android.open.HeSDKAdvert;
import com.misarel.hei.android.permissions.PromptView;
import com.misarel.hei.android.update.ApkUpdateUtils;
import com.misarel.hei.android.utils.HeLog;
import com.misarel.hei.android.utils.HeSharedPreferences;
import com.misarel.hei.android.utils.PropertiesUtils;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.connection.FileDownloadUrlConnection;
import com.misarel.hei.net.censor.HeSDKCensorHelper;
import com.misarel.hei.net.dyconfig.HeSDKConfigHelper;
import com.misarel.hei.net.payment.HeSDKPaymentHelper;
import com.misarel.hei.net.push.HeSDKPushSeverHelper;
import com.misarel.hei.net.support.HeSDKSupportHelper;
import com.misarel.hei.net.usercenter.HeSDKAntiAddictionHelper;
import com.misarel.hei.net.usercenter.HeSDKUserCenterHelper;
import com.misarel.hei.unity.SdkUnityClient;

import org.json.JSONObject;

/**
 * 该类为接收生命周期回调的回调类
 */
public class HeSDKCoreHelper implements ILifecycle, LifecycleObserver {
    /**
     * Log prefix; its trailing spaces separate it from the message appended directly after it.
     */
    private static final String TAG = "[HeSDKCore]  ";

    /**
     * Private, so getInstance is the only way to obtain the object.
     */
    private HeSDKCoreHelper() {

    }

    /**
     * Creates the instance lazily on the first call; later calls return that same object.
     */
    public static HeSDKCoreHelper getInstance() {
        if (instance == null) {
            instance = new HeSDKCoreHelper();
        }
        return instance;
    }

    private static HeSDKCoreHelper instance;

    @Override
    public void onCreateApplication(Application application) {
        HeLog.d("[HeSDKCore]   onCreateApplication start, the time is " + System.currentTimeMillis());
        // Records the first-launch time once: the key is written only while it reads as 0, so
        // later launches leave the first timestamp in place.
        if (HeSharedPreferences.getLong(application, "community_frist_launchtime") == 0) {
            HeSharedPreferences.put(application, "community_frist_launchtime", System.currentTimeMillis());
        }
        // Channel adapters are initialized here and also in attachBaseContextApplication; the
        // factories must be ready before the loop below looks adapters up.
        ChannelAdapterFactory.getInstance().initChannelAdapters(application);
        AdAdapterFactory.getInstance().initAdsAdapters(application);
        // This relay pattern repeats in every callback: lib names are taken in array order, each
        // is looked up, and a name for which the factory returns null is skipped without error.
        for (int i = 0; i < HeSDKBuilder.getInstance().getSdkLibs().length; i++) {
            ChannelAdapterBase channelAdapter = ChannelAdapterFactory.getInstance().getChannelAdapter(HeSDKBuilder.getInstance().getSdkLibs()[i]);
            if (channelAdapter != null) {
                channelAdapter.getBasicAdapter().onCreateApplication(application);
            }
        }
        // The advert helper gets onCreateApplication only after all channel adapters have had it.
        HeSDKAdvertHelper.getInstance().onCreateApplication(application);
        HeLog.d("[HeSDKCore]   onCreateApplication end, the time is " + System.currentTimeMillis());
    }

    @Override
    public void attachBaseContextApplication(Application application, Context base) {
        ChannelAdapterFactory.getInstance().initChannelAdapters(application);
        // attachBaseContext runs before Application.onCreate, so this is where the builder is
        // first created; this loop and every later callback read the lib list from it.
        HeSDKBuilder.getInstance().create(application);
        for (int i = 0; i < HeSDKBuilder.getInstance().getSdkLibs().length; i++) {
            ChannelAdapterBase channelAdapter = ChannelAdapterFactory.getInstance().getChannelAdapter(HeSDKBuilder.getInstance().getSdkLibs()[i]);
            if (channelAdapter != null) {
                channelAdapter.getBasicAdapter().attachBaseContextApplication(application, base);
            }
        }
    }

    /**
     * Not an interface override; the trim level is passed to each adapter unchanged.
     */
    public void onTrimMemoryApplication(Application application, int level) {
        for (int i = 0; i < HeSDKBuilder.getInstance().getSdkLibs().length; i++) {
            ChannelAdapterBase channelAdapter = ChannelAdapterFactory.getInstance().getChannelAdapter(HeSDKBuilder.getInstance().getSdkLibs()[i]);
            if (channelAdapter != null) {
                channelAdapter.getBasicAdapter().onTrimMemoryApplication(application, level);
            }
        }
    }

    /**
     * Application-level overload; a separate Activity overload further down relays activity
     * configuration changes.
     */
    public void onConfigurationChanged(Application application, Configuration newConfig) {
        for (int i = 0; i < HeSDKBuilder.getInstance().getSdkLibs().length; i++) {
            ChannelAdapterBase channelAdapter = ChannelAdapterFactory.getInstance().getChannelAdapter(HeSDKBuilder.getInstance().getSdkLibs()[i]);
            if (channelAdapter != null) {
                channelAdapter.getBasicAdapter().onConfigurationChanged(application, newConfig);
            }
        }
    }

    @Override
    public void onCreate(Activity activity) {
        HeLog.d("[HeSDKCore]   Activity's onCreate start, the time is " + System.currentTimeMillis());
        // When application-level initialization has not completed, the app is restarted and the
        // method returns before any setup, so no adapter receives onCreate for this activity.
        if (!HeSDKApplication.isAppInitialized()) {
            HeSDKUtilsHelper.getInstance().restartApplication(activity);
            return;
        }

        OaidPemManager.copyOaid2File(activity);

        // Stores this activity in the builder; onForeground and onBackground later read it from
        // there.
        HeSDKBuilder.getInstance().setActivity(activity);
        HeSDKUtilsHelper.getInstance().getDateFormIntent(activity);
        // The analytics dynamic config is loaded before initDcSDK2 runs below.
        DcConfigManager.getInstance().initDcDynamicConfig(activity);
        HotConfigManager.getInstance().downloadConfig(activity);
        // The product config (cache or asset, then the server's newer one) before billing starts.
        PaymentConfigManager.getInstance().initPaymentDynamicConfig(activity);
        PaymentConfigManager.getInstance().downloadConfig();
        // An analytics init failure is logged and swallowed, so the channel adapters and the rest
        // of startup still run.
        try {
            HeSDKAnalyticHelper.getInstance().initDcSDK2();
        } catch (Exception e) {
            HeLog.e(TAG, "打点初始化发生异常", e);
        }
        for (int i = 0; i < HeSDKBuilder.getInstance().getSdkLibs().length; i++) {
            ChannelAdapterBase channelAdapter = ChannelAdapterFactory.getInstance().getChannelAdapter(HeSDKBuilder.getInstance().getSdkLibs()[i]);
            if (channelAdapter != null) {
                channelAdapter.getBasicAdapter().onCreate(activity);
                String channelName = channelAdapter.getChannelName();
                String sdkVersion = channelAdapter.getSDKVersion();
                // A null or empty version only changes which log line is written; the adapter has
                // already received onCreate.
                if (TextUtils.isEmpty(sdkVersion)) {
                    HeLog.v(TAG + "渠道SDK[" + channelName + "]暂未设置版本号");
                } else {
                    HeLog.v(TAG + "渠道SDK[" + channelName + "]版本号为: " + sdkVersion);
                }
            }
        }
        // Listens for process-wide start and stop. The lifecycle registry ignores a second add of
        // the same observer on a later onCreate, and it brings a new observer up to the current
        // state, so onForeground can run right here if the process is already started.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
        HeSDKEventHelper.getInstance().onKeepEvent(activity);
        ApkUpdateUtils.getInstance().checkVersion(activity);
        HeSDKEventHelper.getInstance().onLaunchEventUpdate(activity);
        HeSDKAdvert.initAdvert(activity);
        // The size reported below is that of this activity's content view, not of the display.
        final View view = activity.findViewById(android.R.id.content);
        // Runs after layouts that change the content view's bounds, such as rotation or a window
        // resize. A 1080 by 2340 layout sends
        // {"EventName":"OnWindowSizeChanged","Width":1080,"Height":2340,"States":1} through
        // SdkUnityClient; States is always 1.
        view.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
            int screenWidth = view.getWidth();
            int screenHeight = view.getHeight();

            JSONObject jsObj = new JSONObject();
            try {
                jsObj.put("EventName", "OnWindowSizeChanged");
                jsObj.put("Width", screenWidth);
                jsObj.put("Height", screenHeight);
                jsObj.put("States", 1);

                SdkUnityClient.sendMessage(jsObj.toString());
                HeLog.d("ScreenSize", "宽：" + screenWidth + ", 高：" + screenHeight);
            } catch (Exception e) {
                HeLog.e(TAG, e.getMessage(), e);
            }
        });
    }

    /**
     * Static, so the consent setup in onUserAgreed runs at most once per process, whichever
     * activity calls it.
     */
    private static boolean isAgree = false;

    public void onUserAgreed(Activity activity) {
        if (isAgree) {
            return;
        }
        // The flag is set before any work. A later call therefore returns early, and if a step
        // below throws, the flag stays set and the setup is not retried.
        isAgree = true;
        HeLog.d("[HeSDKCore]   onUserAgreed");
        Application application = activity.getApplication();
        // Sets up the downloader with the application context, using 30000 ms (30 s) for both the
        // connect and the read timeout.
        FileDownloader.setupOnApplicationOnCreate(application).connectionCreator(new FileDownloadUrlConnection
                        .Creator(new FileDownloadUrlConnection.Configuration()
                        .connectTimeout(30000).readTimeout(30000)))
                .commit();
        OaidPemManager.downOaidPem(activity);
        // The consent flag is set before the adapters' onUserAgreed, so it is already true while
        // they run.
        HeSDKBaseInfo.getInstance().setAgreePrivacyPolicy(true);
        for (int i = 0; i < HeSDKBuilder.getInstance().getSdkLibs().length; i++) {
            ChannelAdapterBase channelAdapter = ChannelAdapterFactory.getInstance().getChannelAdapter(HeSDKBuilder.getInstance().getSdkLibs()[i]);
            if (channelAdapter != null) {
                channelAdapter.getBasicAdapter().onUserAgreed(activity);
            }
        }

        HeLog.d("[HeSDKCore]   HeSDKPushHelper register ");
        // Push registration, HTTP DNS and the background timer start only after every adapter has
        // handled consent.
        HeSDKPushHelper.getInstance().register(activity);
        BasicEnvironment.getInstance().initHttpDns();
        // The same timer service is started again on each return to the foreground in
        // onForeground.
        TimerObserver.getInstance().startBgService();
        HeSDKAddictionHelper.getInstance().clientSupport();
    }

    @Override
    public void onStart(Activity activity) {
        for (int i = 0; i < HeSDKBuilder.getInstance().getSdkLibs().length; i++) {
            ChannelAdapterBase channelAdapter = ChannelAdapterFactory.getInstance().getChannelAdapter(HeSDKBuilder.getInstance().getSdkLibs()[i]);
            if (channelAdapter != null) {
                channelAdapter.getBasicAdapter().onStart(activity);
            }
        }
    }

    private static boolean hasPaused = false;

    @Override
    public void onResume(Activity activity) {
        HeLog.d("[HeSDKCore]   Activity's onResume call ...");
        // hasPaused is static and only ever set to true. After the first pause, every later resume
        // with isWindowFocusChange enabled forces onWindowFocusChanged(true) on the activity. The
        // very first resume skips it.
        if (hasPaused && HeSDKBuilder.getInstance().isWindowFocusChange()) {
            HeLog.d("[HeSDKCore]   Activity's onResume onWindowFocusChanged");
            activity.onWindowFocusChanged(true);
        }
        for (int i = 0; i < HeSDKBuilder.getInstance().getSdkLibs().length; i++) {
            ChannelAdapterBase channelAdapter = ChannelAdapterFactory.getInstance().getChannelAdapter(HeSDKBuilder.getInstance().getSdkLibs()[i]);
            if (channelAdapter != null) {
                channelAdapter.getBasicAdapter().onResume(activity);
            }
        }
        // The monitor starts only while this flag is on; onPause stops it under the same check.
        if (HeScreenShotHelper.getInstance().isEnableScreenshotMonitor) {
            HeLog.d("[HeSDKCore]   Activity's onResume startScreenShotMonitor");
            HeScreenShotHelper.getInstance().startScreenShotMonitor(activity);
        }

        // Called after every adapter has resumed.
        com.misarel.hei.android.account.HeSDKAccountHelper.getInstance().resumeLogin();
        // The permission flag is cleared on each resume, so it must be set again before the next
        // pause for onPause to show the prompt.
        HeSDKBuilder.getInstance().setRequestPermission(false);
        PromptView.removeTextView();
    }

    @Override
    public void onPause(Activity activity) {
        HeLog.d("[HeSDKCore]   Activity's onPause call ...");
        hasPaused = true;
        for (int i = 0; i < HeSDKBuilder.getInstance().getSdkLibs().length; i++) {
            ChannelAdapterBase channelAdapter = ChannelAdapterFactory.getInstance().getChannelAdapter(HeSDKBuilder.getInstance().getSdkLibs()[i]);
            if (channelAdapter != null) {
                channelAdapter.getBasicAdapter().onPause(activity);
            }
        }
        if (HeScreenShotHelper.getInstance().isEnableScreenshotMonitor) {
            HeLog.d("[HeSDKCore]   Activity's onPause stopScreenShotMonitor");
            HeScreenShotHelper.getInstance().stopScreenShotMonitor(activity);
        }
        // Runs on every pause, after the adapters have paused.
        HeSDKUtilsHelper.getInstance().setSwitchIcon(activity);
        // While a permission request is flagged, the permission text is shown over the paused
        // activity; the next onResume removes it.
        if (HeSDKBuilder.getInstance().isRequestPermission()) {
            PromptView.addTextView(activity, HeSDKBuilder.getInstance().getPermissionContent());
        }

    }

    @Override
    public void onRestart(Activity activity) {
        for (int i = 0; i < HeSDKBuilder.getInstance().getSdkLibs().length; i++) {
            ChannelAdapterBase channelAdapter = ChannelAdapterFactory.getInstance().getChannelAdapter(HeSDKBuilder.getInstance().getSdkLibs()[i]);
            if (channelAdapter != null) {
                channelAdapter.getBasicAdapter().onRestart(activity);
            }
        }
    }

    @Override
    public void onStop(Activity activity) {
        for (int i = 0; i < HeSDKBuilder.getInstance().getSdkLibs().length; i++) {
            ChannelAdapterBase channelAdapter = ChannelAdapterFactory.getInstance().getChannelAdapter(HeSDKBuilder.getInstance().getSdkLibs()[i]);
            if (channelAdapter != null) {
                channelAdapter.getBasicAdapter().onStop(activity);
            }
        }
    }

    @Override
    public void onDestroy(Activity activity) {
        HeLog.d("[HeSDKCore]   Activity's onDestroy call ...");
        for (int i = 0; i < HeSDKBuilder.getInstance().getSdkLibs().length; i++) {
            ChannelAdapterBase channelAdapter = ChannelAdapterFactory.getInstance().getChannelAdapter(HeSDKBuilder.getInstance().getSdkLibs()[i]);
            if (channelAdapter != null) {
                channelAdapter.getBasicAdapter().onDestroy(activity);
            }
        }
        // Unlike onPause, this stops the screenshot monitor without checking the enable flag, and
        // then drops its listener.
        HeScreenShotHelper.getInstance().stopScreenShotMonitor(activity);
        HeScreenShotHelper.getInstance().setListener(null);
        // Cancels the network charge work registered for this activity.
        HeSDKHardwareHelper.getInstance().cancelNetCharge(activity);
        HeSDKAdvertHelper.getInstance().onDestroy(activity);
        // Destroys the update download; onBackground only pauses it and onForeground resumes it.
        ApkUpdateUtils.getInstance().destoryDownload();
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        HeLog.d("[HeSDKCore]   Activity's onActivityResult call ...");
        for (int i = 0; i < HeSDKBuilder.getInstance().getSdkLibs().length; i++) {
            ChannelAdapterBase channelAdapter = ChannelAdapterFactory.getInstance().getChannelAdapter(HeSDKBuilder.getInstance().getSdkLibs()[i]);
            if (channelAdapter != null) {
                channelAdapter.getBasicAdapter().onActivityResult(activity, requestCode, resultCode, data);
            }
        }
    }

    public void onConfigurationChanged(Activity activity, Configuration newConfig) {
        for (int i = 0; i < HeSDKBuilder.getInstance().getSdkLibs().length; i++) {
            ChannelAdapterBase channelAdapter = ChannelAdapterFactory.getInstance().getChannelAdapter(HeSDKBuilder.getInstance().getSdkLibs()[i]);
            if (channelAdapter != null) {
                channelAdapter.getBasicAdapter().onConfigurationChanged(activity, newConfig);
            }
        }
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {
        HeLog.d("[HeSDKCore]   Activity's onNewIntent call ...");
        // Replaces the activity's intent before getDateFormIntent receives the activity; without
        // this, getIntent() would still return the launch intent.
        activity.setIntent(intent);
        HeSDKUtilsHelper.getInstance().getDateFormIntent(activity);
        for (int i = 0; i < HeSDKBuilder.getInstance().getSdkLibs().length; i++) {
            ChannelAdapterBase channelAdapter = ChannelAdapterFactory.getInstance().getChannelAdapter(HeSDKBuilder.getInstance().getSdkLibs()[i]);
            if (channelAdapter != null) {
                channelAdapter.getBasicAdapter().onNewIntent(activity, intent);
            }
        }
        // The push helper receives the raw new intent last, after every adapter.
        HeSDKPushHelper.getInstance().getNewIntentData(intent);
    }

    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        for (int i = 0; i < HeSDKBuilder.getInstance().getSdkLibs().length; i++) {
            ChannelAdapterBase channelAdapter = ChannelAdapterFactory.getInstance().getChannelAdapter(HeSDKBuilder.getInstance().getSdkLibs()[i]);
            if (channelAdapter != null) {
                channelAdapter.getBasicAdapter().onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
            }
        }
    }

    public void onBackPressed(Activity activity) {
        for (int i = 0; i < HeSDKBuilder.getInstance().getSdkLibs().length; i++) {
            ChannelAdapterBase channelAdapter = ChannelAdapterFactory.getInstance().getChannelAdapter(HeSDKBuilder.getInstance().getSdkLibs()[i]);
            if (channelAdapter != null) {
                channelAdapter.getBasicAdapter().onBackPressed(activity);
            }
        }
    }

    /**
     * Each adapter reads the same restored bundle, in lib order.
     */
    public void onRestoreInstanceState(Activity activity, Bundle savedInstanceState) {
        for (int i = 0; i < HeSDKBuilder.getInstance().getSdkLibs().length; i++) {
            ChannelAdapterBase channelAdapter = ChannelAdapterFactory.getInstance().getChannelAdapter(HeSDKBuilder.getInstance().getSdkLibs()[i]);
            if (channelAdapter != null) {
                channelAdapter.getBasicAdapter().onRestoreInstanceState(activity, savedInstanceState);
            }
        }
    }


    /**
     * Every adapter writes into the same bundle, so keys written by one are visible to the
     * adapters after it.
     */
    public void onSaveInstanceState(Activity activity, Bundle bundle) {
        for (int i = 0; i < HeSDKBuilder.getInstance().getSdkLibs().length; i++) {
            ChannelAdapterBase channelAdapter = ChannelAdapterFactory.getInstance().getChannelAdapter(HeSDKBuilder.getInstance().getSdkLibs()[i]);
            if (channelAdapter != null) {
                channelAdapter.getBasicAdapter().onSaveInstanceState(activity, bundle);
            }
        }
    }

    /**
     * Chooses the base host for each backend service from the builder's server node. Any non-empty
     * asset value then replaces the matching host one by one, and the results are handed to the
     * network helpers.
     */
    public void setHostForBase(Application mApplication) {
        // An empty node makes this method create the builder first, so the node can be read before
        // hosts are chosen.
        if (TextUtils.isEmpty(HeSDKBuilder.getInstance().getServerNode())) {
            HeSDKBuilder.getInstance().create(mApplication);
        }
        String pushUrl;
        String paymentUrl;
        String configUrl;
        String antiAddictionUrl;
        String accountUrl;
        String censorUrl;
        String supportUrl;
        // Node names match exactly and by case. equals is called on the literal, so a null node
        // does not throw; like any unlisted value such as "ko", it falls through to the final
        // branch.
        if ("TW".equals(HeSDKBuilder.getInstance().getServerNode())) {
            pushUrl = "https://push-oversea.sdk-global.example/";
            paymentUrl = "https://pay.sdk-global.example/";
            configUrl = "https://dyconfigsg.sdk-global.example/";
            antiAddictionUrl = "https://anti-addiction-sg.sdk-global.example";
            accountUrl = "https://account.sdk-global.example/";
            censorUrl = "https://censor.sdk-global.example/";
            supportUrl = "https://client-support.sdk-global.example/";
        } else if ("US".equals(HeSDKBuilder.getInstance().getServerNode())) {
            pushUrl = "https://push-oversea.sdk-global.example/";
            paymentUrl = "https://pay.sdk-global.example/";
            configUrl = "https://dyconfig.sdk-global.example/";
            antiAddictionUrl = "https://anti-addiction-sg.sdk-global.example";
            accountUrl = "https://account.sdk-global.example/";
            censorUrl = "https://censor.sdk-global.example/";
            supportUrl = "https://client-support.sdk-global.example/";
        } else if ("OVERSEA".equals(HeSDKBuilder.getInstance().getServerNode())) {
            pushUrl = "https://push-oversea.sdk-global.example/";
            paymentUrl = "https://pay.sdk-global.example/";
            configUrl = "https://dyconfigsg.sdk-global.example/";
            antiAddictionUrl = "https://anti-addiction-sg.sdk-global.example";
            accountUrl = "https://account.sdk-global.example/";
            censorUrl = "https://censor.sdk-global.example/";
            supportUrl = "https://client-support.sdk-global.example/";
        } else if ("KO".equals(HeSDKBuilder.getInstance().getServerNode())) {
            pushUrl = "https://push-oversea.sdk-global.example/";
            paymentUrl = "https://pay.sdk-global.example/";
            configUrl = "https://dyconfigkr.sdk-kr.example/";
            antiAddictionUrl = "https://anti-addiction-sg.sdk-global.example";
            accountUrl = "https://account.sdk-global.example/";
            censorUrl = "https://censor.sdk-global.example/";
            supportUrl = "https://client-support.sdk-global.example/";
        } else if ("SG".equals(HeSDKBuilder.getInstance().getServerNode())) {
            pushUrl = "https://push-oversea.sdk-global.example/";
            paymentUrl = "https://pay.sdk-global.example/";
            configUrl = "https://dyconfigsg.sdk-global.example/";
            antiAddictionUrl = "https://anti-addiction-sg.sdk-global.example";
            accountUrl = "https://account.sdk-global.example/";
            censorUrl = "https://censor.sdk-global.example/";
            supportUrl = "https://client-support.sdk-global.example/";
        } else if ("TEST".equals(HeSDKBuilder.getInstance().getServerNode())) {
            pushUrl = "http://pushdev-tp.sdk-cn.example/";
            paymentUrl = "http://gts.sdk-net.example:8090/";
            configUrl = "https://dyconfig.sdk-global.example/";
            antiAddictionUrl = "https://antiaddiction-tp.sdk-cn.example";
            accountUrl = "http://account-master-tp.sdk-cn.example/";
            censorUrl = "https://censor.sdk-global.example/";
            supportUrl = "https://client-support.sdk-global.example/";
        } else {
            pushUrl = "https://pushcn.sdk-global.example/";
            paymentUrl = "https://webpay2.sdk-cn.example/";
            configUrl = "https://dyconfigcn.sdk-cn.example/";
            antiAddictionUrl = null;
            accountUrl = "https://accountcn.sdk-cn.example/";
            censorUrl = "https://censor.sdk-cn.example/";
            supportUrl = "https://client-support.sdk-cn.example/";
        }
        // An empty asset value counts as unset and keeps the node default.
        String hostPayment = PropertiesUtils.getInstance().getBasicConfigValueFromAssets(mApplication, "gsp_payment_host");
        String hostPush = PropertiesUtils.getInstance().getBasicConfigValueFromAssets(mApplication, "gsp_push_host");
        String hostLogin = PropertiesUtils.getInstance().getBasicConfigValueFromAssets(mApplication, "gsp_login_host");
        String hostConfig = PropertiesUtils.getInstance().getBasicConfigValueFromAssets(mApplication, "gsp_config_host");
        String hostSupport = PropertiesUtils.getInstance().getBasicConfigValueFromAssets(mApplication, "gsp_support_host");
        String hostAntiAddiction = PropertiesUtils.getInstance().getBasicConfigValueFromAssets(mApplication, "gsp_anti_addiction_host");
        String hostCensor = PropertiesUtils.getInstance().getBasicConfigValueFromAssets(mApplication, "gsp_censor_host");

        // 资源配置中的地址优先于默认地址
        paymentUrl = TextUtils.isEmpty(hostPayment) ? paymentUrl : hostPayment;
        // Each host is overridden on its own. For example, with node KO and only gsp_payment_host
        // set in assets, payment uses the asset value while the other six keep the KO defaults.
        pushUrl = TextUtils.isEmpty(hostPush) ? pushUrl : hostPush;
        accountUrl = TextUtils.isEmpty(hostLogin) ? accountUrl : hostLogin;
        configUrl = TextUtils.isEmpty(hostConfig) ? configUrl : hostConfig;
        supportUrl = TextUtils.isEmpty(hostSupport) ? supportUrl : hostSupport;
        antiAddictionUrl = TextUtils.isEmpty(hostAntiAddiction) ? antiAddictionUrl : hostAntiAddiction;
        censorUrl = TextUtils.isEmpty(hostCensor) ? censorUrl : hostCensor;

        // All seven hosts are resolved before any is handed out; censorUrl becomes the censor
        // helper's audit host.
        HeSDKConfigHelper.getInstance().setConfigHost(configUrl);
        HeSDKUserCenterHelper.getInstance().setAccountHost(accountUrl);
        HeSDKPaymentHelper.getInstance().setPaymentHost(paymentUrl);
        HeSDKPushSeverHelper.getInstance().setPushHost(pushUrl);
        HeSDKCensorHelper.getInstance().setAuditHost(censorUrl);
        HeSDKSupportHelper.getInstance().setSupportHost(supportUrl);
        HeSDKAntiAddictionHelper.getInstance().setAntiAddictionHost(antiAddictionUrl);
    }

    /**
     * Runs when the process lifecycle reaches ON_START, which happens when the app comes back from
     * the background, not on every switch between activities.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    void onForeground() {
        GspDcAgent.getInstance().setBecameForeground();
        TimerObserver.getInstance().startBgService();
        // Resumes the update download that onBackground paused.
        ApkUpdateUtils.getInstance().rusmeDownload();
        AntiTimerObserver.getInstance().startBgService();
        HeSDKCubeHelper.getInstance().queryAntiResult();
        // Uses the activity that onCreate stored in the builder; "online" here pairs with
        // "offline" in onBackground.
        HeSDKCubeHelper.getInstance().updateGameDate(HeSDKBuilder.getInstance().getActivity(), "online");
        HeSDKAddictionHelper.getInstance().clientSupport();
        // Called last, after the analytics, timer, download and status steps above.
        HeSDKUtilsHelper.getInstance().replenishCallback();
    }

    /**
     * Runs on the process ON_STOP, which the platform sends shortly after the last activity stops,
     * so quick switches between activities do not count as going to the background. It undoes
     * onForeground: it marks analytics as background, pauses the download, cancels both timers and
     * reports "offline".
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    void onBackground() {
        GspDcAgent.getInstance().setBecameBackground();
        ApkUpdateUtils.getInstance().pauseDownload();
        TimerObserver.getInstance().cancelBgService();
        AntiTimerObserver.getInstance().cancelBgService();
        HeSDKCubeHelper.getInstance().updateGameDate(HeSDKBuilder.getInstance().getActivity(), "offline");
    }
}
