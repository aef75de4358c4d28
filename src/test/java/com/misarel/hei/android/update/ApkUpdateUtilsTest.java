/*
 * Runs an APK update through SdkClient against a local download server: it pauses the download
 * partway, resumes it, installs the file and deletes it. DownloadTestSupport serves a seeded
 * random 400000-byte body. The test waits on recorded game events through sent and opens the gate
 * latch only after the pause has been reported. tearDown stops the server after each test.
 */
package com.misarel.hei.android.update;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.misarel.hei.android.network.DownloadTestSupport;
import com.misarel.hei.android.open.AccountRecorder;
import com.misarel.hei.common.SdkCallback;
import com.misarel.hei.common.SdkClient;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class ApkUpdateUtilsTest {
    private DownloadTestSupport files;

    @After
    public void tearDown() {
        files.server.stop(0);
    }

    /** Whether the game got event with this state (and, for progress, this total). */
    private static boolean sent(AccountRecorder game, String event, int state, Integer total) {
        // The total is compared as a Long: an Integer never equals a Long, so the cast is what
        // lets 400000 match a recorded 400000L.
        return game.calls.stream().anyMatch(c -> c[0].equals(event) && c[1].equals(state)
                && (total == null || c[3].equals((long) total)));
    }

    @Test
    public void updateDownloadPausesResumesAndInstalls() throws Exception {
        byte[] apk = new byte[400000];
        // Seeded, so the body is the same bytes in every run and the byte-for-byte compare at the
        // end is repeatable.
        new Random(5).nextBytes(apk);
        files = new DownloadTestSupport(apk);
        files.gate = new CountDownLatch(1);
        DownloadTestSupport.setUpDownloader();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // the game's events: the SDK's results as SdkClient hands them to the bridge
        AccountRecorder game = new AccountRecorder();
        new SdkClient(activity, game.as(SdkCallback.class));
        ApkUpdateUtils update = ApkUpdateUtils.getInstance();
        String url = files.url("game-2.apk");

        SdkClient.gameUpdate(true, url, true);
        DownloadTestSupport.await(() -> sent(game, "onDownloadResult", 4, apk.length));
        // While the download is still running, the url does not count as downloaded.
        assertFalse(update.isDownLoad(activity, url));
        SdkClient.pauseDownload();
        DownloadTestSupport.await(() -> sent(game, "onDownloadResult", 2, apk.length));
        // The gate is opened only after state 2 with the full length has been recorded.
        files.gate.countDown();
        Thread.sleep(500); // the paused download's thread sees the pause and stops

        update.rusmeDownload();
        DownloadTestSupport.await(() -> sent(game, "onDownloadFinish", 1, null));
        assertTrue(update.isDownLoad(activity, url));

        // With false, installApk returns false and starts nothing; with true it starts the
        // installer, whose content URI ends in the file's name inside the external cache
        // directory.
        assertFalse("not a newer version of the game", update.installApk(activity, false, ""));
        assertTrue(update.installApk(activity, true, ""));
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content", install.getData().getScheme());
        File file = new File(activity.getExternalCacheDir(), install.getData().getLastPathSegment());
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));

        // cleanDownLoad deletes that file, and isDownLoad then reports the url as not downloaded.
        update.cleanDownLoad(activity);
        assertFalse(file.exists());
        assertFalse(update.isDownLoad(activity, url));
    }
}
