/*
 * One result of a channel call: a code, the channel's error code and a message.
 */
package com.misarel.hei.adapter.callback;

public interface ChannelSDKCallback {
    void onResult(int code, int errCode, String msg);
}
