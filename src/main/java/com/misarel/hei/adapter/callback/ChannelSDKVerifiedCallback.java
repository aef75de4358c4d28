package com.misarel.hei.adapter.callback;

/**
 * Real-name result from a channel, handed to HeSDKCubeHelper.getVerifiedInfo. The first commit
 * calls no member of it.
 */
public interface ChannelSDKVerifiedCallback {
}
