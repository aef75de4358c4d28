package com.misarel.hei.android.update;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.misarel.hei.android.callback.HeSDKDownloadListener;
import com.misarel.hei.android.network.DownloadTestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class ApkUpdateUtilsTest {
    private DownloadTestSupport files;

    @After
    public void tearDown() {
        files.server.stop(0);
    }

    @Test
    public void updateDownloadPausesResumesAndInstalls() throws Exception {
        byte[] apk = new byte[400000];
        new Random(5).nextBytes(apk);
        files = new DownloadTestSupport(apk);
        files.gate = new CountDownLatch(1);
        DownloadTestSupport.setUpDownloader();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> events = new ArrayList<>();
        ApkUpdateUtils update = ApkUpdateUtils.getInstance();
        String url = files.url("game-2.apk");

        update.gameUpdate(activity, true, url, true, new HeSDKDownloadListener() {
            public void onDownloadFailed(String u, String path, String msg) { events.add("failed " + msg); }
            public void onDownloadSuccess(String path) { events.add("success " + path); }
            public void onDownloadPause(long offset, long total, String path) { events.add("pause " + total); }
            public void onDownloading(long offset, long total, String path) {
                if (!events.contains("progress")) events.add("progress");
            }
        });
        DownloadTestSupport.await(() -> events.contains("progress"));
        assertFalse(update.isDownLoad(activity, url));
        update.pauseDownload();
        DownloadTestSupport.await(() -> events.contains("pause " + apk.length));
        files.gate.countDown();
        Thread.sleep(500); // the paused download's thread sees the pause and stops

        update.rusmeDownload();
        DownloadTestSupport.await(() -> events.size() == 3);
        File file = new File(events.get(2).substring("success ".length()));
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
        assertTrue(update.isDownLoad(activity, url));

        assertFalse("not a newer version of the game", update.installApk(activity, false, ""));
        assertTrue(update.installApk(activity, true, ""));
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content", install.getData().getScheme());

        update.cleanDownLoad(activity);
        assertFalse(file.exists());
        assertFalse(update.isDownLoad(activity, url));
    }
}
