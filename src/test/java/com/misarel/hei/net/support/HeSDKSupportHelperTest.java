/*
 * Tests the support helper's config calls against the local backend. Every request takes an IV and
 * key made by encrypting the build's certificate values with TinkUtil, so TinkUtil.init must run
 * before they are made in setUp. Each test reads the reply as JSON, or as a plain failure message,
 * from the callback.
 */
package com.misarel.hei.net.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.misarel.hei.android.okhttp.util.Parameter;
import com.misarel.hei.android.utils.NetworkUtils;
import com.misarel.hei.android.utils.TinkUtil;
import com.misarel.hei.core.BuildConfig;
import com.misarel.hei.net.NetCall;
import com.misarel.hei.net.callback.HeSDKNetCallback.ResultCode;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class HeSDKSupportHelperTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private final HeSDKSupportHelper support = HeSDKSupportHelper.getInstance();
    private byte[] iv;
    private byte[] key;

    @Before
    public void setUp() {
        BackendServer.start();
        TinkUtil.init();
        // The pair is rebuilt for each test and passed unchanged to every call.
        iv = TinkUtil.encrypt(BuildConfig.CERT_IV.getBytes());
        key = TinkUtil.encrypt(BuildConfig.CERT_KEY.getBytes());
        support.setSupportHost(BackendServer.URL);
    }


    @Test
    public void customEventsAnswerForTheMediaAsked() throws Exception {
        Parameter p = new Parameter();
        p.add("udid", "dev-1");
        p.add("media", "facebook");
        NetCall call = new NetCall();
        support.getCustomEvent(app, p, iv, key, call);
        JSONObject ret = new JSONObject(call.await().msg);
        assertEquals("facebook", ret.getString("media"));
        // The reply echoes the requested media and carries a customEvents field.
        assertTrue(ret.has("customEvents"));
    }

    @Test
    public void ipInfoIsForTheDevicesAddress() throws Exception {
        NetCall call = new NetCall();
        support.getIpInfoFromConfig(app, iv, key, call);
        assertEquals(ResultCode.SUCCESS, call.await().code);
        // The ip in the reply must equal the address NetworkUtils reports for this device.
        assertEquals(NetworkUtils.getIpAddress(app), new JSONObject(call.msg).getString("ip"));
    }

    @Test
    public void noServerFallsBackToVolleyThenFails() {
        support.setSupportHost("http://127.0.0.1:9/");
        NetCall call = new NetCall();
        support.getSupportConfig(app, new Parameter(), iv, key, call);
        assertEquals(ResultCode.FAILED, call.await().code);
        // With no server, the call ends FAILED, and the message, which must start with this
        // prefix, doubles as the assertion text.
        assertTrue(call.msg, call.msg.startsWith("getConfig failed networkResponse:"));
    }
}
