package com.misarel.hei.unity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;

import com.misarel.hei.android.HeSDKBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UnityPlayerUtilsTest {

    @Test
    public void excludesTheWholeGameViewFromEdgeSwipesAndGivesItBack() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        HeSDKBuilder.getInstance().setActivity(activity);
        View view = activity.getWindow().getDecorView();
        UnityPlayerUtils.updateGestureExclusion();
        assertEquals(1, view.getSystemGestureExclusionRects().size());
        assertEquals(view.getWidth(), view.getSystemGestureExclusionRects().get(0).width());
        UnityPlayerUtils.removeGestureExclusion();
        assertEquals(0, view.getSystemGestureExclusionRects().size());
    }
}
