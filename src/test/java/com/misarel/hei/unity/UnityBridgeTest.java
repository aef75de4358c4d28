/*
 * Tests the Unity bridge against the local backend: a guest login, a payment refused for a guest,
 * a DC event, a phone bind and a login by code. Each step is checked through the JSON message the
 * bridge sends to UnityPlayer.messages. event() is the shared poller. It advances the main looper
 * so posted callbacks run, then scans the recorded messages. The Unreal bridge's test reuses it
 * with its own list.
 */
package com.misarel.hei.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.misarel.hei.example.GameActivity;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;

import backend.BackendServer;
import backend.DcRoutes;
import backend.UserCenterRoutes;

/**
 * The engine's side as the example program joins it: the app (HeSDKApplication) starts, the
 * game's activity forwards its lifecycle, the bridge is built and its static methods are called.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityBridgeTest {

    /** The first event named name (also used by the Unreal bridge's test) that the engine got within 20 s. */
    public static JSONObject event(List<String> sent, String name) throws Exception {
        // 1000 rounds, each of 20 ms of looper time and a 20 ms real sleep, give the 20 s limit.
        // Every round scans from the start, so the earliest message with that name is returned; a
        // test expecting the same event twice would get the first one both times.
        for (int i = 0; i < 1000; i++) {
            // Runs main-thread work that background calls have posted, which is how results reach
            // the engine's list.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            // The list is read under its own lock; this only keeps out writers that lock the same
            // list.
            synchronized (sent) {
                for (String message : sent) {
                    JSONObject json = new JSONObject(message);
                    if (name.equals(json.optString("EventName"))) {
                        return json;
                    }
                }
            }
            // idleFor only moves the looper's clock, so a real sleep is needed for HTTP threads to
            // make progress.
            Thread.sleep(20);
        }
        throw new AssertionError("no " + name + " in " + sent);
    }

    @Test
    public void unityLoginPayAndDataCollection() throws Exception {
        BackendServer.start();
        // setup() takes the activity through create, start and resume, so the lifecycle forwarding
        // has run before the bridge is built.
        GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        new SdkUnityClient(activity);

        SdkUnityClient.login("guest");
        JSONObject login = event(UnityPlayer.messages, "OnLogin");
        assertEquals(1, login.getInt("States"));
        assertEquals("guest", login.getString("ChannelName"));

        // a guest is not logged in at the user center: the order is refused before it is made
        SdkUnityClient.callPay("{\"goodsId\":\"1001\",\"price\":\"0.99\",\"currency\":\"USD\"}");
        JSONObject pay = event(UnityPlayer.messages, "OnPayResult");
        assertEquals(0, pay.getInt("States"));
        // 30001 is the error code the bridge reports when a guest tries to pay.
        assertEquals(30001, pay.getInt("ErrorCode"));

        SdkUnityClient.dc("bridge_test", "{\"stage\":\"3\"}");
        // DC events go to the backend, not the engine, so DcRoutes.events is polled directly for
        // up to about 20 s.
        for (int i = 0; i < 1000 && DcRoutes.events.stream().noneMatch(e -> "bridge_test".equals(e.optString("event_id"))); i++) {
            Thread.sleep(20);
        }
        assertTrue(DcRoutes.events.stream().anyMatch(e -> "bridge_test".equals(e.optString("event_id"))
                && "3".equals(e.optString("stage"))));

        // a phone bound by code answers as a mobile bind (here refused: no code was sent)
        SdkUnityClient.bindSmsByCid("000000", "1-5551234");
        // Even refused, the bind answers with ChannelName mobile.
        assertEquals("mobile", event(UnityPlayer.messages, "OnBindAccount").getString("ChannelName"));

        // a login by code: the event holds the user as JSON
        SdkUnityClient.getCodeByUser("5551234", "login", "1", "api");
        // Waiting for this event first ensures a code was recorded for the number before
        // codeSentTo reads it.
        event(UnityPlayer.messages, "OnGetVerifyCodeResult");
        SdkUnityClient.verifyCodeByUser("5551234", UserCenterRoutes.codeSentTo("1-5551234"), "login", "1", "api");
        JSONObject user = new JSONObject(event(UnityPlayer.messages, "OnVerifyCodeResult").getString("UserInfo"));
        // The user's channelUid joins the area code 1 and the number as 1-5551234.
        assertEquals("1-5551234", user.getString("channelUid"));
    }
}
