/*
 * Checks that, with no ad network adapter present, the advert helper answers each load and show
 * call at once through its callback with code 1 and the "adapter is not exist" message, and
 * reports no ad as loaded.
 */
package com.misarel.hei.android.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HeSDKAdvertHelperTest {

    @Test
    public void everyAdCallFailsAtOnceWithoutAnAdNetwork() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        HeSDKAdvertHelper ads = HeSDKAdvertHelper.getInstance();
        ads.onCreateApplication(activity.getApplication());
        ads.initAdvert(activity);
        List<String> events = new ArrayList<>();
        ads.loadVideoAd(activity, (code, errorCode, msg) -> events.add("load " + code + " " + errorCode + " " + msg));
        ads.showInterstitialAd(activity, (code, msg) -> events.add("show " + code + msg));
        assertFalse(ads.isVideoAdLoaded(activity) || ads.isInterstitialAdLoaded(activity));
        // The list is checked right after the calls with no looper idling, so both callbacks must
        // run synchronously.
        assertEquals("[load 1 0 the network adapter is not exist, show 1 the network adapter is not exist]", events.toString());
    }
}
