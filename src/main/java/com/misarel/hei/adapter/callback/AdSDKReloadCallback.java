/*
 * Receives a failed ad reload with two numeric codes and a message.
 */
package com.misarel.hei.adapter.callback;

public interface AdSDKReloadCallback {
    void onReloadFailed(int code, int errorCode, String msg);
}
