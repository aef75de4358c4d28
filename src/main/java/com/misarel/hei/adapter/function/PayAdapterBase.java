/*
 * Channels must implement pay and the three store queries. The other methods are defaults that a
 * channel overrides to add order parameters, handle purchase data or change the yes-or-no answers.
 */
package com.misarel.hei.adapter.function;

import android.app.Activity;

import com.misarel.hei.adapter.callback.ChannelSDKCallback;
import com.misarel.hei.adapter.callback.ChannelSDKRequestProductCallback;
import com.misarel.hei.adapter.entity.PaymentInfo;
import com.misarel.hei.adapter.entity.UserInfo;

import java.util.HashMap;
import java.util.List;

/**
 * A channel's payment. pay reports through ChannelSDKCallback: 1 paid, 2 cancelled, 3 already
 * owned, 4 pending, 0 failed.
 */
public abstract class PayAdapterBase {

    public abstract void pay(Activity activity, PaymentInfo payInfo, UserInfo userInfo, ChannelSDKCallback callback);

    public abstract void requestInAppProductInfo(Activity activity, List<PaymentInfo> paymentInfos, ChannelSDKRequestProductCallback callback);

    public abstract void requestSubProductInfo(Activity activity, List<PaymentInfo> paymentInfos, ChannelSDKRequestProductCallback callback);

    public abstract void queryPurchases(Activity activity, List<PaymentInfo> productList, ChannelSDKRequestProductCallback callback);

    /**
     * Extra parameters the server needs to verify an order with the channel.
     */
    public HashMap<String, String> getVerifyOrderExtra() {
        // Returns a new empty map on each call, so a caller may add entries without affecting
        // later calls.
        return new HashMap<>();
    }

    /**
     * Extra parameters sent when the server order is created.
     */
    public HashMap<String, String> createOrderExtra(PaymentInfo paymentInfo, UserInfo userInfo) {
        // By default both arguments are ignored and a new empty map is returned.
        return new HashMap<>();
    }

    public boolean hasQueryMissOrder() {
        return false;
    }

    public boolean needVerifyOrderStatus() {
        return false;
    }

    public boolean needLogin(Activity activity) {
        return true;
    }

    /**
     * savePaymentMsg and consumeAsync do nothing here, so msg is dropped unless a channel
     * overrides them.
     */
    public void savePaymentMsg(Activity activity, String msg) {
    }

    public void consumeAsync(Activity activity, String msg) {
    }

    public String getChannelAppId() {
        return null;
    }
}
