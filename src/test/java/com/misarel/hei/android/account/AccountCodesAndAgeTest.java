/*
 * Drives the SMS, email and parental-PIN flows through the user helpers against the local
 * BackendServer. An AccountRecorder stands in as both listener interfaces, so each callback can be
 * taken by name with its arguments. The server is started once for the class, while each test
 * builds a fresh activity and registers the recorder again. Codes are read back through the
 * routes' codeSentTo, so a verify succeeds only with what the server sent for that key.
 */
package com.misarel.hei.android.account;

import static org.junit.Assert.*;

import android.app.Activity;

import com.misarel.hei.adapter.entity.UserInfo;
import com.misarel.hei.android.callback.HeSDKAccountListener;
import com.misarel.hei.android.callback.HeSDKUserListener;
import com.misarel.hei.android.constants.HeLoginChannel;
import com.misarel.hei.android.open.AccountRecorder;
import com.misarel.hei.android.open.HeSDKUserCenter;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Random;
import java.util.UUID;

import backend.AntiAddictionRoutes;
import backend.BackendServer;
import backend.UserCenterRoutes;

@RunWith(RobolectricTestRunner.class)
public class AccountCodesAndAgeTest {
    /**
     * take(name) gives the recorded arguments of that callback as an Object array, and the
     * assertions index into that array.
     */
    private final AccountRecorder rec = new AccountRecorder();
    private Activity game;

    @BeforeClass
    public static void backend() {
        BackendServer.start();
    }

    @Before
    public void setUp() {
        game = Robolectric.buildActivity(Activity.class).setup().get();
        HeSDKUserCenter.setListener(rec.as(HeSDKAccountListener.class));
        HeSDKUserHelper.getInstance().setUserListener(rec.as(HeSDKUserListener.class));
    }

    /**
     * Copies the half-open range from..to of a recorded call; for example, from 1 to 4 keeps
     * indexes 1, 2 and 3.
     */
    private static Object[] args(Object[] call, int from, int to) {
        return Arrays.copyOfRange(call, from, to);
    }

    @Test
    public void codesByUserThenByChannelUid() {
        HeSDKUserHelper users = HeSDKUserHelper.getInstance();
        // A five-digit number is refused: the callback reports the mobile channel, the "login"
        // type and result 0.
        users.sendSmsByUser(game, "login", "86", "12345");
        assertArrayEquals(new Object[]{HeLoginChannel.mobile, "login", 0}, args(rec.take("onGetVerifyCode"), 1, 4));

        // Builds a random 11-digit number starting with 138 so each run asks for a fresh number:
        // 10000000 plus 0..89999998 always gives eight more digits.
        String phone = "138" + (10000000 + new Random().nextInt(89999999));
        users.sendSmsByUser(game, "login", "86", phone);
        // On success, indexes 3 to 6 hold 1, an empty message, 60 and 6.
        assertArrayEquals(new Object[]{1, "", 60, 6}, args(rec.take("onGetVerifyCode"), 3, 7));
        users.verifySmsByUser(game, "login", "86", phone, "x");
        assertEquals(0, rec.take("onVerifyCode")[3]);
        // The channel uid is the country code and the number joined by a dash, and the same key
        // fetches the code the server sent.
        users.verifySmsByUser(game, "login", "86", phone, UserCenterRoutes.codeSentTo("86-" + phone));
        Object[] verified = rec.take("onVerifyCode");
        assertEquals(1, verified[3]);
        assertEquals("86-" + phone, ((UserInfo) verified[4]).getChannelUid());

        // The by-cid calls take that channel uid directly, with no separate country code.
        users.sendSmsByCid(game, "bind", "86-" + phone);
        assertEquals(1, rec.take("onGetVerifyCode")[3]);
        users.verifySmsByCid(game, "bind", "86-" + phone, UserCenterRoutes.codeSentTo("86-" + phone));
        verified = rec.take("onVerifyCode");
        assertArrayEquals(new Object[]{HeLoginChannel.mobile, "bind", 1}, args(verified, 1, 4));

        // An address without an @ sign is refused with result 0.
        users.sendEmailByUser(game, "login", "email", "not-a-mail");
        assertEquals(0, rec.take("onGetVerifyCode")[3]);
        users.sendEmailByUser(game, "login", "email", "a@mail.example");
        assertArrayEquals(new Object[]{HeLoginChannel.email, "login", 1}, args(rec.take("onGetVerifyCode"), 1, 4));
    }

    @Test
    public void parentalPinAndAge() {
        // A role with a fresh random user id is submitted first, so the PIN and mail stored below
        // belong to a new user in every run.
        UserInfo role = new UserInfo();
        role.setUserID(UUID.randomUUID().toString());
        HeSDKUserCenter.submitUserInfo(game, role);
        HeSDKAbroadAntiAddictionHelper abroad = HeSDKAbroadAntiAddictionHelper.getInstance();
        String mail = "p" + role.getUserID().substring(0, 6) + "@mail.example";

        abroad.getEmailCode(game, mail);
        assertEquals(1, rec.take("onGetEmailCode")[1]);
        // A wrong code is refused with result 0.
        abroad.savePin(game, mail, "x", "1234");
        assertEquals(0, rec.take("onSavePin")[1]);
        abroad.savePin(game, mail, AntiAddictionRoutes.codeSentTo(mail), "1234");
        assertEquals("1234", rec.take("onSavePin")[3]);
        abroad.verifyPin(game, "0000");
        assertEquals(0, rec.take("onVerifyPin")[1]);
        abroad.verifyPin(game, "1234");
        assertEquals(1, rec.take("onVerifyPin")[1]);
        abroad.getMail(game);
        assertEquals(mail, rec.take("onGetMail")[3]);
        // A new code is needed for the reset; its callback is taken but not checked.
        abroad.getEmailCode(game, mail);
        rec.take("onGetEmailCode");
        abroad.resetPin(game, AntiAddictionRoutes.codeSentTo(mail), "5678");
        assertEquals("5678", rec.take("onResetPin")[3]);

        // Age 12 is reported here, and the region reply below then carries 12 at index 3 and 18 at
        // index 4.
        abroad.reportUserAge(game, 12);
        assertArrayEquals(new Object[]{true, "0"}, args(rec.take("onReportUserAge"), 3, 5));
        abroad.queryAgeLimitInfo(game);
        assertEquals(true, rec.take("onQueryAge")[3]);
        abroad.fetchUserRegionInfo(game, true);
        Object[] region = rec.take("onFetchUserRegionInfo");
        assertArrayEquals(new Object[]{1, 12, 18}, new Object[]{region[1], region[3], region[4]});
        assertEquals(true, region[6]);
    }
}
