/*
 * Starts the backend and the example activity and initialises the Unreal bridge with an empty
 * second argument. It then checks that refusing consent produces an OnAuthResult with States 0 and
 * the message "user reject". The result is read from the events ShadowSdkUEClient records, using
 * UnityBridgeTest.event's polling.
 */
package com.misarel.hei.unreal;

import static org.junit.Assert.assertEquals;

import com.misarel.hei.example.GameActivity;
import com.misarel.hei.unity.UnityBridgeTest;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import backend.BackendServer;

/**
 * The Unreal bridge: init builds the SDK's client, and events reach the engine's native
 * onSDKResult (its stand-in, ShadowSdkUEClient).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSdkUEClient.class)
public class UnrealBridgeTest {

    @Test
    public void unrealInitAndConsent() throws Exception {
        BackendServer.start();
        GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        SdkUEClient.init(activity, "");

        SdkUEClient.setConsent(false);
        JSONObject auth = UnityBridgeTest.event(ShadowSdkUEClient.events, "OnAuthResult");
        assertEquals(0, auth.getInt("States"));
        assertEquals("user reject", auth.getString("Message"));
    }
}
