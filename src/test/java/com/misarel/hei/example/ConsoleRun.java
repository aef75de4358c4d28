package com.misarel.hei.example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;

import com.misarel.hei.unity.SdkUnityClient;
import com.misarel.hei.unreal.SdkUEClient;
import com.misarel.hei.unreal.ShadowSdkUEClient;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;

/**
 * The engine's side under Robolectric: the app starts with the project's manifest (so
 * HeSDKApplication runs), the game's activity opens, the backend stand-in starts, the bridge is
 * built; then each line of standard input is a bridge method and its arguments, called as the
 * engine's script side calls it. Every event the SDK sends back is printed by the engine's
 * stand-in (UnityPlayer, or the shadow of SdkUEClient's native onSDKResult).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSdkUEClient.class)
public class ConsoleRun {
    @Test
    public void run() throws Exception {
        boolean unreal = "unreal".equals(System.getProperty("example.mode"));
        BackendServer.start();
        // granted at install on a device, as every normal permission is
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        Class<?> bridge = unreal ? SdkUEClient.class : SdkUnityClient.class;
        if (unreal) {
            SdkUEClient.init(activity, "");
        } else {
            new SdkUnityClient(activity);
        }
        pump();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            List<String> words = split(line.trim());
            if (words.isEmpty() || words.get(0).startsWith("#")) {
                continue;
            }
            Method method = find(bridge, words.get(0), words.size() - 1);
            if (method == null) {
                System.out.println("unknown method: " + line.trim());
                continue;
            }
            Object[] args = new Object[method.getParameterCount()];
            for (int i = 0; i < args.length; i++) {
                args[i] = convert(method.getParameterTypes()[i], words.get(i + 1));
            }
            try {
                Object result = method.invoke(null, args);
                if (method.getReturnType() != void.class) {
                    System.out.println(words.get(0) + " -> " + result);
                }
            } catch (InvocationTargetException e) {
                System.out.println(words.get(0) + " threw " + e.getCause());
            }
            pump();
        }
        BackendServer.stop();
    }

    /** Lets the main looper run until no event has come for a second (at most 15 s). */
    private static void pump() throws InterruptedException {
        long quietSince = System.currentTimeMillis();
        long end = quietSince + 15000;
        int seen = events();
        while (System.currentTimeMillis() < end && System.currentTimeMillis() - quietSince < 1000) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (events() != seen) {
                seen = events();
                quietSince = System.currentTimeMillis();
            }
        }
    }

    private static int events() {
        return UnityPlayer.messages.size() + ShadowSdkUEClient.events.size();
    }

    private static Method find(Class<?> bridge, String name, int count) {
        for (Method m : bridge.getMethods()) {
            if (Modifier.isStatic(m.getModifiers()) && m.getName().equals(name) && m.getParameterCount() == count) {
                return m;
            }
        }
        return null;
    }

    private static Object convert(Class<?> type, String word) {
        if (type == int.class) return Integer.parseInt(word);
        if (type == long.class) return Long.parseLong(word);
        if (type == boolean.class) return Boolean.parseBoolean(word);
        if (type == String[].class) return word.isEmpty() ? new String[0] : word.split(",");
        return word;
    }

    /** Words split at spaces; "quoted words" and {JSON} or [JSON] stay whole. */
    private static List<String> split(String line) {
        List<String> words = new ArrayList<>();
        int i = 0;
        while (i < line.length()) {
            char c = line.charAt(i);
            if (c == ' ') {
                i++;
                continue;
            }
            int start = i;
            if (c == '"') {
                int close = line.indexOf('"', i + 1);
                close = close < 0 ? line.length() : close;
                words.add(line.substring(i + 1, close));
                i = close + 1;
                continue;
            }
            int depth = 0;
            boolean inString = false;
            for (; i < line.length(); i++) {
                char d = line.charAt(i);
                if (inString) {
                    if (d == '\\') i++;
                    else if (d == '"') inString = false;
                } else if (d == '"' && depth > 0) {
                    inString = true;
                } else if (d == '{' || d == '[') {
                    depth++;
                } else if (d == '}' || d == ']') {
                    depth--;
                } else if (d == ' ' && depth == 0) {
                    break;
                }
            }
            words.add(line.substring(start, i));
        }
        return words;
    }
}
