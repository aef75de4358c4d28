/*
 * Push adapter for Firebase Cloud Messaging. register fetches the FCM token asynchronously.
 * handleNotification stores the caller's callback in a static field for the messaging service to
 * use, and setTags subscribes to each tag as an FCM topic.
 */
package com.misarel.hei.push;

import android.content.Context;

import com.google.firebase.messaging.FirebaseMessaging;
import com.misarel.hei.adapter.callback.ChannelSDKPushCallback;
import com.misarel.hei.adapter.callback.HeSDKResultCallback;
import com.misarel.hei.adapter.constants.ResultCode;
import com.misarel.hei.adapter.function.PushAdapterBase;
import com.misarel.hei.android.utils.HeLog;

import java.util.Set;

/**
 * Firebase Cloud Messaging: the FCM token, topics as tags. Messages reach callback from
 * MyFirebaseMessagingService.
 */
public class PushAdapterGooglePlay extends PushAdapterBase {
    private static final String TAG = "[PushGooglePlay] ";

    /**
     * Static so the messaging service can reach it; it holds the last callback passed to
     * handleNotification and is null before any call.
     */
    public static ChannelSDKPushCallback callback;

    /**
     * Hands back the FCM token; on failure the token is null.
     */
    @Override
    public void register(Context context, final HeSDKResultCallback resultCallback) {
        FirebaseMessaging messaging;
        try {
            messaging = FirebaseMessaging.getInstance();
        } catch (IllegalStateException e) {
            // no FirebaseApp in this process (the app ships no Firebase settings)
            HeLog.e(TAG, "Firebase is not initialized", e);
            resultCallback.onResult(ResultCode.Failed, null);
            return;
        }
        // resultCallback fires from the task's completion listener, once the token request
        // finishes.
        messaging.getToken().addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                resultCallback.onResult(ResultCode.Success, task.getResult());
            } else {
                HeLog.e(TAG, "FCM token failed", task.getException());
                resultCallback.onResult(ResultCode.Failed, null);
            }
        });
    }

    @Override
    public void handleNotification(String channelName, String dcPlatform, ChannelSDKPushCallback callback) {
        PushAdapterGooglePlay.callback = callback;
    }

    @Override
    public void setTags(Context context, Set<String> tags) {
        for (String topic : tags) {
            // Each subscription is started without waiting for or checking its result, and no
            // topics are unsubscribed here.
            FirebaseMessaging.getInstance().subscribeToTopic(topic);
        }
    }
}
