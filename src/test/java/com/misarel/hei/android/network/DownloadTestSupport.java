/*
 * Support for the download tests. It provides an HTTP server on a free local port that serves one
 * byte array and honours Range requests, plus an optional gate that stalls a full download
 * halfway. setUpDownloader sets FileDownloader up on a shadowed disk with free space. await pumps
 * the main looper and starts FileDownloader's service whenever the app asks for it. Tests build
 * the server, call setUpDownloader, start their downloads, and then await a condition.
 */
package com.misarel.hei.android.network;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.services.FileDownloadService;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Serves files from 127.0.0.1 (with ranges, so a paused download resumes), starts FileDownloader's
 * service as Android would, and lets the main looper run while a download goes on.
 */
public class DownloadTestSupport {
    /**
     * Public so a test can stop the server with stop(0) when it is finished.
     */
    public final HttpServer server;
    /** While open, a download from offset 0 stops halfway until this is counted down. */
    public CountDownLatch gate = new CountDownLatch(0);

    public DownloadTestSupport(byte[] body) throws IOException {
        // Port 0 lets the system choose a free port; url reads it back from the server's address.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            String range = ex.getRequestHeaders().getFirst("Range");
            int from = 0;
            int to = body.length - 1;
            if (range != null) {
                // Parses "bytes=from-to" or "bytes=from-"; the -1 limit keeps the empty end, so
                // "bytes=100-" gives ["100", ""] and to stays at body.length - 1.
                String[] r = range.substring("bytes=".length()).split("-", -1);
                from = Integer.parseInt(r[0]);
                if (!r[1].isEmpty()) {
                    to = Integer.parseInt(r[1]);
                }
                ex.getResponseHeaders().add("Content-Range", "bytes " + from + "-" + to + "/" + body.length);
            }
            // The declared length is the inclusive range size; for example, from 100 to 49999
            // gives 49900.
            ex.sendResponseHeaders(range == null ? 200 : 206, to - from + 1);
            try (OutputStream out = ex.getResponseBody()) {
                // Only a request from offset 0 stalls. With 50000 bytes, to is 49999 and from
                // becomes 24999, so 24999 bytes go out first and 25001 follow, which adds up to
                // the declared length.
                if (from == 0 && to > 0 && gate.getCount() > 0) {
                    from = to / 2;
                    out.write(body, 0, from);
                    out.flush();
                    // Waits at most 15 seconds; if the gate is still open then, the rest is sent
                    // anyway.
                    gate.await(15, TimeUnit.SECONDS);
                }
                out.write(body, from, to - from + 1);
            } catch (IOException | InterruptedException ignored) {
                // the client went away (a paused download)
            }
        });
        server.start();
    }

    public String url(String name) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/" + name;
    }

    /** FileDownloader's setup (HeSDKCoreHelper.onUserAgreed does it in the program), on a disk with room. */
    public static void setUpDownloader() {
        Application app = RuntimeEnvironment.getApplication();
        // Marks the external cache directory as holding 1000 blocks, all free, so the downloader's
        // free-space check passes.
        ShadowStatFs.registerStats(app.getExternalCacheDir(), 1000, 1000, 1000);
        FileDownloader.setupOnApplicationOnCreate(app).commit();
    }

    /** Lets the main looper run until done, starting the download service when FileDownloader asks Android for it. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            // Fails the test after 15 seconds.
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Robolectric does not run a started service by itself, so each requested intent is
            // built into the shared main-process service and started here.
            Intent service = shadowOf(app).getNextStartedService();
            if (service != null) {
                Robolectric.buildService(FileDownloadService.SharedMainProcessService.class, service).create().startCommand(0, 1);
            }
            // Moves the looper clock 100 ms ahead and runs what is due; the short real sleep gives
            // the download threads time to work.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }
}
