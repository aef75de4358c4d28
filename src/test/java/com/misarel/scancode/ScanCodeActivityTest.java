package com.misarel.scancode;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;

import androidx.activity.result.ActivityResult;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ScanCodeActivityTest {

    /** A 640x480 NV21 preview frame (the camera shadow's size) showing a QR code of text. */
    static byte[] frame(String text) throws Exception {
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 280, 280);
        byte[] nv21 = new byte[640 * 480 * 3 / 2];
        Arrays.fill(nv21, (byte) 128);
        for (int y = 0; y < 480; y++) {
            for (int x = 0; x < 640; x++) {
                int cx = x - 180, cy = y - 100;
                boolean dark = cx >= 0 && cy >= 0 && cx < 280 && cy < 280 && code.get(cx, cy);
                nv21[y * 640 + x] = dark ? 0 : (byte) 255;
            }
        }
        return nv21;
    }

    @Test
    public void decodesThePreviewFrameAndAnswersTheCaller() throws Exception {
        Activity game = Robolectric.setupActivity(Activity.class);
        ActivityResult[] result = new ActivityResult[1];
        ScanCodeConfig.create(game).setLimitRect(true).setScanSize(600, 0, 0).setIdentifyMultiple(true)
                .buidler().start(ScanCodeActivity.class, r -> result[0] = r);
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(game).getNextStartedActivityForResult().intent;

        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        ScanCodeActivity scan = Robolectric.buildActivity(ScanCodeActivity.class, started).setup().get();
        scan.surfaceCreated(null);
        shadowOf(scan.camera).invokePreviewCallback(frame("https://user.qrlogin.example/?refreshToken=t1"));

        ShadowActivity shadow = shadowOf(scan);
        shadowOf(game).receiveResult(started, shadow.getResultCode(), shadow.getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Activity.RESULT_OK, result[0].getResultCode());
        assertEquals(1, result[0].getData().getIntExtra("code_type", -1));
        assertEquals("https://user.qrlogin.example/?refreshToken=t1", result[0].getData().getStringExtra("code"));
    }
}
