/*
 * Fills the crash report directory with four files: an error log, a game crash, a Java crash
 * report and a placeholder. It then runs the upload once and checks what reached the local
 * backend. DcRoutes.uploads keeps each received request, and upload finds one by its path and the
 * file name in its params. Every file except the placeholder must be gone afterwards.
 */
package com.misarel.hei.android.crash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.misarel.hei.android.HeSDKBuilder;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;

import backend.BackendServer;
import backend.DcRoutes;

@RunWith(RobolectricTestRunner.class)
public class CrashUploadTest {

    /**
     * Returns the first recorded upload to the given path whose params name the given file, or
     * null when none matches.
     */
    private static JSONObject upload(String path, String file) {
        for (JSONObject upload : DcRoutes.uploads) {
            if (upload.optString("path").equals(path) && upload.optJSONObject("params").optString("file").equals(file)) {
                return upload;
            }
        }
        return null;
    }

    @Test
    public void savedLogsAndCrashesAreUploadedAndDeleted() throws Exception {
        BackendServer.start();
        Application app = RuntimeEnvironment.getApplication();
        HeSDKBuilder.getInstance().create(app);
        CrashUpload.getInstance().init(app);
        File dir = new File(CrashConfig.getReportPath());

        ErrorLogHelper.getInstance().saveErrorLog("level load failed", new IllegalStateException("no level"));
        ErrorLogHelper.getInstance().saveCrashMsg("game stack", "3");
        // xCrash's own names: a Java crash report and a spare placeholder
        dir.mkdirs();
        try (FileWriter w = new FileWriter(new File(dir, "tombstone_00001700000000123456_1.0__app.java.xcrash"))) {
            w.write("java stack");
        }
        File placeholder = new File(dir, "placeholder_1.clean.xcrash");
        // createNewFile returns false if the file already exists, so an existing file is accepted
        // too.
        assertTrue(placeholder.createNewFile() || placeholder.exists());
        // Names are listed before the upload because the uploaded files are deleted by it.
        String[] saved = dir.list();

        CrashUpload.getInstance().uploadCrashFile(CrashConfig.getReportPath());

        assertTrue(placeholder.exists());
        for (String name : saved) {
            // Placeholders must survive and every other file must be deleted; the file name serves
            // as the assertion message.
            assertTrue(name, name.startsWith("placeholder") || !new File(dir, name).exists());
            if (name.endsWith(".log")) {
                JSONObject log = upload("/logservice.php", name);
                assertTrue(log.optString("body").contains("level load failed"));
                assertEquals("android", log.getJSONObject("params").optString("os"));
            } else if (name.endsWith(".game.crash")) {
                // Takes the text after the last underscore and drops ".game.crash" plus three more
                // characters, so a name ending _1234567890123.game.crash leaves 1234567890.
                String seconds = name.substring(name.lastIndexOf('_') + 1, name.length() - ".game.crash".length() - 3);
                // The crash type "3" passed to saveCrashMsg appears in the uploaded name, and the
                // body is the saved stack text.
                assertEquals("game stack", upload("/crashreport.php", "ANDROID_3_" + seconds + ".crash").optString("body"));
            }
        }
        // The Java crash report is uploaded as ANDROID_JAVA_ followed by the digits from its
        // tombstone name.
        assertFalse(upload("/crashreport.php", "ANDROID_JAVA_00001700000000123456.crash") == null);
    }
}
