package com.misarel.hei.unreal;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Unreal engine's native library (the engine is not rebuilt): a Robolectric
 * shadow of SdkUEClient whose onSDKResult, native in the bridge, prints each event on one line and
 * keeps it, so the example program and the tests can read what the SDK sent to the game.
 */
@Implements(SdkUEClient.class)
public class ShadowSdkUEClient {
    public static final List<String> events = new ArrayList<>();

    @Implementation
    public void onSDKResult(int code, String eventName, String data) {
        synchronized (events) {
            // Keeps only data; code and event name are only printed.
            events.add(data);
        }
        System.out.println("onSDKResult " + code + " " + eventName + " " + data);
    }
}
