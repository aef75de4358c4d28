/*
 * Turns incoming push messages into work, local notifications and a callback for the rest of the
 * app. Firebase calls onMessageReceived once per message: a data payload enqueues a one-off
 * MyWorker job, a notification payload is rebuilt into a system notification, and afterwards the
 * static PushAdapterGooglePlay.callback, when set, receives a copy of the data map. Tapping the
 * notification opens either the activity named by the gsp_main_class asset setting or the app's
 * launch activity. The title, body, message id and data entries are passed to it as string extras.
 * Refreshed tokens are handed to HeSharedPreferences.
 */
package com.misarel.hei.push;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.misarel.hei.android.utils.HeLog;
import com.misarel.hei.android.utils.HeSharedPreferences;
import com.misarel.hei.android.utils.PropertiesUtils;
import com.misarel.hei.android.utils.RR;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        HeLog.d(TAG + "From: " + remoteMessage.getFrom());
        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            HeLog.d(TAG + "Message data payload: " + remoteMessage.getData());
            scheduleJob();
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            HeLog.d(TAG + "onMessageReceived getBody: " + remoteMessage.getNotification().getBody());
            sendNotification(remoteMessage);
        }

        // PushAdapterGooglePlay.callback is static state that another class sets; it runs for
        // every message, even one with an empty data map. It receives a new HashMap, so the
        // listener can change the map without touching the RemoteMessage.
        if (PushAdapterGooglePlay.callback != null) {
            PushAdapterGooglePlay.callback.onNotificationMessageArrived(new HashMap<String, String>(remoteMessage.getData()));
        }
    }

    @Override
    public void onDeletedMessages() {
        super.onDeletedMessages();
        HeLog.e("当应用实例收到此回调时，应该执行一次与应用服务器的完全同步");
    }

    @Override
    public void onNewToken(String token) {
        HeLog.d(TAG + "  Refreshed token: " + token);
        // Every refreshed token overwrites the stored one, so the stored value is always the
        // latest token Firebase reported.
        sendRegistrationToServer(token);
    }

    private void scheduleJob() {
        OneTimeWorkRequest work = new OneTimeWorkRequest.Builder(MyWorker.class).build();
        WorkManager.getInstance().beginWith(work).enqueue();
    }

    private void handleNow() {
        HeLog.d(TAG + "Short lived task is done.");
    }

    private void sendRegistrationToServer(String token) {
        // Stores the token locally under the key notification_token; this method makes no network
        // call.
        HeSharedPreferences.put(this, "notification_token", token);
    }

    private void sendNotification(RemoteMessage remoteMessage) {
        String messageBody = remoteMessage.getNotification().getBody();
        String title = remoteMessage.getNotification().getTitle();
        String messageId = remoteMessage.getMessageId();
        Map<String, String> data = remoteMessage.getData();


        Intent intent = new Intent();

        // An empty or missing gsp_main_class setting falls back to the package's launch intent.
        String gspMainClass = PropertiesUtils.getInstance()
                .getBasicConfigValueFromAssets(this, "gsp_main_class");
        if (!TextUtils.isEmpty(gspMainClass)) {
            intent.setClassName(this, gspMainClass);
        }else {
            intent = getPackageManager().getLaunchIntentForPackage(
                    this.getApplicationInfo().packageName);
        }

        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        Bundle bundle = new Bundle();
        bundle.putString("messageId", messageId);
        bundle.putString("title", title);
        bundle.putString("content", messageBody);
        // Data entries are written after messageId, title and content, so a data key with the same
        // name wins. For example, data {title: "B"} on a notification titled "A" leaves the extra
        // title as "B".
        if (data != null && data.size() != 0) {
            for (Map.Entry<String, String> entry : data.entrySet()) {
                bundle.putString(entry.getKey(), entry.getValue());
                HeLog.d(TAG + " sendNotification Key = " + entry.getKey() + ", Value = " + entry.getValue());
            }
        }
        intent.putExtras(bundle);
        // A random request code makes each PendingIntent distinct, so FLAG_UPDATE_CURRENT does not
        // overwrite the extras held by an earlier notification's intent.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, UUID.randomUUID().hashCode(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // The builder and the channel created below must use the same id; on API 26 and above a
        // notification whose channel does not exist is not shown.
        String channelId = "53";
        int smallIcon_id = RR.drawable(this, "hesdk_notification_icon");
        // A resource id of 0 means the named drawable was not found, so the application icon is
        // used instead.
        if (smallIcon_id == 0) {
            smallIcon_id = this.getApplicationInfo().icon;
        }
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, channelId)
                        .setSmallIcon(smallIcon_id)
                        .setContentTitle(title)
                        .setContentText(messageBody)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating the channel on every call does no harm, because an existing channel with
            // the same id is kept rather than duplicated.
            NotificationChannel channel = new NotificationChannel(channelId,
                    "GooglePlay",
                    NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }

        // Every notification uses id 0, so a new push replaces the one already shown instead of
        // stacking.
        notificationManager.notify(0, notificationBuilder.build());
    }
}
