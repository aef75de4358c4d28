/*
 * Sends the anti-addiction PIN, age and user-region requests to a configurable host as AES-GCM
 * encrypted JSON, and decrypts the replies. Each public endpoint method only supplies its route to
 * commonPost. commonPost unwraps the key through TinkUtil and encrypts the parameter JSON under a
 * fresh IV. It then posts a ciphertext/iv envelope with cached device and app headers, decrypts
 * the reply envelope, and hands the reply's ret string or a failure to the callback. All state
 * lives in one lazily created instance, and the host must be set before requests are made.
 */
package com.misarel.hei.net.usercenter;

import android.content.Context;
import android.text.TextUtils;

import com.misarel.hei.android.okhttp.HttpRequest;
import com.misarel.hei.android.okhttp.listener.ResponseListener;
import com.misarel.hei.android.okhttp.util.Parameter;
import com.misarel.hei.android.utils.AESGcmUtil;
import com.misarel.hei.android.utils.HeLog;
import com.misarel.hei.android.utils.PropertiesUtils;
import com.misarel.hei.android.utils.SysUtils;
import com.misarel.hei.android.utils.TinkUtil;
import com.misarel.hei.android.utils.UDIDUtils;
import com.misarel.hei.net.callback.HeSDKNetCallback;

import org.json.JSONObject;

public class HeSDKAntiAddictionHelper {
    /**
     * Single shared instance, created on the first getInstance call and kept for the process
     * lifetime.
     */
    private static HeSDKAntiAddictionHelper mInstance;
    private static final String TAG = "[HeSDKAntiAddictionHelper] ";
    /**
     * Prefix joined to each route with no separator added, so with the default empty value the URL
     * is just the route, such as "/api/antiaddiction/pin/save".
     */
    private String antiAddictionHost = "";

    /**
     * Header set built on the first request and reused for every later one.
     */
    private Parameter parameter = null;

    private HeSDKAntiAddictionHelper() {}

    public static HeSDKAntiAddictionHelper getInstance() {
        if (mInstance == null) {
            mInstance = new HeSDKAntiAddictionHelper();
        }
        return mInstance;
    }

    public String getAntiAddictionHost() {
        return antiAddictionHost;
    }

    public void setAntiAddictionHost(String antiAddictionHost) {
        this.antiAddictionHost = antiAddictionHost;
    }

    /**
     * Header values are read once, from the Context passed on the first call. Later calls return
     * the same Parameter whatever Context they pass, so config or version changes after that point
     * are not reflected.
     */
    private Parameter getHeSDKHeader(Context context) {
        if (parameter == null) {
            parameter = new Parameter();
            parameter.add("sdk-udid", UDIDUtils.getAndroidId(context));
            parameter.add("sdk-appid", PropertiesUtils.getInstance().getBasicConfigValueFromAssets(context, "appId"));
            parameter.add("sdk-channelname", PropertiesUtils.getInstance().getBasicConfigValueFromAssets(context, "gsp_channel_name"));
            parameter.add("sdk-gameversion", SysUtils.getVersionName(context));
            parameter.add("sdk-platform", PropertiesUtils.getInstance().getBasicConfigValueFromAssets(context, "gsp_dc_platform"));
        }
        return parameter;
    }

    /**
     * The endpoint wrappers differ only in route. Callers build the field set each route expects,
     * because commonPost encrypts data exactly as given.
     */
    public void getCodeByEmail(Context context, Parameter data, byte[] key, HeSDKNetCallback callback) {
        commonPost(context, "/api/antiaddiction/pin/getcode", data, key, callback);
    }

    public void save(Context context, Parameter data, byte[] key, HeSDKNetCallback callback) {
        commonPost(context, "/api/antiaddiction/pin/save", data, key, callback);
    }

    public void verify(Context context, Parameter data, byte[] key, HeSDKNetCallback callback) {
        commonPost(context, "/api/antiaddiction/pin/verify", data, key, callback);
    }

    public void reset(Context context, Parameter data, byte[] key, HeSDKNetCallback callback) {
        commonPost(context, "/api/antiaddiction/pin/reset", data, key, callback);
    }

