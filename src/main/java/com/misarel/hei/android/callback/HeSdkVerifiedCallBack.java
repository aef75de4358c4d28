package com.misarel.hei.android.callback;

/**
 * Real-name results of HeSDKCubeHelper. code 1 success, 0 failure, -1 cancelled; adult 1 when the
 * user is 18 or older.
 */
public interface HeSdkVerifiedCallBack {

    /**
     * Answer to a real-name query (getVerifiedInfo / queryRealName).
     */
    void onVerifiedResult(boolean isVerified, int adult, int age, String popupInfo, int code);

    /**
     * Answer to a real-name submission (startingRealNameVerification).
     */
    void onRealNameVerification(boolean isVerified, int adult, int age, int code);
}
