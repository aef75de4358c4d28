/*
 * Receives an ad error as a numeric code and a readable message.
 */
package com.misarel.hei.adapter.callback;

public interface AdSDKCallback {
    void onAdError(int code, String msg);
}
