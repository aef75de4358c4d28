/*
 * Ends the detail step with either the completed user or an error text.
 */
package com.misarel.hei.adapter.callback;

import com.misarel.hei.adapter.entity.UserInfo;

public interface ChannelSDKUserDetialCallback {
    void onSuccess(UserInfo userInfo);

    void onFailed(String error);
}
