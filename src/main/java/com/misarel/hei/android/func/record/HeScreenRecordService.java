/*
 * Runs the screen capture as a foreground service. onStartCommand moves the service to the
 * foreground, turns the consent code and data from the intent into a MediaProjection, prepares a
 * MediaRecorder for the given path, and points a mirroring virtual display at the recorder's input
 * surface before starting it. Both success and failure go to the HeScreenRecorder singleton, which
 * holds the caller's listener. The failure path and onDestroy both use release to tear down the
 * projection, recorder and display together. The recording flag tells onDestroy whether a stop
 * should be reported.
 */
package com.misarel.hei.android.func.record;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.DisplayMetrics;

/**
 * Foreground service that holds the screen capture while it records (Android requires one for
 * media projection): the screen is mirrored into a MediaRecorder writing H.264 MP4. Stopping the
 * service ends the file.
 */
public class HeScreenRecordService extends Service {

    /**
     * Extras that HeScreenRecorder fills when it starts the service: the consent result code, the
     * consent data intent, and the output file path.
     */
    static final String EXTRA_CODE = "code";
    static final String EXTRA_DATA = "data";
    static final String EXTRA_PATH = "path";
    private static final String CHANNEL = "he_screen_record";

    /**
     * Created in onStartCommand and released in reverse order by release. Each field is null
     * before setup and again after release.
     */
    private MediaProjection projection;
    private MediaRecorder recorder;
    private VirtualDisplay display;
    /**
     * Set only after recorder.start has returned. release checks it before calling stop, and
     * onDestroy checks it before reporting onStopped.
     */
    private boolean recording;

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // This runs before the projection is requested. A service launched through
        // startForegroundService has to call startForeground promptly, and the media-projection
        // foreground type is declared here.
        startInForeground();
        try {
            MediaProjectionManager manager = (MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);
            // A missing code defaults to 0, which is not RESULT_OK. A null result is turned into
            // the failure path just below.
            projection = manager.getMediaProjection(intent.getIntExtra(EXTRA_CODE, 0), intent.getParcelableExtra(EXTRA_DATA));
            if (projection == null) {
                throw new IllegalStateException("screen capture not granted");
            }
            // When the system or the user ends the capture, stopSelf leads to onDestroy, which
            // finishes the file and reports the stop.
            projection.registerCallback(new MediaProjection.Callback() {
                @Override
                public void onStop() {
                    stopSelf();
                }
            }, new Handler(Looper.getMainLooper()));
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            // Each dimension is rounded down to an even number for the H.264 encoder. For example,
            // 1081 / 2 * 2 gives 1080.
            int width = metrics.widthPixels / 2 * 2;
            int height = metrics.heightPixels / 2 * 2;
            String path = intent.getStringExtra(EXTRA_PATH);
            recorder = new MediaRecorder();
            // MediaRecorder needs this order: source, output format, encoder and its settings,
            // output file, then prepare. Calling them out of order throws IllegalStateException.
            recorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            recorder.setVideoSize(width, height);
            recorder.setVideoFrameRate(30);
            // The bit rate is four bits per pixel, so a 1080 x 2340 screen gives 1080 * 2340 * 4 =
            // 10,108,800 bit/s.
            recorder.setVideoEncodingBitRate(width * height * 4);
            recorder.setOutputFile(path);
            recorder.prepare();
            // getSurface is only valid after prepare, so the display that renders into it is
            // created between prepare and start.
            display = projection.createVirtualDisplay("HeScreenRecord", width, height, metrics.densityDpi,
                    DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, recorder.getSurface(), null, null);
            recorder.start();
            recording = true;
            // onStarted stores the path in HeScreenRecorder, which makes its next screenRecording
            // call a stop request.
            HeScreenRecorder.getInstance().onStarted(path);
        } catch (Exception e) {
            // Frees whatever was created before the exception. String.valueOf turns a null message
            // into the text "null".
            release();
            HeScreenRecorder.getInstance().onFailed(String.valueOf(e.getMessage()));
            // onDestroy follows. Because recording is still false when setup failed before start,
            // no stop is reported.
            stopSelf();
        }
        // If the process is killed, the system does not restart the service.
        return START_NOT_STICKY;
    }

    /**
     * Channels exist only from Android 8, and the overload that takes a foreground service type
     * exists only from Android 10.
     */
    private void startInForeground() {
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            // Creating a channel that already exists leaves it unchanged, so repeated starts are
            // fine.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL, "Screen recording", NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(this, CHANNEL);
        } else {
            builder = new Notification.Builder(this);
        }
        Notification notification = builder.setSmallIcon(android.R.drawable.presence_video_online)
                .setContentTitle("Screen recording").build();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Every start uses ID 1, so there is only ever one notification.
            startForeground(1, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION);
        } else {
            startForeground(1, notification);
        }
    }

    /**
     * Stopping and releasing the recorder finishes the MP4; the display that feeds it and the
     * projection are released after. Nulling each field makes a second call do nothing.
     */
    private void release() {
        if (recorder != null) {
            try {
                if (recording) {
                    // Only called after a successful start. Calling stop on a recorder that was
                    // only prepared throws IllegalStateException.
                    recorder.stop();
                }
            } catch (RuntimeException ignored) {
                // stopped before any frame: the file is empty
            }
            recorder.release();
            recorder = null;
        }
        if (display != null) {
            display.release();
            display = null;
        }
        if (projection != null) {
            projection.stop();
            projection = null;
        }
    }

    @Override
    public void onDestroy() {
        // The flag is read before release and cleared after it, so a recording reports onStopped
        // exactly once.
        boolean wasRecording = recording;
        release();
        recording = false;
        if (wasRecording) {
            HeScreenRecorder.getInstance().onStopped();
        }
        super.onDestroy();
    }
}
