/*
 * Checks HePermissions and the SDK's permission path against Robolectric's simulated system
 * dialog. A request shows up as an activity started for result that carries the requested names.
 * The test answers it with receiveResult and an intent of names and grant codes, and the helper
 * sorts those into the granted and denied callbacks. The second test drives SdkClient inside
 * GameActivity and leaves the dialog unanswered across a stop and a restart, expecting a result
 * once the game resumes.
 */
package com.misarel.hei.android.permissions;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.misarel.hei.android.open.AccountRecorder;
import com.misarel.hei.common.SdkCallback;
import com.misarel.hei.common.SdkClient;
import com.misarel.hei.example.ConsoleRun;
import com.misarel.hei.example.GameActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HePermissionsTest {

    @Test
    public void requestReportsGrantedAndDeniedPermissions() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String camera = Manifest.permission.CAMERA;
        String audio = Manifest.permission.RECORD_AUDIO;
        assertFalse(HePermissions.isHasPermission(activity, camera));
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        // flags[0] holds isAll from hasPermission and flags[1] holds isNever from noPermission; an
        // array lets the anonymous callback write them.
        boolean[] flags = new boolean[2];
        HePermissions.with(activity).permission(camera, audio).request(new OnPermission() {
            @Override
            public void hasPermission(List<String> grantResults, boolean isAll) {
                granted.addAll(grantResults);
                flags[0] = isAll;
            }

            @Override
            public void noPermission(List<String> deniedResults, boolean isNever) {
                denied.addAll(deniedResults);
                flags[1] = isNever;
            }
        });
        // The request is posted, so the main looper must run before the dialog's intent can be
        // read.
        shadowOf(Looper.getMainLooper()).idle();

        // the system dialog: the player allows the camera and refuses the microphone
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Arrays.asList(camera, audio), Arrays.asList(
                asked.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES)));
        // Granting camera on the shadow application keeps the later isHasPermission checks in line
        // with the answer sent in the result intent.
        shadowOf(activity.getApplication()).grantPermissions(camera);
        Intent answer = new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, new String[]{camera, audio})
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS,
                        new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        // The result is returned against the same request intent, so the shadow delivers it to the
        // pending request.
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, answer);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList(camera), granted);
        assertFalse(flags[0]);
        assertEquals(Arrays.asList(audio), denied);
        assertTrue("no rationale after a refusal means never ask again", flags[1]);
        assertTrue(HePermissions.isHasPermission(activity, camera));
        // With audio refused, asking for camera and audio together reports false.
        assertFalse(HePermissions.isHasPermission(activity, camera, audio));
        // Once the result is delivered, the helper leaves no fragment behind on the activity.
        assertTrue(activity.getFragmentManager().getFragments().isEmpty());
    }

    @Test
    public void unansweredRequestIsAnsweredWhenThePlayerComesBack() throws Exception {
        // the app's process as a device starts it: its providers, then the game's activity
        ConsoleRun.createProviders();
        ActivityController<GameActivity> game = Robolectric.buildActivity(GameActivity.class).setup();
        AccountRecorder events = new AccountRecorder();
        new SdkClient(game.get(), events.as(SdkCallback.class));
        SdkClient.requestPermissions(new String[]{Manifest.permission.CAMERA}, "scan");
        shadowOf(Looper.getMainLooper()).idle();
        // The system dialog was started for result, but no answer is ever fed back.
        assertNotNull(shadowOf(game.get()).getNextStartedActivityForResult());

        // the player leaves the system dialog unanswered and goes to another app, then comes back
        game.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        game.restart().start().resume();
        // Idling after the stop and again after the return lets posted lifecycle work run; status
        // 0 at position 1 is what the SDK then reports for the unanswered request.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, events.take("onRequestPermissionResult")[1]);
    }
}
