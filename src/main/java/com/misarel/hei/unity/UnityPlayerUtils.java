/*
 * Finds the activity's content view through HeSDKBuilder and posts a change to its system gesture
 * exclusion rects: one rect covering the whole view, or an empty list that gives the edges back.
 * Both calls do nothing when there is no activity or the platform is older than Android 10 (API
 * Q).
 */
package com.misarel.hei.unity;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;

import com.misarel.hei.android.HeSDKBuilder;

import java.util.Collections;

/**
 * Keeps the system's back gesture from taking the game's edge swipes: the whole game view is
 * excluded from system gestures, or given back to them.
 */
public class UnityPlayerUtils {

    public static void updateGestureExclusion() {
        final View view = contentView();
        if (view == null) {
            return;
        }
        // The rect is built inside the posted runnable, so width and height are read when it runs
        // on the UI thread, not at call time.
        view.post(() -> view.setSystemGestureExclusionRects(
                Collections.singletonList(new Rect(0, 0, view.getWidth(), view.getHeight()))));
    }

    public static void removeGestureExclusion() {
        final View view = contentView();
        if (view == null) {
            return;
        }
        view.post(() -> view.setSystemGestureExclusionRects(Collections.emptyList()));
    }

    private static View contentView() {
        Activity activity = HeSDKBuilder.getInstance().getActivity();
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return null;
        }
        return activity.findViewById(android.R.id.content);
    }
}
