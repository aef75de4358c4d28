/*
 * Drives the SDK from standard input the way a game engine's script side would. run builds the
 * Android side under Robolectric, then reads input lines on a separate thread and turns each line
 * into a reflective call on a public static method of the chosen bridge class. Between lines, step
 * starts any services the app asked for and advances the main looper by the real time that has
 * passed. After each call, pump repeats step until the count of printed events stops changing. The
 * static clock is shared by every step, so the looper never runs ahead of real time.
 */
package com.misarel.hei.example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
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
import org.robolectric.shadows.ShadowStatFs;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The engine's side under Robolectric: the app starts with the project's manifest (so
 * HeSDKApplication runs; Example has started the backend stand-in before), its content providers
 * are created, the game's activity opens, the bridge is built; then each line of standard input is
 * a bridge method and its arguments, called as the engine's script side calls it. Every event the
 * SDK sends back is printed by the engine's stand-in (UnityPlayer, or the shadow of SdkUEClient's
 * native onSDKResult). Android's part goes on as on a device: the main looper runs in real time
 * while the program waits for a line, each service the app starts is started, and the disk has
 * room.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSdkUEClient.class)
public class ConsoleRun {
    /** Real time up to which the main looper has run. */
    private static long clock = System.currentTimeMillis();

    @Test
    public void run() throws Exception {
        // Any other value of the property, or no value at all, selects the Unity bridge; Example
        // sets the property from its first argument.
        boolean unreal = "unreal".equals(System.getProperty("example.mode"));
        // granted at install on a device, as every normal permission is
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        // free space on every path (Robolectric's StatFs reports none until told): 4 GB of 4 kB blocks
        ShadowStatFs.registerStats("/", 1 << 20, 1 << 20, 1 << 20);
        // Providers are created before the activity, so that ProcessLifecycleOwner, which they
        // start, is already watching when the activity below starts.
        createProviders();
        // setup() takes the activity through create, start and resume, so GameActivity has already
        // forwarded those callbacks to the SDK before the bridge is built.
        GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        // Only public static methods of this class can be called from input, and find picks them
        // by name and argument count.
        Class<?> bridge = unreal ? SdkUEClient.class : SdkUnityClient.class;
        if (unreal) {
            SdkUEClient.init(activity, "");
        } else {
            new SdkUnityClient(activity);
        }
        // Lets start-up work posted by the SDK run, and its first events print, before any input
        // is read.
        pump();
        // standard input is read on its own thread, so the main looper runs while a line is awaited
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        // Set only after the stream has ended, which is after every line has already been queued.
        AtomicBoolean ended = new AtomicBoolean();
        Thread reader = new Thread(() -> {
            try {
                new BufferedReader(new InputStreamReader(System.in)).lines().forEach(lines::add);
            } finally {
                ended.set(true);
            }
        }, "stdin");
        // As a daemon thread, the reader does not keep the JVM alive if it is still blocked on
        // input when the loop ends.
        reader.setDaemon(true);
        reader.start();
        while (true) {
            // The 20 ms timeout sets how often the looper is advanced while no line has arrived.
            String line = lines.poll(20, TimeUnit.MILLISECONDS);
            if (line == null) {
                // Both checks are needed because the reader may queue lines just before it ends;
                // the loop stops only when input is closed and no line is left to run.
                if (ended.get() && lines.isEmpty()) {
                    break;
                }
                step();
                continue;
            }
            // Example: the line setUser 42 "two words" {"a":[1, 2]} splits into four words:
            // setUser, 42, two words, and the whole JSON object.
            List<String> words = split(line.trim());
            // Blank lines, and lines whose first word starts with #, are skipped as comments.
            if (words.isEmpty() || words.get(0).startsWith("#")) {
                continue;
            }
            // The argument count is the number of words after the method name; if several
            // overloads share a name and count, the one getMethods lists first is used.
            Method method = find(bridge, words.get(0), words.size() - 1);
            if (method == null) {
                System.out.println("unknown method: " + line.trim());
                continue;
            }
            Object[] args = new Object[method.getParameterCount()];
            for (int i = 0; i < args.length; i++) {
                // Each word is converted to the declared parameter type, so a non-numeric word for
                // an int parameter throws NumberFormatException out of run.
                args[i] = convert(method.getParameterTypes()[i], words.get(i + 1));
            }
            try {
                // A null receiver works here because find returns static methods only.
                Object result = method.invoke(null, args);
                if (method.getReturnType() != void.class) {
                    System.out.println(words.get(0) + " -> " + result);
                }
            } catch (InvocationTargetException e) {
                // An exception thrown by the bridge method is printed as its cause, not the
                // reflective wrapper, and the loop continues.
                System.out.println(words.get(0) + " threw " + e.getCause());
            }
            // Pumping after every call lets the events that call triggers print before the next
            // line is taken.
            pump();
        }
    }

