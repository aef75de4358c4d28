/*
 * Tests account login, phone verification codes and anti-addiction PINs against the local backend.
 * Login and code requests take the builder's init IV and secret, while anti-addiction calls take
 * the builder's anti-addiction key. The codes the backend sent are read straight from
 * UserCenterRoutes and AntiAddictionRoutes, so a test can log in with the real code and with one
 * that is certainly wrong. Each step awaits its NetCall before the next, since later requests
 * depend on server state that earlier ones created.
 */
package com.misarel.hei.net.usercenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.misarel.hei.android.HeSDKBuilder;
import com.misarel.hei.android.okhttp.util.Parameter;
import com.misarel.hei.android.utils.TinkUtil;
import com.misarel.hei.net.NetCall;
import com.misarel.hei.net.callback.HeSDKNetCallback.ResultCode;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.AntiAddictionRoutes;
import backend.BackendServer;
import backend.UserCenterRoutes;

@RunWith(RobolectricTestRunner.class)
public class HeSDKUserCenterHelperTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private final HeSDKUserCenterHelper center = HeSDKUserCenterHelper.getInstance();

    @Before
    public void setUp() {
        BackendServer.start();
        TinkUtil.init();
        center.setAccountHost(BackendServer.URL);
    }


    private NetCall login(Parameter params) {
        NetCall call = new NetCall();
        center.loginUserCenter(app, params, HeSDKBuilder.getInstance().getInitIv(), HeSDKBuilder.getInstance().getInitSecret(), call);
        return call.await();
    }

    /**
     * Builds a Parameter from key, value pairs; for example params("a","1","b","2") adds a=1 and
     * b=2. An odd number of strings throws ArrayIndexOutOfBoundsException.
     */
    private static Parameter params(String... kv) {
        Parameter p = new Parameter();
        for (int i = 0; i < kv.length; i += 2) {
            p.add(kv[i], kv[i + 1]);
        }
        return p;
    }

    @Test
    public void loginComesBackDecryptedForTheAccountSent() throws Exception {
        NetCall first = login(params("channelName", "googleplay", "channelUid", "gp-777", "channelToken", "auth", "appId", "1"));
        assertEquals(ResultCode.SUCCESS, first.code);
        JSONObject user = new JSONObject(first.msg);
        assertEquals("gp-777", user.getString("channelUid"));

        // The second login leaves out the token; the same channelUid must map to the same userID
        // while a new heiToken is issued.
        JSONObject again = new JSONObject(login(params("channelName", "googleplay", "channelUid", "gp-777")).msg);
        assertEquals(user.getString("userID"), again.getString("userID"));
        assertNotEquals(user.getString("heiToken"), again.getString("heiToken"));
    }

    @Test
    public void mobileLoginTakesOnlyTheCodeSentToThatPhone() throws Exception {
        String phone = "86-13800000001";
        NetCall sent = new NetCall();
        center.getVerifyCode(app, params("channelName", "mobile", "phone", phone), HeSDKBuilder.getInstance().getInitIv(),
                HeSDKBuilder.getInstance().getInitSecret(), sent);
        assertEquals(6, new JSONObject(sent.await().msg).getInt("codeLength"));
        // Reads the code the backend stored for this phone.
        String code = UserCenterRoutes.codeSentTo(phone);

        // Whichever of two fixed codes differs from the real one is sent, so the code is always
        // wrong.
        NetCall wrong = login(params("channelName", "mobile", "phone", phone, "code", code.equals("111111") ? "222222" : "111111"));
        assertEquals(ResultCode.GAME_SERVER_FAILURE, wrong.code);
        // A wrong code is reported as GAME_SERVER_FAILURE, with server code 32 in the message.
        assertEquals(32, new JSONObject(wrong.msg).getInt("code"));

        NetCall right = login(params("channelName", "mobile", "phone", phone, "code", code));
        assertEquals(ResultCode.SUCCESS, right.code);
        // unionid is the phone number without its country prefix and hyphen.
        assertEquals("13800000001", new JSONObject(right.msg).getString("unionid"));
    }

    @Test
    public void codeRefusalIsToldByItsServerCode() {
        NetCall call = new NetCall();
        center.getVerifyCode(app, params("channelName", "mobile", "phone", "not-a-phone"), HeSDKBuilder.getInstance().getInitIv(),
                HeSDKBuilder.getInstance().getInitSecret(), call);
        assertEquals(ResultCode.FAILED, call.await().code);
        // The server's own refusal text is passed through unchanged as msg.
        assertEquals("请检查手机号码格式,该号码无法发送短信验证码", call.msg);
    }

    @Test
    public void noServerIsAGameServerFailure() {
        center.setAccountHost("http://127.0.0.1:9/");
        NetCall call = login(params("channelName", "googleplay", "channelUid", "gp-1"));
        assertEquals(ResultCode.GAME_SERVER_FAILURE, call.code);
        // With no server, the result is GAME_SERVER_FAILURE and no message at all.
        assertNull(call.msg);
    }

    @Test
    public void pinSavedWithTheMailedCodeIsTheOneVerified() throws Exception {
        HeSDKAntiAddictionHelper anti = HeSDKAntiAddictionHelper.getInstance();
        anti.setAntiAddictionHost(BackendServer.URL);
        byte[] key = HeSDKBuilder.getInstance().getAntiAddictionKey();
        NetCall mailed = new NetCall();
        anti.getCodeByEmail(app, params("appId", "1", "uid", "u9", "email", "kid@example.com"), key, mailed);
        // expireTime must be positive, and the reply itself serves as the assertion text.
        assertTrue(mailed.await().msg, new JSONObject(mailed.msg).optLong("expireTime") > 0);

        NetCall saved = new NetCall();
        anti.save(app, params("appId", "1", "uid", "u9", "email", "kid@example.com",
                "code", AntiAddictionRoutes.codeSentTo("kid@example.com"), "pin", "4321"), key, saved);
        assertEquals("4321", new JSONObject(saved.await().msg).getString("pin"));

        NetCall wrong = new NetCall();
        anti.verify(app, params("appId", "1", "uid", "u9", "pin", "0000"), key, wrong);
        assertEquals(ResultCode.FAILED, wrong.await().code);
        // A PIN other than the saved one fails with server code 49.
        assertEquals(49, new JSONObject(wrong.msg).getInt("code"));

        NetCall right = new NetCall();
        anti.verify(app, params("appId", "1", "uid", "u9", "pin", "4321"), key, right);
        assertEquals(ResultCode.SUCCESS, right.await().code);
    }
}
