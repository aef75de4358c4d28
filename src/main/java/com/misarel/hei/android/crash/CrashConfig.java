/*
 * Builds the report directory path from the context that CrashUpload holds; callers must handle
 * the empty answer given before init.
 */
package com.misarel.hei.android.crash;

import android.content.Context;

import java.io.File;

/**
 * Where crash and log reports are kept until they are uploaded.
 */
public class CrashConfig {

    /**
     * "crash" under the app's files directory; empty until CrashUpload.init has a context.
     */
    public static String getReportPath() {
        Context context = CrashUpload.getInstance().getContext();
        if (context == null) {
            return "";
        }
        // The path has no trailing separator, and the directory is not created here.
        return context.getFilesDir().getAbsolutePath() + File.separator + "crash";
    }
}