    /**
     * Creates each content provider that the manifest declares, as Android does when the app's
     * process starts and Robolectric does not: androidx.startup's provider starts WorkManager and
     * ProcessLifecycleOwner, which tells the SDK when the app enters and leaves the foreground.
     */
    public static void createProviders() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        for (ProviderInfo provider : app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PROVIDERS | PackageManager.GET_META_DATA).providers) {
            // create(provider) attaches the manifest's ProviderInfo, so each provider gets the
            // authority and meta-data it would have on a device.
            Robolectric.buildContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class)).create(provider);
        }
    }

    /**
     * Starts each service the app asked Android for, then runs the main looper for the real time
     * gone by since the last step.
     */
    private static void step() throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        // getNextStartedService removes each intent as it returns it, so every request is handled
        // once and the loop ends when the queue is empty.
        for (Intent service; (service = shadowOf(app).getNextStartedService()) != null; ) {
            ComponentName name = service.getComponent();
            // another app's service (Play services) is not this device's to start
            if (name != null && name.getPackageName().equals(app.getPackageName())) {
                // A class that is not a Service makes asSubclass throw ClassCastException.
                Class<? extends Service> type = Class.forName(name.getClassName()).asSubclass(Service.class);
                // A new instance is built and created for each request, then given a single start
                // with flags 0 and start id 1.
                Robolectric.buildService(type, service).create().startCommand(0, 1);
            }
        }
        long now = System.currentTimeMillis();
        // Example: if 20 ms of real time have passed since the last step, the looper's clock moves
        // 20 ms and runs every message due in that span, delayed ones included.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - clock));
        clock = now;
    }

    /** Lets the app run until no event has come for a second (at most 15 s). */
    private static void pump() throws InterruptedException, ClassNotFoundException {
        // Example: with events at 0.3 s and 0.9 s, the quiet timer restarts each time and the loop
        // ends at about 1.9 s; events that never pause for a full second are cut off at 15 s.
        long quietSince = System.currentTimeMillis();
        long end = quietSince + 15000;
        int seen = events();
        while (System.currentTimeMillis() < end && System.currentTimeMillis() - quietSince < 1000) {
            Thread.sleep(20);
            step();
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

    /**
     * Words for int, long and boolean parameters are parsed, String[] takes a comma list and
     * anything else is passed as the word itself; for example "a,b" gives {"a","b"}, an empty word
     * gives an empty array, and any boolean word other than true gives false.
     */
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
            // A word that starts with a quote runs to the next quote, and both quotes are dropped;
            // with no closing quote the word runs to the end of the line, and backslashes are not
            // treated as escapes here.
            if (c == '"') {
                int close = line.indexOf('"', i + 1);
                close = close < 0 ? line.length() : close;
                words.add(line.substring(i + 1, close));
                i = close + 1;
                continue;
            }
            // Any other word ends at the first space outside brackets. depth counts open braces
            // and brackets, and a quote starts a string only inside them; within that string a
            // backslash skips the next character, so escaped quotes and brackets in JSON strings
            // neither end nor nest anything. Example: {"k":"a b"} x gives {"k":"a b"} and x.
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
