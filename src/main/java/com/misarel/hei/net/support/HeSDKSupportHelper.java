/*
 * Sends encrypted POST requests to a settable support host and reports the decrypted answers
 * through HeSDKNetCallback. Each request turns its input into a string, AES-CBC encrypts it with
 * an IV and key from TinkUtil.decrypt, and posts it as one "data" field under a shared header.
 * consumeData reads the reply: "code" must be 0, and "ret" is decrypted with the same IV and key.
 * Only getSupportConfig retries through Volley when okhttp fails, and every URL is the host
 * followed by a path.
 */
package com.misarel.hei.net.support;

import android.content.Context;
import android.text.TextUtils;

import com.misarel.hei.android.okhttp.HttpRequest;
import com.misarel.hei.android.okhttp.listener.ResponseListener;
import com.misarel.hei.android.okhttp.util.Parameter;
import com.misarel.hei.android.utils.AESCbcUtil;
import com.misarel.hei.android.utils.CommonUtils;
import com.misarel.hei.android.utils.HeLog;
import com.misarel.hei.android.utils.NetworkUtils;
import com.misarel.hei.android.utils.PropertiesUtils;
import com.misarel.hei.android.utils.SysUtils;
import com.misarel.hei.android.utils.TinkUtil;
import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.misarel.hei.android.volley.utils.VolleyCallBack;
import com.misarel.hei.android.volley.utils.VolleyRequest;
import com.misarel.hei.net.callback.HeSDKNetCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支持性接口请求帮助类
 **/
public class HeSDKSupportHelper {
    private static final String TAG = "[HeSDKSupportHelper] ";

    /**
     * 单例对象
     */
    public static HeSDKSupportHelper mInstance = null;

    /**
     * 支持性接口host
     */
    private String supportHost = "";

    /**
     * 公共参数
     */
    private Parameter parameter = null;

    private HeSDKSupportHelper() {

    }

    public static HeSDKSupportHelper getInstance() {
        // The instance is created lazily on first use and then shared by all callers, along with
        // its host and cached header.
        if (mInstance == null) {
            mInstance = new HeSDKSupportHelper();
        }
        return mInstance;
    }

    /**
     * 获取支持性接口host
     */
    public String getSupportHost() {
        return supportHost;
    }

    /**
     * 设置支持性接口host
     */
    public void setSupportHost(String supportHost) {
        // Every URL is this value with a path appended, so it needs a trailing slash. A host
        // ending in "/" gives ".../api/device/isNewDevice". Left at the default "", the URL is
        // just the bare path.
        this.supportHost = supportHost;
    }

    /**
     * 获取header.
     */
    private Parameter getHeSDKHeader(Context context) {
        // The header is built once and then reused, so the asset config and version name come from
        // the first call's context and are never read again.
        if (parameter == null) {
            parameter = new Parameter();
            parameter.add("sdk-appid", PropertiesUtils.getInstance().
                    getBasicConfigValueFromAssets(context, "appId"));
            parameter.add("sdk-channelname", PropertiesUtils.getInstance().
                    getBasicConfigValueFromAssets(context, "gsp_channel_name"));
            parameter.add("sdk-platform", PropertiesUtils.getInstance().
                    getBasicConfigValueFromAssets(context, "gsp_dc_platform"));
            parameter.add("sdk-gameversion", SysUtils.getVersionName(context));
            // Asks for gzip. The Volley path decompresses networkResponse.data itself before
            // parsing.
            parameter.add("Accept-Encoding", "gzip");
        }
        return parameter;
    }



    /**
     * 获取支持性配置
     */
    public void getSupportConfig(final Context activity, final Parameter dataParam, final byte[] mCertIv, final byte[] mCertKey, final HeSDKNetCallback callback) {
        // This is the only request with a fallback: if okhttp fails or returns an empty body, the
        // same URL, body and header are posted again through Volley.
        final String url = getSupportHost() + "api/device/isNewDevice";

        String dataParamStr = dataParam.toParameterJson().toString();

        // The byte arrays are not used as the key directly. TinkUtil.decrypt turns them into the
        // IV and key, and both are passed on unchanged so the reply can be decrypted the same way.
        String dataAESStr = AESCbcUtil.encrypt(dataParamStr, TinkUtil.decrypt(mCertIv),
                TinkUtil.decrypt(mCertKey));

        Parameter params = new Parameter();
        // The server receives only this single encrypted field, never the plain parameters.
        params.add("data", dataAESStr);

        //okhttp
        HttpRequest.POST(activity, url, getHeSDKHeader(activity), params, new ResponseListener() {
            @Override
            public void onResponse(String response, Exception e) {
                if (e != null || TextUtils.isEmpty(response)) {
                    //失败了用volley重试
                    HeLog.e(TAG, "getSupportConfig okhttp  请求失败: " + response, e);
                    // params is reused as it is, so the retry sends the same ciphertext as the
                    // first attempt.
                    getSupportByVolley(activity, "Support", url, params, getHeSDKHeader(activity), mCertIv, mCertKey, callback);
                } else {
                    //消费数据
                    consumeData(response, mCertIv, mCertKey, callback);
                }

            }
        });

    }

