/*
 * Downloads two files from the local server in one batch: one whose expected MD5 matches the
 * served bytes and one with a wrong hash. The good file must be reported as a success and written
 * byte for byte. The bad file must be reported with code 101 and removed. The SDK builder is
 * created with the activity before the download starts.
 */
package com.misarel.hei.android.network;

import static org.junit.Assert.*;

import android.app.Activity;

import com.misarel.hei.android.HeSDKBuilder;
import com.misarel.hei.android.callback.HeSDKDownloadListener;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class FileDownloadTest {

    @Test
    public void downloadsAreKeptOnlyWhenTheirMd5Matches() throws Exception {
        byte[] body = new byte[50000];
        // The fixed seed gives the same body on every run.
        new Random(3).nextBytes(body);
        // Lowercase hex padded to 32 characters; signum 1 makes BigInteger read the digest as
        // unsigned, so leading zero bytes are not lost.
        String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(body)));
        DownloadTestSupport files = new DownloadTestSupport(body);
        DownloadTestSupport.setUpDownloader();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        HeSDKBuilder.getInstance().create(activity.getApplication());
        HeSDKBuilder.getInstance().setActivity(activity);
        File good = new File(activity.getFilesDir(), "res/good.pak");
        File bad = new File(activity.getFilesDir(), "res/bad.pak");
        // The good item gives its MD5 in upper case, so the match must ignore case; the bad item
        // carries no Size.
        JSONArray items = new JSONArray()
                .put(new JSONObject().put("Tag", "good").put("Url", files.url("good.pak")).put("Path", good.getPath())
                        .put("InterceptMD5", md5.toUpperCase()).put("Size", body.length))
                .put(new JSONObject().put("Tag", "bad").put("Url", files.url("bad.pak")).put("Path", bad.getPath())
                        .put("InterceptMD5", "0123456789abcdef0123456789abcdef"));
        // Results are keyed by tag, so the two reports can arrive in any order.
        Map<String, String> results = new HashMap<>();

        FileDownload.getInstance().down(items.toString(), false, false, 2, 100, new HeSDKDownloadListener() {
            public void onDownloadFailed(String tag, String code, String msg) { results.put(tag, code + " " + msg); }
            public void onDownloadSuccess(String tag) { results.put(tag, "success"); }
            // Pause and progress reports are ignored; only the final outcome of each file is
            // checked.
            public void onDownloadPause(long offset, long total, String tag) { }
            public void onDownloading(long offset, long total, String tag) { }
        });
        DownloadTestSupport.await(() -> results.size() == 2);
        files.server.stop(0);

        assertEquals("success", results.get("good"));
        assertArrayEquals(body, Files.readAllBytes(good.toPath()));
        assertEquals("101 MD5 verification failed", results.get("bad"));
        // A file that fails verification is not left on disk.
        assertFalse(bad.exists());
    }
}
