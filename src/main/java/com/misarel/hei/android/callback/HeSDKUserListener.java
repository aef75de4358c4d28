/*
 * Two callbacks a caller implements: one answers a request for a verification code, the other
 * answers the check of an entered code, each naming the channel concerned.
 */
package com.misarel.hei.android.callback;

import com.misarel.hei.adapter.entity.UserInfo;
import com.misarel.hei.android.constants.HeLoginChannel;

/**
 * Results of the verification-code calls of HeSDKUserHelper. status 1 success, 0 failure.
 */
public interface HeSDKUserListener {

    void onGetVerifyCode(HeLoginChannel channel, String source, int status, String msg, int coolDownSeconds, int codeLength);

    void onVerifyCode(HeLoginChannel channel, String source, int status, UserInfo userInfo, String msg);
}
