/*
 * Tests the payment helper's order lifecycle against the local backend. createOrder turns
 * createOrder2's two callbacks into a two-slot array, and check queries an order's state. The
 * first test walks an order from created (state 0) through purchase validation to paid (state 2).
 * TinkUtil is initialised in setUp, before any call that takes the builder's init IV and secret.
 */
package com.misarel.hei.net.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.misarel.hei.android.HeSDKBuilder;
import com.misarel.hei.android.okhttp.util.Parameter;
import com.misarel.hei.android.utils.MD5EncodeUtil;
import com.misarel.hei.android.utils.TinkUtil;
import com.misarel.hei.net.NetCall;
import com.misarel.hei.net.callback.HeSDKCreatOrderCallback;
import com.misarel.hei.net.callback.HeSDKNetCallback.ResultCode;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class HeSDKPaymentHelperTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private final HeSDKPaymentHelper pay = HeSDKPaymentHelper.getInstance();

    @Before
    public void setUp() {
        BackendServer.start();
        TinkUtil.init();
        pay.setPaymentHost(BackendServer.URL);
    }


    /** Creates an order; returns {orderId} or {null, failure message}. */
    private String[] createOrder(String sign) {
        Parameter p = new Parameter();
        p.add("channelName", "googleplay");
        p.add("userId", "u1");
        p.add("goodsId", "gem_10");
        p.add("price", "0.99");
        p.add("currency", "USD");
        p.add("sign", sign);
        // Slot 1 stays null until a callback runs. Success sets it to an empty string so that
        // waitFor stops; failure leaves slot 0 null and puts the message in slot 1.
        String[] result = new String[2];
        // An empty Parameter goes in the first position, and the order fields go in the second.
        pay.createOrder2(app, new Parameter(), p, HeSDKBuilder.getInstance().getInitIv(), HeSDKBuilder.getInstance().getInitSecret(),
                new HeSDKCreatOrderCallback() {
                    @Override
                    public void onSuccess(String orderId, String response) {
                        result[0] = orderId;
                        result[1] = "";
                    }

                    @Override
                    public void onFailed(String msg) {
                        result[1] = msg;
                    }
                });
        NetCall.waitFor(() -> result[1] != null);
        return result;
    }

    private NetCall check(String orderId) {
        Parameter p = new Parameter();
        p.add("orderIds", orderId);
        p.add("userId", "u1");
        NetCall call = new NetCall();
        pay.queryOrderStateNet(app, p, call);
        return call.await();
    }

    @Test
    public void orderIsCreatedThenVerifiedForThePurchaseNamingIt() throws Exception {
        // The sign is the upper-case MD5 of goodsId, currency, price and the salt joined in that
        // order, here gem_10, USD and 0.99.
        String orderId = createOrder(MD5EncodeUtil.MD5Encode("gem_10USD0.99YOUR_ORDER_SIGN_SALT").toUpperCase())[0];
        // The order id must be all digits, and a freshly created order reads state 0.
        assertTrue(orderId.matches("\\d+"));
        assertEquals("0", check(orderId).msg);

        JSONObject purchase = new JSONObject().put("orderId", "GPA.1").put("productId", "gem_10").put("purchaseState", 0)
                .put("purchaseToken", "tok").put("obfuscatedProfileId", orderId).put("obfuscatedAccountId", "u1-gem_10");
        Parameter p = new Parameter();
        p.add("userId", "u1");
        p.add("orderIds", orderId);
        // purchaseDatas is a JSON array whose entries are purchase JSON strings, not nested
        // objects.
        p.add("purchaseDatas", new JSONArray().put(purchase.toString()).toString());
        NetCall verified = new NetCall();
        pay.netValidateOrder(app, p, verified);
        JSONObject item = new JSONArray(verified.await().msg).getJSONObject(0);
        assertEquals(orderId, item.getString("orderId"));
        assertEquals("SUCCESS", item.getString("subOrderPayState"));

        NetCall paid = check(orderId);
        assertEquals(ResultCode.SUCCESS, paid.code);
        // After validation, the same query returns SUCCESS with state 2.
        assertEquals("2", paid.msg);
    }

    @Test
    public void badSignAndUnknownOrdersFail() {
        String[] refused = createOrder("NOT-THE-SIGN");
        assertEquals(null, refused[0]);
        // The failure message must contain the order-creation failure text, and the message itself
        // is the assertion text.
        assertTrue(refused[1], refused[1].contains("订单生成失败"));

        NetCall unknown = check("42");
        assertEquals(ResultCode.FAILED, unknown.code);
        // An order id that was never created comes back FAILED with state -1.
        assertEquals("-1", unknown.msg);
    }
}
