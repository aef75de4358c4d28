/*
 * Robolectric tests of the push path, run through MyFirebaseMessagingService and HeSDKPushHelper.
 * A data-only message must add one MyWorker job and show no notification. A notification message
 * must be shown with a tap intent that opens the game's launcher activity, and that intent, passed
 * back to HeSDKPushHelper, must reach the notify listener as JSON. Push analytics events recorded
 * before DC is marked initialised must all reach the local backend once it is. setUp prepares the
 * launcher activity and WorkManager before the service is created.
 */
package com.misarel.hei.push;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.startup.InitializationProvider;
import androidx.work.WorkManager;

import com.google.firebase.messaging.RemoteMessage;
import com.misarel.hei.android.HeSDKBuilder;
import com.misarel.hei.android.constants.DcStep;
import com.misarel.hei.android.helper.HeSDKPushHelper;
import com.misarel.hei.net.NetCall;

import org.json.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;
import backend.DcRoutes;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private MyFirebaseMessagingService service;
    private NotificationManager notifications;

    @Before
    public void setUp() {
        // the game's launcher activity
        ComponentName game = new ComponentName(app, "com.example.GameActivity");
        // The tap test expects the notification's intent to target this activity, and the package
        // manager only knows it because it is added here with a MAIN/LAUNCHER filter.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(game);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(game, launcher);
        // Android starts the manifest's providers with the app: androidx.startup sets up WorkManager
        Robolectric.setupContentProvider(InitializationProvider.class, app.getPackageName() + ".androidx-startup");
        service = Robolectric.setupService(MyFirebaseMessagingService.class);
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void dataMessageSchedulesTheWorker() throws Exception {
        WorkManager workManager = WorkManager.getInstance(app);
        // The count is taken first, so the check below asks for exactly one new MyWorker job
        // whatever was already tagged.
        int scheduled = workManager.getWorkInfosByTag(MyWorker.class.getName()).get().size();
        // Built with data only and no gcm.n.* keys, so it is a data message.
        service.onMessageReceived(new RemoteMessage.Builder("1000@fcm.googleapis.com").addData("sdk_server_push_id", "7").build());

        assertEquals(scheduled + 1, workManager.getWorkInfosByTag(MyWorker.class.getName()).get().size());
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
    }

    @Test
    public void tappedNotificationReachesTheNotifyListener() throws Exception {
        Bundle message = new Bundle();
        // The keys follow FCM's raw bundle layout: gcm.n.e set to 1 marks a notification message,
        // gcm.n.title and gcm.n.body hold its text and google.message_id its id. The id m-1 and
        // the push id 8 are expected back in the listener's JSON below.
        message.putString("gcm.n.e", "1");
        message.putString("gcm.n.title", "Gift");
        message.putString("gcm.n.body", "A gift is waiting");
        message.putString("google.message_id", "m-1");
        message.putString("sdk_server_push_id", "8");
        service.onMessageReceived(new RemoteMessage(message));

        Notification shown = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Gift", shadowOf(shown).getContentTitle());
        assertEquals("A gift is waiting", shadowOf(shown).getContentText());
        // The intent the notification's PendingIntent wraps, which is what a tap delivers to the
        // activity.
        Intent tapped = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals("com.example.GameActivity", tapped.getComponent().getClassName());

        // tapped: the game's activity gets the intent in onNewIntent, which hands it to the push helper
        List<String> received = new ArrayList<>();
        HeSDKPushHelper.getInstance().setNotifyListener(received::add);
        // An intent without push data goes first; the size check of 1 below proves that only the
        // tapped notification's intent reached the listener.
        HeSDKPushHelper.getInstance().getNewIntentData(new Intent().putExtra("title", "not a push"));
        HeSDKPushHelper.getInstance().getNewIntentData(tapped);
        assertEquals(1, received.size());
        // The listener gets a JSON string: messageId comes from google.message_id and content from
        // the notification body.
        JSONObject json = new JSONObject(received.get(0));
        assertEquals("8", json.getString("sdk_server_push_id"));
        assertEquals("m-1", json.getString("messageId"));
        assertEquals("A gift is waiting", json.getString("content"));
    }

    @Test
    public void pushEventsKeptBeforeAnalyticsStartsAreAllSentOnceItHas() throws Exception {
        BackendServer.start();
        // Precondition: DC is not yet initialised, so the two events below are expected to be kept
        // rather than sent.
        assertFalse(HeSDKBuilder.getInstance().isInitDcSuccess());
        HeSDKPushHelper.getInstance().dcPushRequest(DcStep.REGISTER.getBefore(), "token-1", "", "googleplay", 0L);
        HeSDKPushHelper.getInstance().dcPush("user_click", new JSONObject().put("sdk_server_push_id", "9"));

        // The flag is set before dcCachedPush; both kept events are expected at the backend only
        // after these two calls.
        HeSDKBuilder.getInstance().setInitDcSuccess(true);
        HeSDKPushHelper.getInstance().dcCachedPush(app);
        // Only the click event is waited for; the register event, with its token as push_result
        // and googleplay as channel_name, is then expected to have arrived already.
        NetCall.waitFor(() -> DcRoutes.events.stream().anyMatch(e -> "9".equals(e.optString("sdk_server_push_id"))));
        assertTrue(DcRoutes.events.stream().anyMatch(e -> "register".equals(e.optString("push_step"))
                && "token-1".equals(e.optString("push_result")) && "googleplay".equals(e.optString("channel_name"))));
    }
}