    /**
     * 获取关键行为事件
     */
    public void getCustomEvent(final Context activity, final Parameter dataParam, final byte[] mCertIv, final byte[] mCertKey, final HeSDKNetCallback callback) {
        final String url = getSupportHost() + "api/ad/getCustomEvent";

        String dataParamStr = dataParam.toParameterJson().toString();

        String dataAESStr = AESCbcUtil.encrypt(dataParamStr, TinkUtil.decrypt(mCertIv),
                TinkUtil.decrypt(mCertKey));

        Parameter params = new Parameter();
        params.add("data", dataAESStr);

        //okhttp
        HttpRequest.POST(activity, url, getHeSDKHeader(activity), params, new ResponseListener() {
            @Override
            public void onResponse(String response, Exception e) {
                // Unlike getSupportConfig there is no Volley retry. A failure reports FAILED, with
                // the exception message if there is one, otherwise the response text.
                if (e != null || TextUtils.isEmpty(response)) {
                    HeLog.e(TAG, "getCustomEvent okhttp  请求失败: " + response, e);
                    callback.onResult(HeSDKNetCallback.ResultCode.FAILED, "getConfig failed networkResponse:" + (e != null ? e.getMessage() : response));
                } else {
                    //消费数据
                    consumeData(response, mCertIv, mCertKey, callback);
                }
            }
        });
    }

    /**
     * 删除关键行为事件
     * @param context              上下文
     * @param delCustomEventParams 接口请求参数
     * @param mCertIv              AES的iv
     * @param mCertKey             AES的key
     */
    public void delCustomEvent(final Context context, final Parameter delCustomEventParams, final byte[] mCertIv, final byte[] mCertKey) {
        // Sends the request and forgets it: there is no callback, and the caller gets no result.
        final String url = getSupportHost() + "api/ad/delCustomEvent";

        String dataParamStr = delCustomEventParams.toParameterJson().toString();

        String dataAESStr = AESCbcUtil.encrypt(dataParamStr, TinkUtil.decrypt(mCertIv),
                TinkUtil.decrypt(mCertKey));

        Parameter params = new Parameter();
        params.add("data", dataAESStr);

        //okhttp
        HttpRequest.POST(context, url, getHeSDKHeader(context), params, new ResponseListener() {
            @Override
            public void onResponse(String response, Exception e) {
                // Both success and failure reach this line the same way; neither the response nor
                // e is examined.
                HeLog.d(TAG + "delCustomEvent okhttp  删除关键行为事件");

            }
        });
    }

    /**
     * 获取统计的IP接口
     */
    public void getIpInfoFromConfig(Context activity, final byte[] mCertIv, final byte[] mCertKey, final HeSDKNetCallback callback) {

        String url = getSupportHost() + "api/ip/getGeoIpInfoForClient";

        // The payload is the device IP string from NetworkUtils, not a JSON parameter set, so the
        // server side must expect a plain encrypted string.
        String dataAESStr = AESCbcUtil.encrypt(NetworkUtils.getIpAddress(activity), TinkUtil.decrypt(mCertIv),
                TinkUtil.decrypt(mCertKey));

        Parameter params = new Parameter();
        params.add("data", dataAESStr);

        HttpRequest.POST(activity, url, getHeSDKHeader(activity), params, new ResponseListener() {
            @Override
            public void onResponse(String response, Exception e) {
                // The parsing below follows the same steps as consumeData: code 0, then decrypt
                // "ret", then report FAILED with the raw response on any other outcome.
                if (e != null || TextUtils.isEmpty(response)) {
                    HeLog.e(TAG, "getIpInfoFromConfig okhttp  请求失败", e);
                    callback.onResult(HeSDKNetCallback.ResultCode.FAILED, response);
                } else {
                    try {
                        JSONObject json = new JSONObject(response);
                        int statusCode = json.optInt("code");

                        if (statusCode == 0) {
                            String result = json.optString("ret");
                            String resultDecrypt = AESCbcUtil.decrypt(result, TinkUtil.decrypt(mCertIv),
                                    TinkUtil.decrypt(mCertKey));

                            if (!TextUtils.isEmpty(resultDecrypt)) {
                                callback.onResult(HeSDKNetCallback.ResultCode.SUCCESS, resultDecrypt);
                            } else {
                                HeLog.e(TAG + "getIpInfoFromConfig okhttp  decrypt 异常");
                                callback.onResult(HeSDKNetCallback.ResultCode.FAILED, response);
                            }

                        } else {
                            HeLog.e(TAG + "getIpInfoFromConfig okhttp  状态码异常 " + statusCode);
                            callback.onResult(HeSDKNetCallback.ResultCode.FAILED, response);
                        }
                    } catch (JSONException jsonE) {
                        HeLog.e(TAG, "getIpInfoFromConfig okhttp  JSONException", jsonE);
                        callback.onResult(HeSDKNetCallback.ResultCode.FAILED, response);
                    }

                }

            }
        });
    }


