package com.misarel.hei.unity;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;

import com.misarel.hei.android.HeSDKBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * Gesture exclusion for the game's activity: updateGestureExclusion keeps the system's edge swipes
 * (back gesture, Android 10 and up) off the whole game view, removeGestureExclusion gives them
 * back.
 */
public class UnityPlayerUtils {

    public static void updateGestureExclusion() {
        setGestureExclusion(true);
    }

    public static void removeGestureExclusion() {
        setGestureExclusion(false);
    }

    private static void setGestureExclusion(final boolean exclude) {
        final Activity activity = HeSDKBuilder.getInstance().getActivity();
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return;
        }
        activity.runOnUiThread(() -> {
            View view = activity.getWindow().getDecorView();
            List<Rect> rects = new ArrayList<>();
            if (exclude) {
                rects.add(new Rect(0, 0, view.getWidth(), view.getHeight()));
            }
            view.setSystemGestureExclusionRects(rects);
        });
    }
}
