/*
 * Drives the SDK's account entry points from a bare activity against a local backend and checks
 * what the SDK reports to its listener. BackendServer starts once for the class. setUp then points
 * HeSDKBuilder at a fresh activity, clears cached users and installs a new AccountRecorder as the
 * listener, so every test begins logged out with an empty record. mobileDialog is the shared path
 * for mobile logins and binds: it fills the SDK's dialog with a fresh number and the code the
 * backend recorded for it. The last test switches to GameActivity with an SdkClient to follow
 * real-name checks and play-time limits through the game's own callbacks.
 */
package com.misarel.hei.android.open;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.provider.Settings;
import android.widget.EditText;

import com.misarel.hei.adapter.entity.UserInfo;
import com.misarel.hei.android.HeSDKBuilder;
import com.misarel.hei.android.account.HeSDKAccountHelper;
import com.misarel.hei.android.account.HeSDKCubeHelper;
import com.misarel.hei.android.account.HeSDKUserInfoManager;
import com.misarel.hei.android.callback.HeSDKAccountListener;
import com.misarel.hei.android.callback.HeSdkVerifiedCallBack;
import com.misarel.hei.android.view.MobileLoginDialog;
import com.misarel.hei.common.SdkCallback;
import com.misarel.hei.common.SdkClient;
import com.misarel.hei.core.R;
import com.misarel.hei.example.ConsoleRun;
import com.misarel.hei.example.GameActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Random;

import backend.BackendServer;
import backend.UserCenterRoutes;

@RunWith(RobolectricTestRunner.class)
public class HeSDKUserCenterTest {
    /**
     * Records each listener call: index 0 of a taken record holds the call's name, so the reported
     * arguments start at index 1.
     */
    private final AccountRecorder rec = new AccountRecorder();
    private Activity game;

    @BeforeClass
    public static void backend() {
        // Runs once for the whole class, so all tests share one backend and the codes it records.
        BackendServer.start();
    }

    @Before
    public void setUp() {
        game = Robolectric.buildActivity(Activity.class).setup().get();
        HeSDKBuilder.getInstance().setActivity(game);
        // Both the stored cache and the in-memory one are cleared, so a login left by an earlier
        // test cannot carry over into this one.
        HeSDKUserInfoManager.getInstance().resetAllUserLocalCache(game);
        HeSDKUserInfoManager.getInstance().resetUserCache();
        // Replaced in every setUp because rec belongs to this test instance.
        HeSDKUserCenter.setListener(rec.as(HeSDKAccountListener.class));
    }

