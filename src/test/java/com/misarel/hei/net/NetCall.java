/*
 * A test callback that records the SDK's result code and message, plus a helper that drives the
 * main looper until a condition holds. Tests pass a NetCall to an SDK method and then await it;
 * this works because callbacks posted to the main looper run only when the test thread idles it.
 */
package com.misarel.hei.net;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.misarel.hei.net.callback.HeSDKNetCallback;

/** Test helper: a net callback that the test thread (the main looper's) waits for. */
public class NetCall implements HeSDKNetCallback {
    public ResultCode code;
    public String msg;

    @Override
    public void onResult(ResultCode code, String msg) {
        // msg is stored before code, which is the field await polls.
        this.msg = msg;
        this.code = code;
    }

    public NetCall await() {
        waitFor(() -> code != null);
        return this;
    }

    /** Runs the main looper until done says so (at most 30 s). */
    public static void waitFor(java.util.function.BooleanSupplier done) {
        long end = System.currentTimeMillis() + 30_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // Fails with this message if time ran out while done was still false.
        assertNotNull("no answer in 30 s", done.getAsBoolean() ? Boolean.TRUE : null);
    }
}
