/*
 * An Application subclass that sets up the SDK only in the app's main process, the one whose name
 * equals the package name. attachBaseContext resolves and caches the process name and registers
 * the application with HeSDKBaseInfo in every process. It also gives non-main processes their own
 * WebView data directory before handing the main process to HeSDKCoreHelper. onCreate then runs a
 * one-time chain guarded by isInit: builder, crash upload, core host, Tink, a fresh session id,
 * BasicEnvironment and the DC SDK. After that it either schedules a process exit on AMD devices
 * outside the CN node or continues core setup. Configuration and trim-memory events are forwarded
 * to HeSDKCoreHelper in any process.
 */
package com.misarel.hei.android;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.WebView;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.misarel.gsp.android.BasicEnvironment;
import com.misarel.gsp.android.GspMetaInfo;
import com.misarel.gsp.android.HeHttpDns;
import com.misarel.gsp.android.dc.GspDcAgent;
import com.misarel.gsp.android.dc.model.DcServerNode;
import com.misarel.gsp.android.httpdns.IHttpDns;
import com.misarel.hei.android.account.HeSDKUserInfoManager;
import com.misarel.hei.android.crash.CrashUpload;
import com.misarel.hei.android.helper.HeSDKCoreHelper;
import com.misarel.hei.android.kv.HeKV;
import com.misarel.hei.android.utils.HeLog;
import com.misarel.hei.android.utils.SysUtils;
import com.misarel.hei.android.utils.TinkUtil;

import java.util.UUID;

public class HeSDKApplication extends MultiDexApplication {

    /**
     * Set only inside onCreate's main-process branch. It blocks a second run of the setup chain
     * and the core attach in attachBaseContext.
     */
    private static boolean isInit = false;
    /**
     * Set at the end of every onCreate, in any process, and also when the AMD exit has been
     * scheduled.
     */
    private static boolean isInitialized = false;
    /**
     * An empty value means "not resolved yet"; getCurrentProcessName fills it and then returns the
     * cached value.
     */
    private static String processName = "";

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(base);
        // The process name is resolved, the application stored and the WebView data directory
        // set in every process, before the main-process check below.
        processName = getCurrentProcessName(base);
        HeSDKBaseInfo.getInstance().setApplication(this);
        // setDataDirectorySuffix can throw if WebView was already used in this process, so any
        // exception is caught and ignored.
        try {
            //非主进程使用单独的WebView数据目录
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && !getPackageName().equals(processName)) {
                WebView.setDataDirectorySuffix(processName);
            }
        } catch (Exception e) {

        }
        // Other processes stop here, so the core helper is attached only in the main process.
        if (!getPackageName().equals(processName)) {
            return;
        }
        if (isInit) {
            return;
        }
        HeLog.d("attachBaseContext current pid " + android.os.Process.myPid() + "  current process name " + processName);
        HeSDKCoreHelper.getInstance().attachBaseContextApplication(this, base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        HeLog.d("onCreate before current pid " + android.os.Process.myPid() + "  current process name " + processName);
        // Both checks are needed, because onCreate runs in every process and must not repeat
        // setup.
        if (getPackageName().equals(processName) && !isInit) {
            isInit = true;
            HeSDKBuilder.getInstance().create(this);
            HeSDKBuilder.getInstance().setTestModule();
            CrashUpload.getInstance().init(this);
            HeSDKCoreHelper.getInstance().setHostForBase(this);
            //初始化tink
            TinkUtil.init();
            //应用初始化时保存会话ID到KV
            HeKV.getInstance().put("session_id", UUID.randomUUID().toString());
            // The zone and server ids are read from whatever user HeSDKUserInfoManager holds at
            // this moment. The last argument may be null when HttpDns is not configured.
            BasicEnvironment.create(this, HeSDKBuilder.getInstance().getDcAppId(), HeSDKBuilder.getInstance().getDCServerNode(),
                    HeSDKBuilder.getInstance().getDcPlatform(), HeSDKBuilder.getInstance().getSubPlatform(),
                    HeSDKUserInfoManager.getInstance().getUser().getGameZoneId(),
                    HeSDKUserInfoManager.getInstance().getUser().getGameServerId(),
                    HeSDKBuilder.getInstance().getServerName(), getHttpDns());
            GspDcAgent.getInstance().initDcSDK();

            String gpuVendor = GspMetaInfo.getInstance().getGpuVendor();
            // The vendor is compared case-insensitively, so "AMD" or "Amd" matches. With the CN
            // node the exit branch is skipped and normal setup continues.
            if (!TextUtils.isEmpty(gpuVendor) && gpuVendor.equalsIgnoreCase("amd")
                    && HeSDKBuilder.getInstance().getDCServerNode() != DcServerNode.CN) {
                HeLog.e("AMD Device, ExitGame");
                CrashUpload.getInstance().logService();
                // The kill is posted 500 ms later on the main looper, so it runs after logService
                // has been called and this onCreate has returned.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        android.os.Process.killProcess(android.os.Process.myPid());
                        System.exit(0);
                    }
                }, 500);
            } else {
                // Core setup for the application runs only on the path that does not exit.
                HeSDKCoreHelper.getInstance().onCreateApplication(this);
            }
        }
        isInitialized = true;
    }

    public static boolean isAppInitialized() {
        return isInitialized;
    }

    /**
     * Returns null when the DNS id or encrypt type is empty. It also returns null when HeHttpDns
     * cannot be loaded at runtime, because NoClassDefFoundError is caught, which lets the HttpDns
     * library be left out. The key is passed through without being checked.
     */
    private IHttpDns getHttpDns() {
        IHttpDns httpDns = null;
        try {
            if (TextUtils.isEmpty(HeSDKBuilder.getInstance().getDnsId()) || TextUtils.isEmpty(HeSDKBuilder.getInstance().getDnsEncryptType())) {
                HeLog.i("配置参数为null，不初始化HttpDns");
                return null;
            }
            httpDns = new HeHttpDns();
            ((HeHttpDns) httpDns).config(HeSDKBuilder.getInstance().getDnsId(), HeSDKBuilder.getInstance().getDnsEncryptType(), HeSDKBuilder.getInstance().getDnsKey());
        } catch (NoClassDefFoundError e) {
            HeLog.i("不需要初始化HttpDns");
            e.printStackTrace();
        }
        return httpDns;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        HeSDKCoreHelper.getInstance().onConfigurationChanged(this, newConfig);
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        HeSDKCoreHelper.getInstance().onTrimMemoryApplication(this, level);
    }

    /**
     * Lookup order: the cached field, then Application.getProcessName on API 28 and above, then
     * SysUtils by the current pid. Each result found is stored back into the static field.
     */
    public static String getCurrentProcessName(Context cxt) {
        if (!TextUtils.isEmpty(processName)) {
            return processName;
        } else {
            processName = getCurrentProcessNameByApplication();
            if (!TextUtils.isEmpty(processName)) {
                return processName;
            }
        }

        return processName = SysUtils.getProcessName(cxt, android.os.Process.myPid());
    }

    /**
     * Returns null below API 28, which sends the caller on to the pid-based lookup.
     */
    public static String getCurrentProcessNameByApplication() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return Application.getProcessName();
        }
        return null;
    }
}