    /**
     * 通过volley请求支持性接口
     */
    public void getSupportByVolley(Context activity, String tag, String url, final Parameter dataParam, Parameter header, final byte[] mCertIv, final byte[] mCertKey, final HeSDKNetCallback callback) {

        // Volley delivers results to onResponse or onErrorResponse, and each of them calls the
        // callback exactly once.
        VolleyRequest.POST(activity, url, tag, dataParam, header, new VolleyCallBack() {
            @Override
            public void onResponse(String response, NetworkResponse networkResponse) {
                try {
                    HeLog.d(TAG + "getSupportByVolley   " + tag + " success");

                    // Reads the raw bytes rather than the response string, so the body is
                    // decompressed as UTF-8 before being parsed.
                    String uncompressed = CommonUtils.uncompressToString(networkResponse.data, "UTF-8");
                    //解密数据
                    consumeData(uncompressed, mCertIv, mCertKey, callback);

                } catch (Exception e) {
                    HeLog.e(TAG, "getSupportByVolley  " + tag + " success, but exception happend： " + response, e);
                    // Any exception from decompressing the body lands here and reports FAILED.
                    // Exceptions from consumeData land here as well, after it has already reported
                    // its own result.
                    callback.onResult(HeSDKNetCallback.ResultCode.FAILED, "getConfig failed:" + response + " networkResponse :" + networkResponse);
                }
            }

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                HeLog.e(TAG, "getSupportByVolley   " + tag + " 请求失败 ", volleyError);
                // volleyError.networkResponse may be null, for example on a timeout, and then the
                // message simply reads "null".
                callback.onResult(HeSDKNetCallback.ResultCode.FAILED, "getConfig failed networkResponse:" + volleyError.networkResponse);
            }
        });

    }

    /**
     * Shared parser for a reply shaped like {"code":0,"ret":"<ciphertext>"}. It calls the callback
     * exactly once, with SUCCESS and the decrypted text, or with FAILED and the raw response.
     */
    private void consumeData(String response, byte[] mCertIv, byte[] mCertKey, HeSDKNetCallback callback) {
        try {
            JSONObject json = new JSONObject(response);
            // optInt returns 0 when "code" is absent or not a number, so such a body is treated as
            // success and goes on to decryption.
            int statusCode = json.optInt("code");

            if (statusCode == 0) {
                String result = json.optString("ret");
                String resultDecrypt = AESCbcUtil.decrypt(result, TinkUtil.decrypt(mCertIv),
                        TinkUtil.decrypt(mCertKey));

                // An empty decryption result counts as failure. So does a missing "ret", which
                // optString returns as an empty string.
                if (!TextUtils.isEmpty(resultDecrypt)) {
                    callback.onResult(HeSDKNetCallback.ResultCode.SUCCESS, resultDecrypt);
                } else {
                    HeLog.e(TAG + "getDyAdConfig   decrypt 异常");
                    callback.onResult(HeSDKNetCallback.ResultCode.FAILED, response);
                }

            } else {
                HeLog.e(TAG + "getDyAdConfig   状态码异常 " + statusCode);
                callback.onResult(HeSDKNetCallback.ResultCode.FAILED, response);
            }
        } catch (JSONException e) {
            HeLog.e(TAG, "getDyAdConfig   JSONException", e);
            // A body that is not a JSON object, such as an HTML error page, ends here and the
            // original text is passed to the caller.
            callback.onResult(HeSDKNetCallback.ResultCode.FAILED, response);
        }
    }
}
