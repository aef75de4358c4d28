/*
 * Shows the back camera's preview under a drawn overlay and decodes every preview frame with ZXing
 * until a code is read. onCreate stacks a SurfaceView and the ScanView overlay. The camera opens
 * only once a surface exists and the activity is resumed, whichever comes last, and it closes on
 * pause or when the surface is lost. onPreviewFrame can crop each frame to the overlay's square,
 * mapped through toFrame. A single result finishes at once; several stop the preview, fill found,
 * and are marked at positions from toView until a tap picks one. finishWith plays the optional
 * sound and returns the text.
 */
package com.misarel.scancode;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.multi.GenericMultipleBarcodeReader;

import java.util.ArrayList;
import java.util.List;

/**
 * The code scanner: a camera preview with the frame, shadow and scan line of its
 * {@link ScanCodeConfig}; each preview frame is decoded with ZXing. One code (or the one the user
 * taps among several) ends the activity with RESULT_OK and the extras code_type and code.
 */
@SuppressWarnings("deprecation")
public class ScanCodeActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    /**
     * Taken from the launching intent, or a fresh config whose fields are all zero or false when
     * the extra is absent.
     */
    private ScanCodeConfig config;
    /** The config's colour resources, resolved (transparent when the resource is absent). */
    private int frameColor, shadeColor;
    private ScanView scanView;
    /** Package-private: tests reach the camera shadow's preview frames through it. */
    Camera camera;
    /**
     * Degrees the preview is turned for the display (0, 90, 180 or 270); both coordinate mappings
     * switch on it.
     */
    private int rotation;
    /** The preview surface while it exists. */
    private SurfaceHolder surface;
    /**
     * Reused for every frame and reset after each attempt.
     */
    private final MultiFormatReader reader = new MultiFormatReader();
    /** The codes found when several were in sight, waiting for a tap. */
    private final List<Result> found = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        config = (ScanCodeConfig) getIntent().getSerializableExtra(ScanCodeConfig.KEY);
        if (config == null) {
            config = ScanCodeConfig.create(this);
        }
        // A resource id of 0 means unset and gives transparent; getColor(0) would throw
        // Resources.NotFoundException.
        frameColor = config.frameColor == 0 ? Color.TRANSPARENT : getResources().getColor(config.frameColor);
        shadeColor = config.shadeColor == 0 ? Color.TRANSPARENT : getResources().getColor(config.shadeColor);
        FrameLayout root = new FrameLayout(this);
        SurfaceView surfaceView = new SurfaceView(this);
        scanView = new ScanView(this);
        root.addView(surfaceView);
        // Added after the surface so the overlay draws on top of the preview.
        root.addView(scanView);
        setContentView(root);
        surfaceView.getHolder().addCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On the first resume the surface doesn't exist yet, so surfaceCreated opens the camera
        // instead; after a pause that kept the surface, this reopens it.
        if (surface != null) {
            openCamera();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        closeCamera();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surface = holder;
        openCamera();
    }

    private void openCamera() {
        // Both onResume and surfaceCreated call this, so a second call must not open the camera
        // again.
        if (camera != null) {
            return;
        }
        try {
            camera = Camera.open();
            if (camera == null) {
                // no back-facing camera
                finish();
                return;
            }
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(0, info);
            // Display rotation constants 0 to 3 times 90 give degrees. Example: sensor orientation
            // 90 at ROTATION_0 gives (90 - 0 + 360) % 360 = 90; at ROTATION_90 it gives 0.
            int degrees = getWindowManager().getDefaultDisplay().getRotation() * 90;
            rotation = (info.orientation - degrees + 360) % 360;
            camera.setDisplayOrientation(rotation);
            camera.setPreviewDisplay(surface);
            camera.setPreviewCallback(this);
            camera.startPreview();
        } catch (Exception e) {
            // Any failure while opening or starting the preview releases what was opened and
            // finishes without a result, so the caller gets RESULT_CANCELED.
            closeCamera();
            finish();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Cleared first so a later onResume doesn't open the camera onto a destroyed surface.
        surface = null;
        closeCamera();
    }

    private void closeCamera() {
        if (camera != null) {
            // The callback is removed before release so no frame reaches onPreviewFrame for a
            // released camera.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera cam) {
        if (!found.isEmpty() || camera == null) {
            return;
        }
        // Frames come in sensor orientation at this preview size, whatever the display rotation.
        Camera.Size size = camera.getParameters().getPreviewSize();
        Rect area = new Rect(0, 0, size.width, size.height);
        // The overlay square is in view pixels. Its two corners are mapped into the frame and
        // reordered with min and max, because rotation swaps and mirrors the axes. Example at
        // rotation 90, with a 1080x1920 view and a 1920x1080 preview: view point (180, 640) maps
        // to x = 640 * 1920 / 1920 = 640 and y = 1080 - 180 * 1080 / 1080 = 900.
        if (config.limitRect) {
            Rect frame = scanView.frame();
            PointF a = toFrame(frame.left, frame.top, size);
            PointF b = toFrame(frame.right, frame.bottom, size);
            Rect crop = new Rect((int) Math.min(a.x, b.x), (int) Math.min(a.y, b.y), (int) Math.max(a.x, b.x), (int) Math.max(a.y, b.y));
            // The crop is used only when it is non-empty and overlaps the frame; intersect also
            // trims it to the frame's bounds. Otherwise the whole frame is decoded.
            if (crop.width() > 0 && crop.height() > 0 && crop.intersect(area)) {
                area = crop;
            }
        }
        // Reads only the luminance plane, which fills the first width * height bytes of the
        // preview data, within area.
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(new PlanarYUVLuminanceSource(data,
                size.width, size.height, area.left, area.top, area.width(), area.height(), false)));
        Result[] results;
        try {
            if (config.identifyMultiple) {
                results = new GenericMultipleBarcodeReader(reader).decodeMultiple(bitmap);
            } else {
                results = new Result[]{reader.decodeWithState(bitmap)};
            }
        } catch (Exception notFound) {
            return;
        } finally {
            // Runs on both paths so every frame starts with a fresh reader state.
            reader.reset();
        }
        // decodeMultiple can also return exactly one result, which finishes the same way as a
        // single decode.
        if (results.length == 1) {
            finishWith(results[0]);
            return;
        }
        // several codes: mark each one and wait for the user to pick
        camera.stopPreview();
        List<PointF> marks = new ArrayList<>();
        for (Result result : results) {
            // The mark is the mean of the result points, shifted by the crop offset back into
            // whole-frame coordinates. Example: points (10,10), (10,50) and (50,50) in a crop at
            // left 100, top 200 give (123.3, 236.7).
            float x = 0, y = 0;
            ResultPoint[] points = result.getResultPoints();
            for (ResultPoint p : points) {
                x += p.getX() + area.left;
                y += p.getY() + area.top;
            }
            // found and marks share indexes; the tap handler relies on this to return the tapped
            // code.
            found.add(result);
            marks.add(toView(x / points.length, y / points.length, size));
        }
        scanView.marks = marks;
        scanView.invalidate();
    }

    private void finishWith(Result result) {
        // Sound plays only when it is enabled and a raw id is set; MediaPlayer.create returns null
        // when the resource can't be played.
        if (config.playAudio && config.audioId != 0) {
            try {
                MediaPlayer player = MediaPlayer.create(this, config.audioId);
                if (player != null) {
                    player.setOnCompletionListener(MediaPlayer::release);
                    player.start();
                }
            } catch (RuntimeException ignored) {
                // no sound output
            }
        }
        BarcodeFormat format = result.getBarcodeFormat();
        // Only the formats listed here report 1; every other format, including all linear
        // barcodes, reports 0.
        boolean twoDimensional = format == BarcodeFormat.QR_CODE || format == BarcodeFormat.DATA_MATRIX
                || format == BarcodeFormat.AZTEC || format == BarcodeFormat.PDF_417 || format == BarcodeFormat.MAXICODE;
        Intent data = new Intent();
        data.putExtra(ScanCodeConfig.CODE_TYPE, twoDimensional ? 1 : 0);
        data.putExtra(ScanCodeConfig.CODE, result.getText());
        setResult(RESULT_OK, data);
        finish();
    }

    /** A point of the preview frame (camera sensor coordinates) on the screen. */
    private PointF toView(float x, float y, Camera.Size size) {
        // Scales a frame point by view size over frame size, swapping axes at 90 and 270. Example
        // at rotation 90, with a 1920x1080 frame and a 1080x1920 view: (640, 900) gives ((1080 -
        // 900) * 1080 / 1080, 640 * 1920 / 1920) = (180, 640), undoing the toFrame example.
        float w = scanView.getWidth(), h = scanView.getHeight();
        switch (rotation) {
            case 90:
                return new PointF((size.height - y) * w / size.height, x * h / size.width);
            case 180:
                return new PointF((size.width - x) * w / size.width, (size.height - y) * h / size.height);
            case 270:
                return new PointF(y * w / size.height, (size.width - x) * h / size.width);
            default:
                return new PointF(x * w / size.width, y * h / size.height);
        }
    }

    /** A point of the screen in the preview frame: the inverse of toView. */
    private PointF toFrame(float vx, float vy, Camera.Size size) {
        // Clamped to 1 so a view that isn't laid out yet never divides by zero.
        float w = Math.max(1, scanView.getWidth()), h = Math.max(1, scanView.getHeight());
        switch (rotation) {
            case 90:
                return new PointF(vy * size.width / h, size.height - vx * size.height / w);
            case 180:
                return new PointF(size.width - vx * size.width / w, size.height - vy * size.height / h);
            case 270:
                return new PointF(size.width - vy * size.width / h, vx * size.height / w);
            default:
                return new PointF(vx * size.width / w, vy * size.height / h);
        }
    }

    /** Shadow, frame corners, the moving scan line, and the marks when several codes are found. */
    private class ScanView extends View {
        /**
         * One paint serves every shape, so each branch of onDraw resets the style and path effect
         * it changed.
         */
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final float density = getResources().getDisplayMetrics().density;
        private Bitmap line;
        /**
         * Set once several codes are found; non-null switches drawing to the marks and makes taps
         * count.
         */
        List<PointF> marks;

        ScanView(Context context) {
            super(context);
            // Decoded only in mode 2 with an id set; otherwise line stays null and a plain bar is
            // drawn.
            if (config.scanMode == 2 && config.scanBitmapId != 0) {
                line = BitmapFactory.decodeResource(getResources(), config.scanBitmapId);
            }
        }

        Rect frame() {
            // The side is the configured size, or two thirds of the shorter side when unset, and
            // never more than the shorter side. Example: a 1080x1920 view with scanSize 0 gives
            // 720, so left = 180 and top = 600 before offsets.
            int size = Math.min(config.scanSize > 0 ? config.scanSize : Math.min(getWidth(), getHeight()) * 2 / 3,
                    Math.min(getWidth(), getHeight()));
            // Offsets are added after centring and aren't clamped, so the square can extend past
            // the view.
            int left = (getWidth() - size) / 2 + config.offsetX;
            int top = (getHeight() - size) / 2 + config.offsetY;
            return new Rect(left, top, left + size, top + size);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            Rect frame = frame();
            paint.setStyle(Paint.Style.FILL);
            paint.setPathEffect(null);
            if (config.showShadow) {
                paint.setColor(shadeColor);
                canvas.drawRect(0, 0, getWidth(), frame.top, paint);
                canvas.drawRect(0, frame.bottom, getWidth(), getHeight(), paint);
                canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
                canvas.drawRect(frame.right, frame.top, getWidth(), frame.bottom, paint);
            }
            if (config.showFrame) {
                float len = config.frameLength * density;
                paint.setColor(frameColor);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(config.frameWith * density);
                paint.setPathEffect(new CornerPathEffect(config.frameRadius * density));
                Path path = new Path();
                // Each corner is two arms len long that meet at a corner of the square;
                // CornerPathEffect rounds the joint.
                corner(path, frame.left, frame.top + len, frame.left, frame.top, frame.left + len, frame.top);
                corner(path, frame.right - len, frame.top, frame.right, frame.top, frame.right, frame.top + len);
                corner(path, frame.right, frame.bottom - len, frame.right, frame.bottom, frame.right - len, frame.bottom);
                corner(path, frame.left + len, frame.bottom, frame.left, frame.bottom, frame.left, frame.bottom - len);
                canvas.drawPath(path, paint);
                paint.setStyle(Paint.Style.FILL);
                paint.setPathEffect(null);
            }
            if (marks != null) {
                // Scales the marks between 0.8 and 1.0; |sin(t / 300)| repeats every 300 * pi,
                // about 942 ms.
                float pulse = config.startCodeHintAnimation ? 0.8f + 0.2f * (float) Math.abs(Math.sin(SystemClock.uptimeMillis() / 300.0)) : 1f;
                paint.setColor(frameColor);
                // setAlpha after setColor replaces the colour's own alpha; qrCodeHintAlpha is used
                // as a 0 to 1 fraction.
                paint.setAlpha((int) (255 * config.qrCodeHintAlpha));
                for (PointF mark : marks) {
                    canvas.drawOval(mark.x - config.qrCodeHintDrawableWidth * pulse / 2, mark.y - config.qrCodeHintDrawableHeight * pulse / 2,
                            mark.x + config.qrCodeHintDrawableWidth * pulse / 2, mark.y + config.qrCodeHintDrawableHeight * pulse / 2, paint);
                }
                if (config.startCodeHintAnimation) {
                    postInvalidateOnAnimation();
                }
                // While marks are shown, the scan line isn't drawn.
                return;
            }
            if (config.scanDuration > 0) {
                // The line's position is the uptime modulo the period, as a fraction of the frame
                // height. Example: scanDuration 2000 at uptime 5500 gives 500 / 2000, a quarter of
                // the way down.
                float y = frame.top + frame.height() * (SystemClock.uptimeMillis() % config.scanDuration) / (float) config.scanDuration;
                if (line != null) {
                    canvas.drawBitmap(line, null, new Rect(frame.left, (int) y, frame.right, (int) y + line.getHeight()), null);
                } else {
                    paint.setColor(frameColor);
                    canvas.drawRect(frame.left, y, frame.right, y + 2 * density, paint);
                }
                // Each draw requests the next, so the line keeps moving; a duration of 0 or less
                // leaves it out.
                postInvalidateOnAnimation();
            }
        }

        private void corner(Path path, float x1, float y1, float x2, float y2, float x3, float y3) {
            path.moveTo(x1, y1);
            path.lineTo(x2, y2);
            path.lineTo(x3, y3);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Without marks no event is consumed; with marks every event is consumed, but only a
            // lift selects a code.
            if (marks == null || event.getAction() != MotionEvent.ACTION_UP) {
                return marks != null;
            }
            // Compares squared distances, which keeps the order without a square root; ties keep
            // the lower index.
            int nearest = 0;
            for (int i = 1; i < marks.size(); i++) {
                if (distance(marks.get(i), event) < distance(marks.get(nearest), event)) {
                    nearest = i;
                }
            }
            finishWith(found.get(nearest));
            return true;
        }

        private float distance(PointF p, MotionEvent e) {
            return (p.x - e.getX()) * (p.x - e.getX()) + (p.y - e.getY()) * (p.y - e.getY());
        }
    }
}
