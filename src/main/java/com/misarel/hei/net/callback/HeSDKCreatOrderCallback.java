/*
 * Reports an order creation's outcome: order id and server data, or a failure message.
 */
package com.misarel.hei.net.callback;

/**
 * 下单结果回调
 */
public interface HeSDKCreatOrderCallback {
    /**
     * @param orderId  SDK order id
     * @param response the order data the server returned
     */
    void onSuccess(String orderId, String response);

    void onFailed(String msg);
}
