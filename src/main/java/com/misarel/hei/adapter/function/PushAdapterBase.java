/*
 * Channels must implement registration and message handling; setting an alias or tags is optional.
 */
package com.misarel.hei.adapter.function;

import android.content.Context;

import com.misarel.hei.adapter.callback.ChannelSDKPushCallback;
import com.misarel.hei.adapter.callback.HeSDKResultCallback;

import java.util.Set;

/**
 * A channel's push service: register hands back the device token, handleNotification the
 * messages that arrive.
 */
public abstract class PushAdapterBase {

    public abstract void register(Context context, HeSDKResultCallback callback);

    public abstract void handleNotification(String channelName, String dcPlatform, ChannelSDKPushCallback callback);

    /**
     * Does nothing by default, so a channel that does not override these ignores the alias and
     * tags.
     */
    public void setAlias(Context context, String alias) {
    }

    public void setTags(Context context, Set<String> tags) {
    }
}
