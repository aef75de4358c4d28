/*
 * One shared instance holds both the values read from the assets config and the flags that other
 * code sets while running. create must run first, with the Application. It reads the app id,
 * channel, platform, server node, dc app id and library list, then copies four of them into
 * HeSDKBaseInfo. Until create runs, those getters return "" or an empty array. The rest are plain
 * fields with setters, fixed getters that always return "" or false, and getters that pass
 * BuildConfig values through TinkUtil on each call.
 */
package com.misarel.hei.android;

import android.app.Activity;
import android.app.Application;
import android.text.TextUtils;

import com.misarel.gsp.android.dc.model.DcServerNode;
import com.misarel.hei.android.utils.TinkUtil;
import com.misarel.hei.core.BuildConfig;
import com.misarel.hei.android.utils.PropertiesUtils;

import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The game's SDK settings, read once from the assets config (PropertiesUtils), and the SDK's
 * run-time state shared by the helpers.
 */
public class HeSDKBuilder {
    public static HeSDKBuilder instance;

    private Application application;
    private Activity activity;

    /**
     * These start as "" rather than null, so getters called before create return empty text.
     */
    private String appId = "";
    private String channelName = "";
    private String dcPlatform = "";
    private String serverNode = "";
    private String dcAppId = "";
    /**
     * Empty rather than null, so callers can loop over it before create or when no libraries are
     * listed.
     */
    private String[] sdkLibs = new String[0];

    /**
     * Counts login records across threads; the first getLogIndex call returns 1.
     */
    private final AtomicInteger logIndex = new AtomicInteger();
    private boolean resumeLogin;
    private Map<String, String> quary;
    private String bindChannelName = "";
    private String switchChannelName = "";
    private String lang = "";
    /**
     * Defaults until the game changes them: email registration on, codeLength 4, coolDownSeconds
     * 60.
     */
    private boolean emailRegistSwitch = true;
    private int codeLength = 4;
    private int coolDownSeconds = 60;
    /**
     * All three start false, and only their setters change them.
     */
    private boolean initDcSuccess;
    private boolean requestPermission;
    private boolean awaitingPermissionResult;
    private String permissionContent = "";

    private HeSDKBuilder() {
    }

    public static HeSDKBuilder getInstance() {
        if (instance == null) {
            synchronized (HeSDKBuilder.class) {
                if (instance == null) {
                    instance = new HeSDKBuilder();
                }
            }
        }
        return instance;
    }

    /**
     * Reads the settings once; later calls do nothing.
     */
    public synchronized void create(Application application) {
        // The first Application wins. A later call, even with a different Application, is ignored,
        // and the settings are never re-read.
        if (this.application != null) {
            return;
        }
        this.application = application;
        PropertiesUtils config = PropertiesUtils.getInstance();
        // value() turns a missing key into "" and trims spaces, so " CN " is stored as "CN".
        appId = value(config.getBasicConfigValueFromAssets(application, "appId"));
        channelName = value(config.getBasicConfigValueFromAssets(application, "gsp_channel_name"));
        dcPlatform = value(config.getBasicConfigValueFromAssets(application, "gsp_dc_platform"));
        serverNode = value(config.getBasicConfigValueFromAssets(application, "gsp_server_node"));
        dcAppId = value(config.getBasicConfigValueFromAssets(application, "gsp_dc_app_id"));
        String libs = value(config.getBasicConfigValueFromAssets(application, "gsp_sdk_libs"));
        // Trims the ends, then splits on commas with any spaces around them, so " a , b,c " gives
        // [a, b, c]. An empty setting gives an empty array. "a,,b" keeps an empty middle entry,
        // but "a,b," gives only [a, b], because split drops trailing empties.
        sdkLibs = TextUtils.isEmpty(libs) ? new String[0] : libs.trim().split("\\s*,\\s*");

        // Only these four values are copied; channelName and sdkLibs stay only here.
        HeSDKBaseInfo baseInfo = HeSDKBaseInfo.getInstance();
        baseInfo.setServerNode(serverNode);
        baseInfo.setDcPlatform(dcPlatform);
        baseInfo.setAppId(appId);
        baseInfo.setDcAppId(dcAppId);
    }

    /**
     * Null-safe trim used by every config read.
     */
    private static String value(String configValue) {
        return configValue == null ? "" : configValue.trim();
    }

    /**
     * Test mode (random guest ids, test crash hosts) when the assets config says gts_testModule=true.
     */
    public void setTestModule() {
        // Needs create to have run first, since it passes the stored Application, and it reads the
        // config again on each call. Only the exact text true, after trimming, turns test mode on;
        // "TRUE" or "yes" leave it off.
        String testModule = PropertiesUtils.getInstance().getBasicConfigValueFromAssets(application, "gts_testModule");
        HeSDKBaseInfo.getInstance().setTestModule("true".equals(value(testModule)));
    }

