/*
 * A single callback that carries the results of several SDK features, told apart by method.
 */
package com.misarel.hei.android.callback;

/**
 * 功能结果回调：action 为结果状态，method 为功能名（如 scancode、qrlogin、openweb），data 为结果内容
 */
public interface HeSDKResultListener {
    void onMessageReceived(int action, String method, String data);
}
