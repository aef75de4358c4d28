/*
 * onSwitch carries the same token, uid and extras as onLogin, for a changed account. onLimitNotify
 * reports an anti-addiction notice, not a login result.
 */
package com.misarel.hei.adapter.callback;

import com.misarel.hei.adapter.entity.AntiAddictInfo;

/**
 * Channel login results. onFailed codes: 1 cancel, 1001 real-name check failed, others failure.
 */
public interface ChannelSDKLoginCallback {
    void onLogin(String token, String uid, String extras);

    void onSwitch(String token, String uid, String extras);

    void onLimitNotify(AntiAddictInfo info);

    void onFailed(int code, String msg);
}
