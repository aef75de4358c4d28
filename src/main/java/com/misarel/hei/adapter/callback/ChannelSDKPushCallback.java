/*
 * Receives a push message's key-value data, once when it arrives and once when it is tapped.
 */
package com.misarel.hei.adapter.callback;

import java.util.Map;

public interface ChannelSDKPushCallback {
    void onNotificationMessageArrived(Map<String, String> data);

    void onNotificationMessageClicked(Map<String, String> data);
}