    public Application getApplication() {
        return application;
    }

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        // Keeps the last Activity given and never clears it.
        this.activity = activity;
    }

    public String getAppId() {
        return appId;
    }

    public String getChannelName() {
        return channelName;
    }

    /**
     * Returns the same value as getChannelName; no separate payment channel is read.
     */
    public String getPayChannelName() {
        return channelName;
    }

    public String getDcPlatform() {
        return dcPlatform;
    }

    /**
     * CN, TW, US, OVERSEA, KO, SG or TEST.
     */
    public String getServerNode() {
        return serverNode;
    }

    /**
     * The iv of the "data" field of user-center, create-order and other requests, wrapped by
     * TinkUtil (callers open it with TinkUtil.decrypt). BuildConfig holds the development value
     * the backend stand-in uses too.
     */
    public byte[] getInitIv() {
        // Each call passes the UTF-8 bytes of the BuildConfig value through TinkUtil.encrypt
        // again; nothing is cached.
        return TinkUtil.encrypt(BuildConfig.INIT_IV.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The key that goes with getInitIv, wrapped the same way.
     */
    public byte[] getInitSecret() {
        return TinkUtil.encrypt(BuildConfig.INIT_KEY.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The AES-GCM key (16 bytes) of the anti-addiction requests, wrapped the same way.
     */
    public byte[] getAntiAddictionKey() {
        return TinkUtil.encrypt(BuildConfig.ANTI_ADDICTIONO_KEY.getBytes(StandardCharsets.UTF_8));
    }

    public DcServerNode getDCServerNode() {
        // Only the exact texts CN and TEST are matched. Everything else, including TW, US, KO, SG
        // or an empty setting, maps to OVERSEA.
        if ("CN".equals(serverNode)) {
            return DcServerNode.CN;
        }
        if ("TEST".equals(serverNode)) {
            return DcServerNode.TEST;
        }
        return DcServerNode.OVERSEA;
    }

    public String getDcAppId() {
        return dcAppId;
    }

    /**
     * The channel SDKs the game ships, in the order the lifecycle reaches them.
     */
    public String[] getSdkLibs() {
        return sdkLibs;
    }

    /**
     * These getters return fixed values and never read the config.
     */
    public String getSubPlatform() {
        return "";
    }

    public String getServerName() {
        return "";
    }

    /** No HttpDns service is configured. */
    public String getDnsId() {
        return "";
    }

    public String getDnsEncryptType() {
        return "";
    }

    public String getDnsKey() {
        return "";
    }

    /** No ad network is configured. */
    public String getAdvert() {
        return "";
    }

    /**
     * Always false: the QA environment, custom events, window-focus and resume-name handling are
     * all off.
     */
    public boolean isQaEnv() {
        return false;
    }

    public boolean isCustomEventSwitch() {
        return false;
    }

    public boolean isWindowFocusChange() {
        return false;
    }

    public boolean isResumeName() {
        return false;
    }

    /**
     * A new number for each login record, so its steps can be put in order.
     */
    public int getLogIndex() {
        // incrementAndGet keeps the numbers unique across threads: the first call gives 1, the
        // next gives 2, and so on.
        return logIndex.incrementAndGet();
    }

    public boolean isResumeLogin() {
        return resumeLogin;
    }

    public void setResumeLogin(boolean resumeLogin) {
        this.resumeLogin = resumeLogin;
    }

    public void setQuary(Map<String, String> quary) {
        this.quary = quary;
    }

    public String getBindChannelName() {
        return bindChannelName;
    }

    public void setBindChannelName(String bindChannelName) {
        this.bindChannelName = bindChannelName;
    }

    public String getSwitchChannelName() {
        return switchChannelName;
    }

    public void setSwitchChannelName(String switchChannelName) {
        this.switchChannelName = switchChannelName;
    }

    /**
     * The language the game set (setDefaultLanguage); "" when it set none.
     */
    public String getLang() {
        return lang;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    /**
     * Whether the email screen offers registration (SdkClient.setEmailRegistSwitch).
     */
    public boolean isEmailRegistSwitch() {
        return emailRegistSwitch;
    }

    public void setEmailRegistSwitch(boolean emailRegistSwitch) {
        this.emailRegistSwitch = emailRegistSwitch;
    }

    public String getLanguage() {
        // Read from the device locale on each call, independently of setLang. A device set to
        // English (US) gives "en" here and "US" from getCountry.
        return Locale.getDefault().getLanguage();
    }

    public String getCountry() {
        return Locale.getDefault().getCountry();
    }

    public int getCodeLength() {
        return codeLength;
    }

    public void setCodeLength(int codeLength) {
        // setCodeLength and setCoolDownSeconds store any int, including zero or a negative value.
        this.codeLength = codeLength;
    }

    public int getCoolDownSeconds() {
        return coolDownSeconds;
    }

    public void setCoolDownSeconds(int coolDownSeconds) {
        this.coolDownSeconds = coolDownSeconds;
    }

    public boolean isInitDcSuccess() {
        return initDcSuccess;
    }

    public void setInitDcSuccess(boolean initDcSuccess) {
        this.initDcSuccess = initDcSuccess;
    }

    public boolean isRequestPermission() {
        return requestPermission;
    }

    public void setRequestPermission(boolean requestPermission) {
        // requestPermission and awaitingPermissionResult are independent flags; setting one never
        // changes the other.
        this.requestPermission = requestPermission;
    }

    public boolean isAwaitingPermissionResult() {
        return awaitingPermissionResult;
    }

    public void setAwaitingPermissionResult(boolean awaitingPermissionResult) {
        this.awaitingPermissionResult = awaitingPermissionResult;
    }

    public String getPermissionContent() {
        return permissionContent;
    }

    public void setPermissionContent(String permissionContent) {
        // Not null-checked, so passing null replaces the initial "".
        this.permissionContent = permissionContent;
    }
}
