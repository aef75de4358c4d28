/*
 * Declares every result the SDK reports back to the engine side, one method per job, each carrying
 * a status plus the job's data as strings, numbers or flags. SdkClient keeps a single
 * implementation in a static field and calls it from its registered listeners and per-call
 * lambdas, turning SDK objects into plain strings or JSON first. For the results SdkClient builds
 * itself, 1 means success and 0 failure, with share adding 2 for cancel.
 */
package com.misarel.hei.common;

import com.misarel.hei.adapter.entity.UserInfo;
import com.misarel.hei.android.constants.HeLoginChannel;

/**
 * Results of the SDK's jobs, handed back to the engine bridge (SdkUnityClient, SdkUEClient) that
 * turns each into a JSON event.
 */
public interface SdkCallback {
    void OnABBatchTestResult(int code, String message, String requestId);

    void OnFetchMobileCode(int states, String message, int coolDownSeconds, int codeLength);

    void onABTestResult(int code, String message, String requestId);

    /**
     * SdkClient sends states 0 for every ad answer and puts the helper's message in adResult, with
     * the type and event taken from HeSDKAdvertHelper's enum names.
     */
    void onAdResult(int states, String adType, String adResultEvent, String adResult, String adId);

    void onAuditResult(int code, String level, String message, String requestId);

    void onAuthResult(int state, String message);

    void onBatteryEntityDidChangeResult(int states, String batteryLevel, boolean isBatteryLowPowerMode, String batteryState);

    void onBindAccount(int code, String message, String uid, String accessToken);

    /**
     * From SdkClient, dialogType is 0 for the auth page and result is the web page's close action,
     * for example 2.
     */
    void onDialogClickResult(int dialogType, int result);

    void onDownloadFinish(int state);

    /**
     * SdkClient sends state 4 while downloading and 2 when paused, with bytes so far and the
     * total; the end of a download arrives separately through onDownloadFinish.
     */
    void onDownloadResult(int state, long currentSize, long totalSize);

    void onExit(int state, boolean show);

    void onFetchUserRegionInfo(int states, String message, int age, int limitedAge, String country, boolean isReported);

    void onGetEmailCode(int states, String message, long expireTime, long cooldownTime);

    void onGetMail(int states, String message, String mail);

    void onGetVerifyCode(HeLoginChannel loginChannel, String loginSource, int states, String message, int coolDownSeconds, int codeLength);

    void onGpsInfoResult(int state, String gpsInfo);

    void onHeadsetResult(int linkStates, String message);

    void onIpInfoResult(int state, String ipInfo);

    /**
     * message is the AntiAddictInfo serialized to JSON, or an empty string when the SDK gave none.
     */
    void onLimitNotify(String message);

    void onLogin(int code, String message, String uid, String accessToken);

    void onLogout(int state);

    void onNetWorkResult(int states, String message);

    void onNfcInfoResult(int state, String nfcInfo);

    void onNotificationResult(String message);

    void onOpenWebResult(int states, String message);

    /**
     * errorCode is the HeiErrorCode's value, or 0 when there was none; message carries the store
     * receipt and ext the order's extras, or an empty string.
     */
    void onPayResult(int code, int errorCode, String orderNo, String message, String ext);

    void onQueryAge(int states, String message, boolean hasLimitedAge, String limitedAmount);

    void onQueryAllProducts(int code, String message);

    void onQueryMissOrder(int code, String message);

    void onQueryPurchaseHistory(int code, String message);

    /**
     * Sent by getVerifiedInfo when isLog is false; with isLog true the same values, minus
     * popupInfo, go to onVerifiedResult instead.
     */
    void onQueryRealName(boolean isVarified, int adult, int age, String popupInfo, int code);

    void onRealNameVerification(boolean isVarified, int adult, int age, int errCode);

    void onReportUserAge(int states, String message, boolean hasLimitedAge, String limitedAmount);

    void onRequestPermissionResult(int code, String message);

    void onResetPin(int states, String message, String pin);

    void onSavePin(int states, String message, String pin);

    /**
     * Has an empty default body, so an implementation that does not report scan-code logins need
     * not override it; it is the only member with one.
     */
    default void onScanCodeLoginResult(int states, String codeInfo) {
    }

    void onScanCodeResult(int states, String codeInfo);

    void onScreenRecordingResult(int states, String message, String recordVideoResult);

    /**
     * code 1 comes with the image path and an empty message, code 0 with the failure text and an
     * empty path.
     */
    void onScreenshotResult(int code, String message, String imageFilePath);

    void onShareResult(int state, String channel);

    void onSwitchAccount(int code, String message, String uid, String accessToken);

    void onSwitchSDKAccount(int code, String message, String uid, String accessToken);

    void onVerifiedResult(boolean isVarified, int adult, int age, int code);

    void onVerifyCode(HeLoginChannel channel, String loginSource, int states, UserInfo userInfo, String message);

    void onVerifyPin(int states, String message);
}