    public void getMail(Context context, Parameter data, byte[] key, HeSDKNetCallback callback) {
        commonPost(context, "/api/antiaddiction/pin/getmail", data, key, callback);
    }

    public void reportAge(Context context, Parameter data, byte[] key, HeSDKNetCallback callback) {
        commonPost(context, "/api/antiaddiction/age/report", data, key, callback);
    }

    public void queryAgeLimitInfo(Context context, Parameter data, byte[] key, HeSDKNetCallback callback) {
        commonPost(context, "/api/antiaddiction/age/query", data, key, callback);
    }

    public void fetchUserRegionInfo(Context context, Parameter data, byte[] key, HeSDKNetCallback callback) {
        commonPost(context, "/api/manager/user/query", data, key, callback);
    }


    /**
     * key is a wrapped key that is unwrapped through TinkUtil.decrypt twice: once to encrypt the
     * request and again inside the response listener to decrypt the reply.
     */
    public void commonPost(Context context, final String router, Parameter data, final byte[] key, final HeSDKNetCallback callback) {
        final String url = getAntiAddictionHost() + router;
        String requestJson = data.toParameterJson().toString();
        // A new IV for every request, because AES-GCM must not reuse an IV under the same key; the
        // IV travels next to the ciphertext so the server can decrypt.
        byte[] iv = AESGcmUtil.generateIV();
        byte[] cipherText = AESGcmUtil.encrypt(requestJson.getBytes(), TinkUtil.decrypt(key), iv);

        Parameter finalParams = new Parameter();
        // Ciphertext and IV go through AESGcmUtil.encode so both binary values fit in JSON
        // strings. The reply is expected in the same two-field envelope.
        finalParams.add("ciphertext", AESGcmUtil.encode(cipherText));
        finalParams.add("iv", AESGcmUtil.encode(iv));

        HttpRequest.JsonPOST(context, url, getHeSDKHeader(context), finalParams.toParameterJson().toString(), new ResponseListener() {
            @Override
            public void onResponse(String responseString, Exception e) {
                // On a transport exception or an empty body, FAILED is reported with the raw
                // response string, which may itself be null or empty.
                if (e != null || TextUtils.isEmpty(responseString)) {
                    HeLog.e(TAG, router + " response 请求失败: " + responseString, e);
                    callback.onResult(HeSDKNetCallback.ResultCode.FAILED, responseString);
                    return;
                }
                try {
                    JSONObject envelope = new JSONObject(responseString);
                    // optString yields an empty string for a missing field instead of throwing, so
                    // an envelope without ciphertext or iv gets past this step.
                    byte[] replyCipherText = AESGcmUtil.decode(envelope.optString("ciphertext"));
                    byte[] replyIv = AESGcmUtil.decode(envelope.optString("iv"));
                    String replyText = new String(AESGcmUtil.decrypt(replyCipherText, TinkUtil.decrypt(key), replyIv));
                    JSONObject replyJson = new JSONObject(replyText);
                    // optInt returns 0 when "code" is absent or not numeric, so a decrypted reply
                    // with no code field is treated as success and its ret is passed on.
                    final int code = replyJson.optInt("code");
                    if (code == 0) {
                        final String ret = replyJson.optString("ret");
                        HeLog.i(TAG, "ret = " + ret);
                        callback.onResult(HeSDKNetCallback.ResultCode.SUCCESS, ret);
                    } else {
                        HeLog.e(TAG + router + " response code 错误: " + replyJson);
                        // For a non-zero code, the whole decrypted reply JSON goes to the
                        // callback, not just ret, so callers can read the server's error fields.
                        callback.onResult(HeSDKNetCallback.ResultCode.FAILED, replyJson.toString());
                    }
                } catch (Exception ex) {
                    // Any parse, decode or decryption exception reports FAILED with the
                    // still-encrypted raw response, not decrypted text.
                    HeLog.e(TAG, router + " failed " + responseString, ex);
                    callback.onResult(HeSDKNetCallback.ResultCode.FAILED, responseString);
                }
            }
        });
    }
}
