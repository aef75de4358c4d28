/*
 * Runs the screen recorder twice through its consent request: once refused, and once granted with
 * an empty result intent that the recording service gets started with. Each run idles the main
 * looper so the consent activity is started before its result is fed back. The listener's events
 * are joined into strings and compared at the end.
 */
package com.misarel.hei.android.func.record;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HeScreenRecorderTest {

    @Test
    public void asksForTheCaptureAndReportsRefusalOrAnUnusableGrant() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        List<String> events = new ArrayList<>();
        HeScreenRecorder.Listener listener = (states, message, result) -> events.add(states + " " + message + " " + result);

        HeScreenRecorder.getInstance().screenRecording(activity, "clip.mp4", listener);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult consent = shadowOf(activity).getNextStartedActivityForResult();
        // Cancelling the consent produces state 0 with the denied message.
        shadowOf(activity).receiveResult(consent.intent, Activity.RESULT_CANCELED, null);

        HeScreenRecorder.getInstance().screenRecording(activity, "clip.mp4", listener);
        shadowOf(Looper.getMainLooper()).idle();
        consent = shadowOf(activity).getNextStartedActivityForResult();
        // a grant without the system's capture token, as this host gives
        shadowOf(activity).receiveResult(consent.intent, Activity.RESULT_OK, new Intent());
        // The grant starts the recording service; the service is built from that intent and given
        // one start command, so its start path runs with the empty grant.
        Intent service = shadowOf(activity.getApplication()).getNextStartedService();
        Robolectric.buildService(HeScreenRecordService.class, service).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();

        // The result is empty in both events, which is why a space comes before each comma and
        // before the closing bracket.
        assertEquals("[0 user denied screen capture , 0 screen capture not granted ]", events.toString());
    }
}
