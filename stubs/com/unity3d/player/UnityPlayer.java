package com.unity3d.player;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Unity engine's UnityPlayer (the engine is not rebuilt): UnitySendMessage prints
 * each message on one line and keeps it, so the example program and the tests can read what the
 * SDK sent to the game.
 */
public class UnityPlayer {
    public static final List<String> messages = new ArrayList<>();

    public static synchronized void UnitySendMessage(String gameObject, String method, String message) {
        // Keeps the message alone; object and method are printed.
        messages.add(message);
        System.out.println(gameObject + "." + method + " " + message);
    }
}
