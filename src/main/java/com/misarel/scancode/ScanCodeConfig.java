/*
 * Holds the scanner's settings as a fluent builder whose setters each store one field and return
 * this, and launches the scanner through ResultFragment. start puts the config itself into the
 * intent as a Serializable; the activity reference is transient and isn't written with it.
 * ResultFragment is added to the caller's fragment manager and starts the intent from its
 * onCreate. On the matching result it removes itself and hands the code and data to the callback.
 */
package com.misarel.scancode;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import java.io.Serializable;

/**
 * Settings of the code scanner: ScanCodeConfig.create(activity).setXxx(...)...buidler().start(
 * ScanCodeActivity.class, callback). The scanner gets them as the intent extra {@link #KEY} and
 * answers RESULT_OK with the extras {@link #CODE_TYPE} (1 two-dimensional, 0 one-dimensional) and
 * {@link #CODE} (the decoded text); a cancelled scan answers RESULT_CANCELED.
 */
public class ScanCodeConfig implements Serializable {

    /**
     * Extra keys shared with ScanCodeActivity; both sides read and write these exact names.
     */
    public static final String KEY = "scan_code_config";
    public static final String CODE_TYPE = "code_type";
    public static final String CODE = "code";

    private transient Activity activity;

    int style;
    boolean playAudio;
    /** Raw resource id of the sound played when a code is read. */
    int audioId;
    /** Decode only the frame area instead of the whole preview. */
    boolean limitRect;
    /** Side of the square scan frame in px, and its offset from the centre of the screen. */
    int scanSize, offsetX, offsetY;
    boolean showFrame;
    /** Colour resource id of the frame's corners (and of the scan line and marks). */
    int frameColor;
    /** Corner radius, line width and line length of the frame's corners, in dp. */
    int frameRadius, frameWith, frameLength;
    boolean showShadow;
    /** Colour resource id of the shadow around the frame. */
    int shadeColor;
    /** 1: a line in the frame colour runs down the frame; 2: the bitmap scanBitmapId does. */
    int scanMode;
    /** Time of one run of the scan line, in ms. */
    int scanDuration;
    /** Drawable (mipmap) resource id of the scan line in mode 2. */
    int scanBitmapId;
    /** Several codes in sight are all marked and the user taps one; otherwise the first found is taken. */
    boolean identifyMultiple;
    /** Size (px), animation and alpha of the marks put on each code when several are found. */
    int qrCodeHintDrawableWidth, qrCodeHintDrawableHeight;
    boolean startCodeHintAnimation;
    float qrCodeHintAlpha;

    /**
     * Instances come only from create, which binds the activity that start launches from.
     */
    private ScanCodeConfig(Activity activity) {
        this.activity = activity;
    }

    public static ScanCodeConfig create(Activity activity) {
        return new ScanCodeConfig(activity);
    }

    public ScanCodeConfig setStyle(int style) {
        this.style = style;
        return this;
    }

    public ScanCodeConfig setPlayAudio(boolean playAudio) {
        this.playAudio = playAudio;
        return this;
    }

    public ScanCodeConfig setAudioId(int audioId) {
        this.audioId = audioId;
        return this;
    }

    public ScanCodeConfig setLimitRect(boolean limitRect) {
        this.limitRect = limitRect;
        return this;
    }

    /**
     * scanSize 0 or less lets the scanner use two thirds of the view's shorter side; the offsets
     * move the square in px from the centre.
     */
    public ScanCodeConfig setScanSize(int scanSize, int offsetX, int offsetY) {
        this.scanSize = scanSize;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        return this;
    }

    public ScanCodeConfig setShowFrame(boolean showFrame) {
        this.showFrame = showFrame;
        return this;
    }

    /**
     * Takes a colour resource id, not a colour value; 0 draws transparent.
     */
    public ScanCodeConfig setFrameColor(int frameColor) {
        this.frameColor = frameColor;
        return this;
    }

    public ScanCodeConfig setFrameRadius(int frameRadius) {
        this.frameRadius = frameRadius;
        return this;
    }

