/*
 * Exercises the SDK's scan-code and QR-login flows under Robolectric against a local backend,
 * recording each callback to the helper as an "action method data" string. Every test starts the
 * backend, points the user center at its URL and opens a bare activity that plays the game. It
 * then drives the helper through a permission result, ScanCodeCamera.show or cancel, and the SDK's
 * confirmation dialog. Asynchronous outcomes are awaited with NetCall.waitFor before the whole
 * recorded list is compared through its toString form.
 */
package com.misarel.hei.android.helper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;

import com.misarel.hei.android.HeSDKBuilder;
import com.misarel.hei.android.account.HeSDKUserInfoManager;
import com.misarel.hei.android.okhttp.util.Parameter;
import com.misarel.hei.net.NetCall;
import com.misarel.hei.net.usercenter.HeSDKUserCenterHelper;
import com.misarel.scancode.ScanCodeCamera;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class HeSDKScanCodeHelperTest {

    /**
     * Copy-on-write, so appends and the size polls in waitFor need no locking; toString gives the
     * bracketed, comma-separated text that the assertions compare.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    private Activity game;

    @Before
    public void setUp() {
        // The backend must be running before its URL is handed to the user center, and both happen
        // before the activity is created.
        BackendServer.start();
        HeSDKUserCenterHelper.getInstance().setAccountHost(BackendServer.URL);
        game = Robolectric.setupActivity(Activity.class);
    }

    /**
     * Listener passed to the helper; one entry per call, so empty data leaves a trailing space, as
     * in "0 qrlogin " in the cancel test.
     */
    private void listen(int action, String method, String data) {
        events.add(action + " " + method + " " + data);
    }

    /** The device's own signed-in user, as a login leaves it. */
    private static void signIn(String uid) {
        Parameter params = new Parameter();
        params.add("channelName", "googleplay");
        params.add("channelUid", uid);
        NetCall login = new NetCall();
        HeSDKUserCenterHelper.getInstance().loginUserCenter(RuntimeEnvironment.getApplication(), params,
                HeSDKBuilder.getInstance().getInitIv(), HeSDKBuilder.getInstance().getInitSecret(), login);
        // The channel's temp user is set up first and then filled with the message of the finished
        // login, because await blocks until the login call has returned.
        HeSDKUserInfoManager.getInstance().initTempUser("googleplay");
        HeSDKUserInfoManager.getInstance().saveUserInfo("googleplay", login.await().msg);
    }

    private static AlertDialog confirmDialog() {
        // Polls until a dialog exists and is showing, since the helper opens it after a later
        // step; the latest dialog is returned, so one dismissed earlier is not picked up.
        NetCall.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    /** The system's permission dialog, answered "deny", then the SDK's own dialog, answered by button. */
    private void denyCameraThenPress(int button) {
        HeSDKScanCodeHelper.getInstance().scanCode(game, this::listen);
        // Runs the posted main-looper work, so the permission request has already been started
        // when it is read on the next line.
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric records the permission request as an activity started for result; answering
        // it with DENIED for CAMERA plays the user's refusal.
        Intent asked = shadowOf(game).getNextStartedActivityForResult().intent;
        shadowOf(game).receiveResult(asked, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, new String[]{Manifest.permission.CAMERA})
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{PackageManager.PERMISSION_DENIED}));
        confirmDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void withoutTheCameraTheScanOffersTheAppSettingsOrFails() {
        denyCameraThenPress(DialogInterface.BUTTON_POSITIVE);
        Intent settings = shadowOf(game).getNextStartedActivity();
        // The positive button must open this app's details page in the system settings, checked
        // through the intent's action and its package: URI.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + game.getPackageName(), settings.getDataString());
        // Second round with the negative button; only this round reports anything, so the list
        // holds exactly one entry, with action 0.
        denyCameraThenPress(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("[0 scancode no permission]", events.toString());
    }

    @Test
    public void scanReadsTheCodeInSight() throws Exception {
        shadowOf(game.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        HeSDKScanCodeHelper.getInstance().scanCode(game, this::listen);
        // ScanCodeCamera.show delivers the text as if the camera had read it; a good scan reports
        // action 1 with that text as its data.
        ScanCodeCamera.show(game, "ticket-42");
        assertEquals("[1 scancode ticket-42]", events.toString());
    }

    @Test
    public void qrLoginSyncsTheSignedInUserOnceConfirmed() throws Exception {
        shadowOf(game.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // A signed-in user has to exist, because confirming the QR login syncs that user's info.
        signIn("gp-qr");
        // A random refresh token makes every run's ticket new on the backend, and the host is one
        // the helper accepts, unlike the host in the refusal test.
        String code = "https://user.qrlogin.example/login?refreshToken=" + UUID.randomUUID()
                + "&platform=pc&udid=pc-1&appId=1&ip=10.0.0.2&serverNode=OVERSEA";
        HeSDKScanCodeHelper.getInstance().generateQrLoginInfo(game, this::listen);
        ScanCodeCamera.show(game, code);
        confirmDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits for the sync result before the same code is scanned again.
        NetCall.waitFor(() -> events.size() == 1);

        // the same code again: the ticket is used up
        HeSDKScanCodeHelper.getInstance().generateQrLoginInfo(game, this::listen);
        ScanCodeCamera.show(game, code);
        NetCall.waitFor(() -> events.size() == 2);
        // The second scan fails at token verification without any dialog being answered, and the
        // backend's message follows "failed:" unchanged.
        assertEquals("[1 qrlogin asyncUserinfo success, 0 qrlogin verifyRefreshToken failed: 13  already used]", events.toString());
    }

    @Test
    public void qrLoginEndsWhenTheScanOrTheUserCancels() throws Exception {
        shadowOf(game.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        HeSDKScanCodeHelper.getInstance().generateQrLoginInfo(game, this::listen);
        // Cancelling the camera reports action 0 with empty data.
        ScanCodeCamera.cancel(game);
        HeSDKScanCodeHelper.getInstance().generateQrLoginInfo(game, this::listen);
        ScanCodeCamera.show(game, "https://user.qrlogin.example/login?refreshToken=" + UUID.randomUUID());
        confirmDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        NetCall.waitFor(() -> events.size() == 2);
        assertEquals("[0 qrlogin , 0 qrlogin uer cancel]", events.toString());

        // the confirmation dismissed with the back key
        HeSDKScanCodeHelper.getInstance().generateQrLoginInfo(game, this::listen);
        ScanCodeCamera.show(game, "https://user.qrlogin.example/login?refreshToken=" + UUID.randomUUID());
        // Cancelling the dialog with the back key takes the same path as the negative button and
        // gives the same message.
        confirmDialog().cancel();
        NetCall.waitFor(() -> events.size() == 3);
        assertEquals("0 qrlogin uer cancel", events.get(2));
    }

    @Test
    public void qrLoginRefusesACodeOfAnotherHost() throws Exception {
        shadowOf(game.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        HeSDKScanCodeHelper.getInstance().generateQrLoginInfo(game, this::listen);
        ScanCodeCamera.show(game, "https://shop.example/item?refreshToken=" + UUID.randomUUID());
        // Asserted without waiting: a code from another host is refused as soon as it is scanned.
        assertEquals("[0 qrlogin invalid qrcode]", events.toString());
    }
}
