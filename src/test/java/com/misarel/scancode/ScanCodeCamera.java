/*
 * Plays the device's part of a scan. The game's pending startActivityForResult intent is used to
 * build ScanCodeActivity. A 640x480 NV21 preview frame holding a QR code is fed to it, or a back
 * press, and the scanner's result code and intent go back to the game's shadow so its result
 * handling runs.
 */
package com.misarel.scancode;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;

import java.util.Arrays;

/**
 * Test helper, the device's part of a scan: opens the scanner the game started, holds a QR code of
 * text in front of the camera (a 640x480 NV21 frame from the camera shadow) or presses back, and
 * hands the scanner's result back to the game.
 */
public final class ScanCodeCamera {

    private ScanCodeCamera() {
    }

    public static void show(Activity game, String text) throws Exception {
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 280, 280);
        // NV21 holds 640*480 luma bytes followed by half as many chroma bytes, 460800 in all;
        // filling with 128 makes the chroma neutral grey.
        byte[] nv21 = new byte[640 * 480 * 3 / 2];
        Arrays.fill(nv21, (byte) 128);
        for (int y = 0; y < 480; y++) {
            for (int x = 0; x < 640; x++) {
                int cx = x - 180, cy = y - 100;
                // Dark modules become luma 0 and everything else 255. The 280x280 code is placed
                // at (180,100), so it covers x 180 to 459 and y 100 to 379 and fits inside the
                // frame.
                nv21[y * 640 + x] = cx >= 0 && cy >= 0 && cx < 280 && cy < 280 && code.get(cx, cy) ? 0 : (byte) 255;
            }
        }
        run(game, nv21);
    }

    public static void cancel(Activity game) {
        run(game, null);
    }

    private static void run(Activity game, byte[] frame) {
        // Runs pending main-thread work so the game's startActivityForResult has happened before
        // its intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(game).getNextStartedActivityForResult().intent;
        // Registers camera 0 so the scanner has a camera to open.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        ScanCodeActivity scan = Robolectric.buildActivity(ScanCodeActivity.class, started).setup().get();
        // No real surface exists, so the callback that starts the camera is called by hand.
        scan.surfaceCreated(null);
        if (frame != null) {
            shadowOf(scan.camera).invokePreviewCallback(frame);
        } else {
            scan.onBackPressed();
        }
        ShadowActivity result = shadowOf(scan);
        shadowOf(game).receiveResult(started, result.getResultCode(), result.getResultIntent());
        // Lets the game's handling of the result run before the caller checks it.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