    /** Logs in a new mobile number through the SDK's mobile dialog; returns "86-number". */
    public static String mobileDialog(AccountRecorder rec, Runnable open) {
        // nextInt(89999999) gives 0 to 89999998, so the suffix runs from 10000000 to 99999998 and
        // the number always has 11 digits; for example, 0 gives 13910000000. The random part makes
        // a clash with a number registered earlier unlikely.
        String phone = "139" + (10000000 + new Random().nextInt(89999999));
        open.run();
        MobileLoginDialog dialog = null;
        // open may show a dialog on top of earlier ones, so the loop keeps the last
        // MobileLoginDialog still showing; the assert fails the test if open showed none.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof MobileLoginDialog && d.isShowing()) {
                dialog = (MobileLoginDialog) d;
            }
        }
        assertNotNull(dialog);
        ((EditText) dialog.findViewById(R.id.he_login_et_num)).setText(phone);
        dialog.findViewById(R.id.he_login_tv_num).performClick();
        // The code is read from the backend's record for the prefixed number, so the wait blocks
        // until the send request has reached the backend.
        AccountRecorder.idleUntil(() -> UserCenterRoutes.codeSentTo("86-" + phone) != null);
        ((EditText) dialog.findViewById(R.id.he_login_et_code)).setText(UserCenterRoutes.codeSentTo("86-" + phone));
        dialog.findViewById(R.id.he_login_btn_confirm).performClick();
        // Returns the id with the 86 prefix, the form the SDK reports as channel uid; the login or
        // bind result stays in rec for the caller to take.
        return "86-" + phone;
    }

    @Test
    public void guestLoginThenSwitch() {
        // The guest account is keyed on ANDROID_ID: the value set here comes back below as the
        // user's channel uid.
        Settings.Secure.putString(game.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
        HeSDKUserCenter.login(game, "guest");
        Object[] login = rec.take("onLogin");
        // Position 1 is the status; 1 is what a successful login reports throughout these tests,
        // with the user at position 2.
        assertEquals(1, login[1]);
        assertEquals("guest", ((UserInfo) login[2]).getFrom());
        assertEquals("a1b2c3d4", ((UserInfo) login[2]).getChannelUid());

        HeSDKUserCenter.switchAccount(game, "guest");
        assertEquals(1, rec.take("onSwitchSDKAccount")[1]);
    }

    @Test
    public void googlePlayLoginReportsTheLibraryFailure() {
        // The Google Play channel's login fails here (ChannelAdaptersTest sees the adapter report
        // failure 0), and the SDK passes that on as status 0 with no user.
        HeSDKUserCenter.login(game, "googleplay");
        Object[] login = rec.take("onLogin");
        assertEquals(0, login[1]);
        assertNull(login[2]);
    }

    @Test
    public void loginOnAChannelWithoutAccountsReportsTheFailure() {
        // A channel that offers no accounts gives the same failure shape: status 0 and a null
        // user.
        HeSDKUserCenter.login(game, "appsflyer");
        Object[] login = rec.take("onLogin");
        assertEquals(0, login[1]);
        assertNull(login[2]);
    }

    @Test
    public void mobileDialogLoginThenLogout() {
        HeSDKUserCenter.login(game, "mobile");
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Confirming with an empty number only shows the input-number toast and leaves the dialog
        // open; closing it is what reports status 2 to onLogin.
        dialog.findViewById(R.id.he_login_btn_confirm).performClick();
        assertEquals(game.getString(R.string.he_login_inputnum), ShadowToast.getTextOfLatestToast());
        dialog.findViewById(R.id.he_login_btn_close).performClick();
        assertEquals(2, rec.take("onLogin")[1]);

        String uid = mobileDialog(rec, () -> HeSDKUserCenter.login(game, "mobile"));
        Object[] login = rec.take("onLogin");
        assertEquals(1, login[1]);
        assertEquals(uid, ((UserInfo) login[2]).getChannelUid());
        assertTrue(HeSDKUserCenter.isLogin());

        HeSDKUserCenter.logout(game);
        Object[] logout = rec.take("onLogout");
        assertEquals(1, logout[1]);
        // Position 3 of onLogout carries the channel that was logged out of.
        assertEquals("mobile", logout[3]);
        assertFalse(HeSDKUserCenter.isLogin());
    }

    @Test
    public void phoneBindByCodeAndRoleData() {
        String uid = mobileDialog(rec, () -> HeSDKUserCenter.login(game, "mobile"));
        rec.take("onLogin");
        // The first code request reports 1, with 6 at position 4.
        HeSDKAccountHelper.getInstance().sendSms(game, uid);
        Object[] fetched = rec.take("OnFetchMobileCode");
        assertEquals(1, fetched[1]);
        assertEquals(6, fetched[4]);
        // A wrong code yields bind status 0; a fresh request is then made, so the right code
        // entered next is the latest one the backend recorded for uid.
        HeSDKAccountHelper.getInstance().valuateSms(game, uid, "000000x");
        assertEquals(0, rec.take("onBindAccount")[1]);
        HeSDKAccountHelper.getInstance().sendSms(game, uid);
        rec.take("OnFetchMobileCode");
        HeSDKAccountHelper.getInstance().valuateSms(game, uid, UserCenterRoutes.codeSentTo(uid));
        Object[] bound = rec.take("onBindAccount");
        assertEquals(1, bound[1]);
        assertEquals(uid, ((UserInfo) bound[3]).getChannelUid());

        UserInfo role = new UserInfo();
        role.setUserID("role-7");
        role.setGameServerId("s1");
        role.setLevel("3");
        // submitUserInfo takes the role's id and server, while the channel uid stays the one from
        // the mobile login.
        HeSDKUserCenter.submitUserInfo(game, role);
        assertEquals("role-7", HeSDKUserInfoManager.getInstance().getGameUserId());
        assertEquals("s1", HeSDKUserCenter.getUser().getGameServerId());
        assertEquals(uid, HeSDKUserCenter.getUser().getChannelUid());
    }

    @Test
    public void realNameThenQueryAndLimit() throws Exception {
        // the app's process as a device starts it: its providers, then the game's activity
        ConsoleRun.createProviders();
        ActivityController<GameActivity> started = Robolectric.buildActivity(GameActivity.class).setup();
        game = started.get();
        AccountRecorder gameEvents = new AccountRecorder();
        // Built only for its effect and not kept; from here on the SDK's results reach gameEvents
        // through the SdkCallback.
        new SdkClient(game, gameEvents.as(SdkCallback.class));
        AccountRecorder cb = new AccountRecorder();
        HeSdkVerifiedCallBack verified = cb.as(HeSdkVerifiedCallBack.class);
        // Asked before anyone is logged in, the verified query reports false at position 1.
        HeSDKUserCenter.getVerifiedInfo(game, true, null, verified);
        assertEquals(false, cb.take("onVerifiedResult")[1]);

        mobileDialog(gameEvents, () -> HeSDKUserCenter.login(game, "mobile"));
        gameEvents.take("onLogin");
        HeSDKCubeHelper.getInstance().realName(game, "Li Lei", "11010119900101123", verified);
        // The 17-character number gets 0 at position 4; the 18-character one built next gets 1
        // there.
        assertEquals(0, cb.take("onRealNameVerification")[4]);
        // The birth part is the current year minus 12, followed by 0101, so the holder is 12 on
        // every day of the run's year. For a current year Y the number is 110101, then Y-12, then
        // 01011234: 18 characters.
        String minor = "110101" + (java.time.LocalDate.now().getYear() - 12) + "01011234";
        HeSDKCubeHelper.getInstance().realName(game, "Li Lei", minor, verified);
        Object[] real = cb.take("onRealNameVerification");
        assertArrayEquals(new Object[]{true, 0, 12, 1}, java.util.Arrays.copyOfRange(real, 1, 5));

        // After verification the same query reports true, with age 12 at position 3.
        HeSDKUserCenter.getVerifiedInfo(game, false, null, verified);
        Object[] info = cb.take("onVerifiedResult");
        assertEquals(true, info[1]);
        assertEquals(12, info[3]);

        // five minutes in the foreground: the play-time check finds the minor's limit
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        // take removes the notice it returns, so the final noneMatch looks only at notices
        // recorded after this point.
        assertNotNull(gameEvents.take("onLimitNotify")[1]);
        // in the background the checks stop
        started.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        Thread.sleep(2000); // time for the answer of a check made in those five minutes
        // The main looper is idled again after the real sleep, so work posted by a reply that
        // arrived during it runs before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(gameEvents.calls.stream().noneMatch(c -> c[0].equals("onLimitNotify")));
    }
}
