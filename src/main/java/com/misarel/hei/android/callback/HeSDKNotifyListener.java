/*
 * A single callback the game implements to receive the text of a notification message.
 */
package com.misarel.hei.android.callback;

/**
 * 推送消息回调：用户点击通知后，把通知携带的消息（JSON 文本）交给游戏
 */
public interface HeSDKNotifyListener {
    void onMessageReceived(String message);
}
