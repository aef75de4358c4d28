/*
 * Builds dynamic proxies for listener interfaces. Each proxy logs every call as an array made of
 * the method name followed by its arguments. Tests then take those calls one at a time, running
 * the main looper between checks until a matching call has arrived.
 */
package com.misarel.hei.android.open;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;



import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Records every call on the account listeners, or on the game's SdkCallback (name and arguments),
 * and runs the main looper until the stand-in's answers arrive.
 */
public class AccountRecorder {

    /**
     * Each entry is {methodName, arg1, ...}, and entries stay until take removes them.
     */
    public final List<Object[]> calls = new ArrayList<>();

    @SuppressWarnings("unchecked")
    public <T> T as(Class<T> type) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class[]{type}, (proxy, method, args) -> {
            // Object methods such as toString, equals and hashCode are answered by the recorder
            // itself and are not logged.
            if (method.getDeclaringClass() == Object.class) {
                return method.invoke(this, args);
            }
            // A call with no arguments has null args and is stored as a one-element array.
            Object[] call = new Object[(args == null ? 0 : args.length) + 1];
            call[0] = method.getName();
            if (args != null) {
                System.arraycopy(args, 0, call, 1, args.length);
            }
            calls.add(call);
            // Every recorded call returns null.
            return null;
        });
    }

    /** The first call of this method not yet taken, waiting for it; its arguments from index 1. */
    public Object[] take(String method) {
        // A one-element holder, so the lambda can pass the match back out.
        Object[][] found = new Object[1][];
        idleUntil(() -> {
            for (Object[] call : calls) {
                if (call[0].equals(method)) {
                    found[0] = call;
                    return true;
                }
            }
            return false;
        });
        // ArrayList.remove compares arrays by identity, so exactly this call is dropped and a
        // later take of the same method gets the next one.
        calls.remove(found[0]);
        return found[0];
    }

    /**
     * Runs every pending main-looper task before each check, polls every 20 ms and fails after 15
     * seconds.
     */
    public static void idleUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt is turned into an unchecked exception, so callers declare nothing.
                throw new IllegalStateException(e);
            }
        }
    }
}
