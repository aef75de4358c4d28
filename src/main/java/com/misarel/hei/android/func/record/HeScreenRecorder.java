/*
 * Holds the state of the single recording session and the caller's listener, and drives
 * HeScreenRecordService. screenRecording works as a toggle. With no active path, it resolves the
 * output file, asks for capture consent through ScanCodeConfig.ResultFragment, and on consent
 * starts the service with the code, data and path. With a path set, it stops the service instead.
 * The service reports back through onStarted, onStopped or onFailed; only onStarted sets
 * recordingPath, so a stop request is possible only after a reported start.
 */
package com.misarel.hei.android.func.record;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import com.misarel.hei.android.utils.HeLog;
import com.misarel.scancode.ScanCodeConfig;

import java.io.File;

/**
 * Screen recording: the first call asks the user to allow the capture and starts recording the
 * screen into fileName (under the app's Movies folder unless absolute); the next call stops it.
 * Each step ends in one listener call: (1, "start", path), (1, "stop", path) or (0, reason, "").
 */
public class HeScreenRecorder {

    private static final String TAG = "[HeScreenRecorder] ";
    private static final HeScreenRecorder instance = new HeScreenRecorder();

    public interface Listener {
        void onResult(int states, String message, String recordVideoResult);
    }

    private Listener listener;
    /**
     * Non-null only between onStarted and the following onStopped or onFailed. Its state decides
     * whether the next call starts or stops.
     */
    private String recordingPath;

    private HeScreenRecorder() {
    }

    public static HeScreenRecorder getInstance() {
        return instance;
    }

    public void screenRecording(final Activity activity, String fileName, Listener listener) {
        // Replaced on every call, so a stop request reports to the listener passed with it, not to
        // the one that started the recording.
        this.listener = listener;
        if (recordingPath != null) {
            // Stopping the service runs its onDestroy, which finishes the file and calls
            // onStopped.
            activity.stopService(new Intent(activity, HeScreenRecordService.class));
            return;
        }
        // MediaProjection needs API 21. This result bypasses onFailed, so nothing is logged.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            listener.onResult(0, "screen recording needs Android 5.0", "");
            return;
        }
        // Resolved before the consent screen, so a generated name carries the time of the request.
        final String path = outputPath(activity, fileName);
        MediaProjectionManager manager = (MediaProjectionManager) activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        ScanCodeConfig.ResultFragment.launch(activity, manager.createScreenCaptureIntent(), result -> {
            // A cancelled dialog or a missing data intent counts as a refusal, and the service is
            // not started.
            if (result.getResultCode() != Activity.RESULT_OK || result.getData() == null) {
                onFailed("user denied screen capture");
                return;
            }
            Intent service = new Intent(activity, HeScreenRecordService.class)
                    .putExtra(HeScreenRecordService.EXTRA_CODE, result.getResultCode())
                    .putExtra(HeScreenRecordService.EXTRA_DATA, result.getData())
                    .putExtra(HeScreenRecordService.EXTRA_PATH, path);
            // On Android 8 and later a foreground start is needed; the service answers it by
            // calling startForeground first thing.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                activity.startForegroundService(service);
            } else {
                activity.startService(service);
            }
        });
    }

    /**
     * An empty or null name becomes record_ plus the current millisecond count plus .mp4. An
     * absolute path is kept as given. A relative name goes under the app's external Movies
     * directory, or under internal files when getExternalFilesDir returns null.
     */
    private static String outputPath(Context context, String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            fileName = "record_" + System.currentTimeMillis() + ".mp4";
        }
        if (new File(fileName).isAbsolute()) {
            return fileName;
        }
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_MOVIES);
        return new File(dir != null ? dir : context.getFilesDir(), fileName).getAbsolutePath();
    }

    void onStarted(String path) {
        recordingPath = path;
        HeLog.d(TAG + "recording to " + path);
        if (listener != null) {
            listener.onResult(1, "start", path);
        }
    }

    void onStopped() {
        // The path is read before it is cleared, so the stop result still names the file.
        String path = recordingPath;
        recordingPath = null;
        if (listener != null) {
            listener.onResult(1, "stop", path);
        }
    }

    void onFailed(String reason) {
        // Clearing the path means the next call starts a new recording rather than stopping one.
        recordingPath = null;
        HeLog.e(TAG + "screen recording failed: " + reason);
        if (listener != null) {
            listener.onResult(0, reason, "");
        }
    }
}
