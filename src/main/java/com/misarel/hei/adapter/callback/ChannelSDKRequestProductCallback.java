/*
 * Returns a result code with the list of products or purchases that a store query found.
 */
package com.misarel.hei.adapter.callback;

import com.misarel.hei.adapter.entity.PaymentInfo;

import java.util.List;

public interface ChannelSDKRequestProductCallback {
    void onResult(int code, List<PaymentInfo> paymentInfos);
}
