package com.misarel.hei.adapter.callback;

/**
 * Real-name result from a channel, handed to HeSDKCubeHelper.getVerifiedInfo. No member of it is
 * called.
 */
public interface ChannelSDKVerifiedCallback {
}