    public ScanCodeConfig setFrameWith(int frameWith) {
        this.frameWith = frameWith;
        return this;
    }

    public ScanCodeConfig setFrameLength(int frameLength) {
        this.frameLength = frameLength;
        return this;
    }

    public ScanCodeConfig setShowShadow(boolean showShadow) {
        this.showShadow = showShadow;
        return this;
    }

    public ScanCodeConfig setShadeColor(int shadeColor) {
        this.shadeColor = shadeColor;
        return this;
    }

    /**
     * Only mode 2 loads a bitmap; any other value draws the plain bar.
     */
    public ScanCodeConfig setScanMode(int scanMode) {
        this.scanMode = scanMode;
        return this;
    }

    /**
     * 0 or less leaves the scan line out.
     */
    public ScanCodeConfig setScanDuration(int scanDuration) {
        this.scanDuration = scanDuration;
        return this;
    }

    public ScanCodeConfig setScanBitmapId(int scanBitmapId) {
        this.scanBitmapId = scanBitmapId;
        return this;
    }

    public ScanCodeConfig setIdentifyMultiple(boolean identifyMultiple) {
        this.identifyMultiple = identifyMultiple;
        return this;
    }

    public ScanCodeConfig setQrCodeHintDrawableWidth(int width) {
        this.qrCodeHintDrawableWidth = width;
        return this;
    }

    public ScanCodeConfig setQrCodeHintDrawableHeight(int height) {
        this.qrCodeHintDrawableHeight = height;
        return this;
    }

    public ScanCodeConfig setStartCodeHintAnimation(boolean start) {
        this.startCodeHintAnimation = start;
        return this;
    }

    public ScanCodeConfig setQrCodeHintAlpha(float alpha) {
        this.qrCodeHintAlpha = alpha;
        return this;
    }

    /**
     * Returns the same config unchanged, so a setter chain can end here before start.
     */
    public ScanCodeConfig buidler() {
        return this;
    }

    /**
     * Opens the scanner activity for a result; the result reaches callback on the main thread.
     * Works with any Activity: a headless fragment receives the result.
     */
    public void start(Class<? extends Activity> scanActivity, ActivityResultCallback<ActivityResult> callback) {
        // The intent names the given class, so any Activity that reads KEY and answers with
        // CODE_TYPE and CODE can serve as the scanner.
        ResultFragment.launch(activity, new Intent(activity, scanActivity).putExtra(KEY, this), callback);
    }

    /** Starts an intent for a result from any Activity and hands the result to the callback. */
    @SuppressWarnings("deprecation")
    public static final class ResultFragment extends Fragment {
        /**
         * Fixed request code; onActivityResult ignores any other.
         */
        private static final int REQUEST_CODE = 1026;
        private Intent intent;
        private ActivityResultCallback<ActivityResult> callback;

        public static void launch(Activity activity, Intent intent, ActivityResultCallback<ActivityResult> callback) {
            ResultFragment fragment = new ResultFragment();
            fragment.intent = intent;
            fragment.callback = callback;
            // Retained so the intent and callback fields survive a recreation of the host while
            // the scanner is open; a fragment rebuilt by the framework would have both null.
            fragment.setRetainInstance(true);
            // Added without a view, tagged with its own toString; commitAllowingStateLoss lets
            // this run even after the host saved its state.
            activity.getFragmentManager().beginTransaction().add(fragment, fragment.toString()).commitAllowingStateLoss();
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Null when the framework rebuilt the fragment, so the scanner isn't launched a second
            // time.
            if (intent != null) {
                startActivityForResult(intent, REQUEST_CODE);
            }
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            if (requestCode != REQUEST_CODE) {
                return;
            }
            // Single use: the fragment removes itself on its first matching result.
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            if (callback != null) {
                // resultCode is RESULT_CANCELED, with null data, when the scanner finished without
                // setting a result.
                callback.onActivityResult(new ActivityResult(resultCode, data));
            }
        }
    }
}
