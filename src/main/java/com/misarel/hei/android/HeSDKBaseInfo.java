/*
 * A lazily created singleton that holds SDK-wide settings in memory: ids, platform, server node,
 * user id, headset type, test and privacy flags, IP address, and the game hotfix version. Only the
 * hotfix version is also persisted, in HeSharedPreferences under "game_hotfix_version". The
 * Application is kept in a static field that HeSDKApplication sets in attachBaseContext.
 */
package com.misarel.hei.android;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.misarel.hei.android.utils.HeSharedPreferences;

public class HeSDKBaseInfo {
    /**
     * Created on the first getInstance call and then reused, with no synchronization around
     * creation.
     */
    public static HeSDKBaseInfo instance;

    //服务器节点
    private String serverNode;
    //服务器平台
    private String dcPlatform;
    private String appId = "";
    private String dcAppId = "";
    //用户Id
    private String userId = "0";
    /**
     * -1 is the headset type before it has been set.
     */
    private int headSetType = -1;
    //是否是测试模式
    private boolean testModule = false;

    /**
     * Static, so it is shared by every instance and holds the value from setApplication even if
     * the instance field is replaced.
     */
    private static Application application;
    //是否同意隐私协议，默认不同意
    private boolean agreePrivacyPolicy = false;
    private String ipAddress = "";

    /**
     * 游戏热更新版本号
     */
    private String gameHotfixVersion = "0";

    private HeSDKBaseInfo() {

    }

    public static HeSDKBaseInfo getInstance() {
        if (null == instance) {
            instance = new HeSDKBaseInfo();
        }
        return instance;
    }

    public String getDcPlatform() {
        return dcPlatform;
    }

    public void setDcPlatform(String dcPlatform) {
        this.dcPlatform = dcPlatform;
    }

    public String getServerNode() {
        return serverNode;
    }

    public void setServerNode(String serverNode) {
        this.serverNode = serverNode;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getDcAppId() {
        return dcAppId;
    }

    public void setDcAppId(String dcAppId) {
        this.dcAppId = dcAppId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public boolean isAgreePrivacyPolicy() {
        return agreePrivacyPolicy;
    }

    public void setAgreePrivacyPolicy(boolean agreePrivacyPolicy) {
        this.agreePrivacyPolicy = agreePrivacyPolicy;
    }

    public int getHeadSetType() {
        return headSetType;
    }

    public void setHeadSetType(int headSetType) {
        this.headSetType = headSetType;
    }

    public boolean isTestModule() {
        return testModule;
    }

    public void setTestModule(boolean testModule) {
        this.testModule = testModule;
    }

    /**
     * Rereads the preference while the value is empty or "0". For example, with "12" stored, the
     * first call loads "12" and later calls return the cached value. If the stored value is also
     * "0", every call reads the preferences again.
     */
    public String getGameHotfixVersion(Context context) {
        if (TextUtils.isEmpty(gameHotfixVersion) || gameHotfixVersion.equals("0")) {
            gameHotfixVersion = HeSharedPreferences.getString(context, "game_hotfix_version", "0");
        }
        return gameHotfixVersion;
    }

    /**
     * Null or empty input is normalized to "0" and written both to memory and to preferences, so a
     * later getGameHotfixVersion never returns an empty string.
     */
    public void setGameHotfixVersion(Context context, String version) {

        if (TextUtils.isEmpty(version)) {
            version = "0";
        }
        this.gameHotfixVersion = version;
        HeSharedPreferences.put(context, "game_hotfix_version", version);
    }

    public Application getApplication() {
        return application;
    }

    public void setApplication(Application mApplication) {
        HeSDKBaseInfo.application = mApplication;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }
}
