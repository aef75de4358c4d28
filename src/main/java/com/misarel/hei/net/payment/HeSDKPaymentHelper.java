/*
 * Sends the SDK's payment requests to a configured host and turns each JSON reply of the form
 * code, message and ret into a result code or an order callback. All calls go through one lazily
 * created instance, which holds the host, a cached set of device and app identity headers, and two
 * static retry flags. Order creation and prepay encrypt the parameters with AES-CBC, decrypt the
 * reply, and retry once after five seconds when the network or parsing fails. The payment config
 * fetch uses OkHttp first and falls back to Volley with gzip decoding. The host must be set before
 * any request is made.
 */
package com.misarel.hei.net.payment;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.misarel.hei.android.okhttp.HttpRequest;
import com.misarel.hei.android.okhttp.listener.ResponseListener;
import com.misarel.hei.android.okhttp.util.Parameter;
import com.misarel.hei.android.utils.AESCbcUtil;
import com.misarel.hei.android.utils.CommonUtils;
import com.misarel.hei.android.utils.HeLog;
import com.misarel.hei.android.utils.HeSharedPreferences;
import com.misarel.hei.android.utils.PropertiesUtils;
import com.misarel.hei.android.utils.SysUtils;
import com.misarel.hei.android.utils.TinkUtil;
import com.misarel.hei.android.utils.UDIDUtils;
import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.misarel.hei.android.volley.utils.VolleyCallBack;
import com.misarel.hei.android.volley.utils.VolleyRequest;
import com.misarel.hei.net.callback.HeSDKCreatOrderCallback;
import com.misarel.hei.net.callback.HeSDKNetCallback;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * None of the request methods return a value, so results reach callers only through the callback
 * they pass in.
 */
public class HeSDKPaymentHelper {

    private static final String TAG = "[HeSDKPaymentHelper] ";
    /**
     * Public and filled lazily by getInstance, so the host and the cached header set once apply to
     * every later call made through it.
     */
    public static HeSDKPaymentHelper mInstance = null;
    /**
     * Prefix for every request URL. Paths are joined with no separator, so the host must end with
     * a slash: host "h/" gives "h/apiv3/payment/pay". It stays empty until setPaymentHost is
     * called.
     */
    private String payHost = "";
    /**
     * Header set built once by getHeSDKHeader and reused by every request that asks for it.
     */
    private Parameter parameter = null;
    /**
     * Retry guard for createOrder: false means one retry is still allowed. It is static and so
     * shared by every order in the process, and the public entry points reset it to false before
     * the first attempt.
     */
    private static boolean createOrderRetry;
    /**
     * The same guard for createPreOrder, kept separate so that a retry spent on order creation
     * does not use up the prepay retry.
     */
    private static boolean createPreOrderRetry;

    private HeSDKPaymentHelper() {
    }

    /**
     * Creates the instance on the first call and returns the same one after that, since the
     * private constructor allows no other way to get one.
     */
    public static HeSDKPaymentHelper getInstance() {
        if (mInstance == null) {
            mInstance = new HeSDKPaymentHelper();
        }
        return mInstance;
    }

    public String getPaymentHost() {
        return payHost;
    }

    /**
     * Must be called before any request method, because each method reads the host when it builds
     * its URL.
     */
    public void setPaymentHost(String host) {
        payHost = host;
    }


    /**
     * Builds the identity headers on the first call only. Later calls return the same object even
     * when given a different Context, so values such as the version name stay fixed for the
     * process. getPaymentConfig and the encrypted order paths send other headers instead.
     */
    private Parameter getHeSDKHeader(Context activity) {
        if (null == parameter) {
            parameter = new Parameter();
            parameter.add("sdk-udid", UDIDUtils.getAndroidId(activity));
            parameter.add("sdk-appid", PropertiesUtils.getInstance().getBasicConfigValueFromAssets(activity, "appId"));
            parameter.add("sdk-channelname", PropertiesUtils.getInstance().getBasicConfigValueFromAssets(activity, "gsp_channel_name"));
            parameter.add("sdk-platform", PropertiesUtils.getInstance().getBasicConfigValueFromAssets(activity, "gsp_dc_platform"));
            parameter.add("sdk-gameversion", SysUtils.getVersionName(activity));
        }
        return parameter;
    }

    /**
     * Reports SUCCESS whenever the transport raised no exception, without parsing the body, so the
     * result ignores the server code and any empty body. The callback may be null.
     */
    public void cancelOrders(final Context activity, Parameter params, final HeSDKNetCallback callback) {

        HttpRequest.POST(activity, getPaymentHost() + "apiv3/payment/cancel", getHeSDKHeader(activity), params, new ResponseListener() {
            @Override
            public void onResponse(String body, Exception e) {
                HeLog.d(TAG + " cancelOrder : " + body + " error: " + e);
                HeSDKNetCallback.ResultCode code = HeSDKNetCallback.ResultCode.FAILED;
                if (null == e) {
                    code = HeSDKNetCallback.ResultCode.SUCCESS;
                }
                // The null check lets the two-argument overload call this method with no callback.
                if (null != callback)
                    callback.onResult(code, body);
            }
        });
    }

    /**
     * Uses the same transport-only result mapping as cancelOrders, sent to the payment/failed
     * endpoint.
     */
    public void failedOrders(Context activity, Parameter params, final HeSDKNetCallback callback) {

        HttpRequest.POST(activity, getPaymentHost() + "apiv3/payment/failed", getHeSDKHeader(activity), params, new ResponseListener() {
            @Override
            public void onResponse(String body, Exception e) {
                HeLog.d(TAG + " failedOrder : " + body + " error: " + e);
                HeSDKNetCallback.ResultCode code = HeSDKNetCallback.ResultCode.FAILED;
                if (null == e) {
                    code = HeSDKNetCallback.ResultCode.SUCCESS;
                }
                if (null != callback)
                    callback.onResult(code, body);
            }
        });
    }

    /**
     * Passes a null callback, so the reply is only logged.
     */
    public void cancelOrders(Context activity, Parameter params) {
        cancelOrders(activity, params, null);
    }

    /**
     * On code 0 hands back the checkOrderResults field of ret as a string. Unlike the cancel
     * calls, this method invokes the callback without a null check.
     */
    public void queryMissOrders(Context activity, Parameter params, final HeSDKNetCallback callback) {

        HttpRequest.POST(activity, getPaymentHost() + "apiv3/service/order/check", getHeSDKHeader(activity), params, new ResponseListener() {
            @Override
            public void onResponse(String body, Exception e) {
                // Transport errors and empty bodies both end here and return the raw body, which
                // can be empty.
                if (null != e || TextUtils.isEmpty(body)) {
                    HeLog.e(TAG, "order/check response 请求失败: " + body, e);
                    callback.onResult(HeSDKNetCallback.ResultCode.FAILED, body);
                } else {
                    try {
                        JSONObject jb = new JSONObject(body);
                        if (jb.optInt("code") == 0) {
                            // If ret is absent, optJSONObject returns null, the next line throws,
                            // and the catch below reports FAILED with the body.
                            JSONObject retJB = jb.optJSONObject("ret");
                            callback.onResult(HeSDKNetCallback.ResultCode.SUCCESS, retJB.optString("checkOrderResults"));
                        } else {
                            HeLog.e(TAG + "order/check response 请求失败: " + body);
                            callback.onResult(HeSDKNetCallback.ResultCode.FAILED, jb.optString("message"));
                        }
                    } catch (Exception ex) {
                        HeLog.e(TAG, "order/check failed " + body, ex);
                        callback.onResult(HeSDKNetCallback.ResultCode.FAILED, body);
                    }
                }
            }
        });

    }


    /**
     * Maps the reply as follows: a network error, an empty body or JSON that won't parse gives
     * GAME_SERVER_FAILURE; code 0 gives SUCCESS with ret as text; code 38 gives RETRY; any other
     * code gives FAILED. The last two carry the server message.
     */
    public void netValidateOrder(Context activity, Parameter params, final HeSDKNetCallback callback) {
        HttpRequest.POST(activity, getPaymentHost() + "apiv3/payment/pay", getHeSDKHeader(activity), params, new ResponseListener() {
            @Override
            public void onResponse(String body, Exception e) {
                if (null != e || TextUtils.isEmpty(body)) {
                    HeLog.e(TAG, "payment/pay response 请求失败: " + body, e);
                    callback.onResult(HeSDKNetCallback.ResultCode.GAME_SERVER_FAILURE, body);
                } else {
                    try {
                        JSONObject jb = new JSONObject(body);
                        int code = jb.optInt("code");
                        String message = jb.optString("message");
                        if (code == 0) {
                            // optString returns the JSON text of ret whether it is an object or a
                            // string, so the caller gets a string either way.
                            String ret = jb.optString("ret");
                            callback.onResult(HeSDKNetCallback.ResultCode.SUCCESS, ret);
                        } else if (code == 38) {
                            callback.onResult(HeSDKNetCallback.ResultCode.RETRY, message);
                        } else {
                            HeLog.e(TAG + "payment/pay response 请求失败: " + body);
                            callback.onResult(HeSDKNetCallback.ResultCode.FAILED, message);
                        }
                    } catch (Exception ex) {
                        HeLog.e(TAG, "payment/pay  response Exception " + body, ex);
                        callback.onResult(HeSDKNetCallback.ResultCode.GAME_SERVER_FAILURE, body);
                    }
                }
            }
        });
    }

    /**
     * 生成订单号
     */
    public void netCreateOrder(Context activity, Parameter params, final HeSDKCreatOrderCallback callback) {
        // Uses the cached SDK header. Success needs code 0 and a non-empty orderId inside ret; the
        // callback then gets the orderId plus the full ret text.
        HttpRequest.POST(activity, getPaymentHost() + "apiv3/payment/init", getHeSDKHeader(activity), params,
                new ResponseListener() {
                    @Override
                    public void onResponse(String body, Exception e) {
                        if (null != e || TextUtils.isEmpty(body)) {
                            HeLog.e(TAG, "payment/init response 请求失败: " + body, e);
                            callback.onFailed(body);
                        } else {
                            try {
                                JSONObject jb = new JSONObject(body);
                                if (jb.optInt("code") == 0) {
                                    String ret = jb.optString("ret");
                                    // ret is read as text and then parsed again, which accepts ret
                                    // sent either as an object or as a JSON-encoded string.
                                    JSONObject retJB = new JSONObject(ret);
                                    String orderId = retJB.optString("orderId");
                                    // A code-0 reply without an orderId still counts as a failure
                                    // and is reported with the server message.
                                    if (!TextUtils.isEmpty(orderId)) {
                                        callback.onSuccess(orderId, ret);
                                    } else {
                                        HeLog.e(TAG + "payment/init response 请求失败: " + body);
                                        callback.onFailed(jb.optString("message"));
                                    }
                                } else {
                                    callback.onFailed(jb.optString("message"));
                                }
                            } catch (Exception ex) {
                                HeLog.e(TAG, "payment/init failed " + body, ex);
                                // Parse failures return a tagged message with the raw body instead
                                // of the server message.
                                callback.onFailed(TAG+"netCreateOrder 解析异常: " + body);
                            }
                        }
                    }
                });
    }

    /**
     * Same flow as the overload above, but sends the caller's header instead of the cached SDK
     * header.
     */
    public void netCreateOrder(Context activity, Parameter header, Parameter params, final HeSDKCreatOrderCallback callback) {
        HttpRequest.POST(activity, getPaymentHost() + "apiv3/payment/init", header, params,
                new ResponseListener() {
                    @Override
                    public void onResponse(String body, Exception e) {
                        if (null != e || TextUtils.isEmpty(body)) {
                            HeLog.e(TAG, "payment/init response 请求失败: " + body, e);
                            callback.onFailed(body);
                        } else {
                            try {
                                JSONObject jb = new JSONObject(body);
                                if (jb.optInt("code") == 0) {
                                    String ret = jb.optString("ret");
                                    JSONObject retJB = new JSONObject(ret);
                                    String orderId = retJB.optString("orderId");
                                    if (!TextUtils.isEmpty(orderId)) {
                                        callback.onSuccess(orderId, ret);
                                    } else {
                                        callback.onFailed(jb.optString("message"));
                                        HeLog.e(TAG + "payment/init response 请求失败: " + body);
                                    }
                                } else {
                                    callback.onFailed(jb.optString("message"));
                                }
                            } catch (Exception ex) {
                                HeLog.e(TAG, "netCreateOrder failed " + body, ex);
                                callback.onFailed(TAG+"netCreateOrder 解析异常: " + body);
                            }
                        }
                    }
                });
    }


    /**
     * Sends only an Accept-Encoding header, not the SDK identity header. An OkHttp error or an
     * empty body repeats the request once through Volley; a reply that arrives but fails to parse
     * is not repeated.
     */
    public void getPaymentConfig(final Context activity, final Parameter params, final HeSDKNetCallback callback) {

        final String url = getPaymentHost() + "apiv3/service/config/client";

        final Parameter header = new Parameter();
        // Asks for gzip, which is why the Volley fallback must uncompress the raw bytes itself.
        header.add("Accept-Encoding", "gzip");

        HttpRequest.POST(activity, url, header, params,
                new ResponseListener() {
                    @Override
                    public void onResponse(String body, Exception e) {
                        if (null != e || TextUtils.isEmpty(body)) {
                            HeLog.e(TAG, "config/client okhttp getPaymentConfig 请求失败: " + body, e);
                            // The fallback reuses the same url, params and header, so the Volley
                            // request matches the first attempt.
                            getPaymentConfigByVolley(activity, url, params, header, callback);
                        } else {
                            try {
                                JSONObject jb = new JSONObject(body);
                                int code = jb.optInt("code");
                                if (code == 0) {
                                    JSONObject retJB = jb.optJSONObject("ret");
                                    Object product = retJB.opt("products");
                                    String version = retJB.optString("version");
                                    // The version is stored before products is checked, so it is
                                    // saved even when the reply carries no products.
                                    HeSharedPreferences.put(activity, "he_payconfig_version", version);
                                    // products may be an array or an object, and its JSON text is
                                    // passed on. A missing or empty products value yields FAILED
                                    // with a fixed message saying there is no new version and the
                                    // local data stands.
                                    if (null != product && !TextUtils.isEmpty(product.toString())) {
                                        callback.onResult(HeSDKNetCallback.ResultCode.SUCCESS, product.toString());
                                    } else {
                                        callback.onResult(HeSDKNetCallback.ResultCode.FAILED, "无新版本,以本地为准");
                                    }
                                } else {
                                    HeLog.e(TAG + "config/client okhttp getPaymentConfig success，code not 0： " + code);
                                    callback.onResult(HeSDKNetCallback.ResultCode.FAILED, jb.optString("message"));
                                }
                            } catch (Exception ex) {
                                HeLog.e(TAG, "config/client okhttp success, but exception happend：" + body, ex);
                                callback.onResult(HeSDKNetCallback.ResultCode.FAILED, body);
                            }
                        }
                    }
                });
    }

    /**
     * Second attempt made by getPaymentConfig. It has no further fallback, so its failure is
     * final. It handles the reply the same way as the OkHttp path, including saving the version.
     */
    public void getPaymentConfigByVolley(final Context activity,
                                         final String url,
                                         final Parameter params,
                                         final Parameter header,
                                         final HeSDKNetCallback callback) {
        VolleyRequest.POST(activity, url, "getPaymentConfig", params, header, new VolleyCallBack() {
            @Override
            public void onResponse(String body, NetworkResponse networkResponse) {
                try {
                    HeLog.e(TAG + "config/client volley getPaymentConfig success ");
                    // Parses the raw bytes through uncompressToString rather than the string body.
                    // The reply may be gzip-compressed because of the Accept-Encoding header.
                    String result = CommonUtils.uncompressToString(networkResponse.data, "UTF-8");
                    // Parses the uncompressed text rather than the body string Volley passed in.
                    JSONObject jb = new JSONObject(result);
                    int code = jb.optInt("code");
                    if (code == 0) {
                        JSONObject retJB = jb.optJSONObject("ret");
                        Object product = retJB.opt("products");
                        String version = retJB.optString("version");
                        HeSharedPreferences.put(activity, "he_payconfig_version", version);
                        if (null != product && !TextUtils.isEmpty(product.toString())) {
                            callback.onResult(HeSDKNetCallback.ResultCode.SUCCESS, product.toString());
                        } else {
                            callback.onResult(HeSDKNetCallback.ResultCode.FAILED, "无新版本,以本地为准");
                        }
                    } else {
                        HeLog.e(TAG + "config/client volley getPaymentConfig success，code not 0： " + code);
                        callback.onResult(HeSDKNetCallback.ResultCode.FAILED, jb.optString("message"));
                    }
                } catch (Exception e) {
                    // Reports the body string as Volley gave it, not the uncompressed text.
                    HeLog.e(TAG, "config/client volley success, but exception happend： " + body, e);
                    callback.onResult(HeSDKNetCallback.ResultCode.FAILED, body);
                }
            }

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Transport errors return a fixed message rather than any server text.
                HeLog.e(TAG, "config/client volley getPaymentConfig  请求失败 ", volleyError);
                callback.onResult(HeSDKNetCallback.ResultCode.FAILED, "getPaymentConfig failed");
            }
        });
    }

    /**
     * Same result mapping as netValidateOrder without the RETRY case. Code 0 returns the data
     * field of ret, other codes give FAILED with the message, and transport or parse failures give
     * GAME_SERVER_FAILURE.
     */
    public void getInfoEspriseTime(Context activity, Parameter params, final HeSDKNetCallback callback) {
        HttpRequest.POST(activity, getPaymentHost() + "apiv3/payment/getinfo", getHeSDKHeader(activity), params, new ResponseListener() {
            @Override
            public void onResponse(String body, Exception e) {
                if (null != e || TextUtils.isEmpty(body)) {
                    HeLog.e(TAG, "payment/getinfo response 请求失败: " + body, e);
                    callback.onResult(HeSDKNetCallback.ResultCode.GAME_SERVER_FAILURE, body);
                } else {
                    try {
                        JSONObject jb = new JSONObject(body);
                        int code = jb.optInt("code");
                        String message = jb.optString("message");
                        if (code == 0) {
                            // If ret is missing, the next line throws, and the catch reports
                            // GAME_SERVER_FAILURE.
                            JSONObject ret = jb.optJSONObject("ret");
                            String data = ret.optString("data");
                            callback.onResult(HeSDKNetCallback.ResultCode.SUCCESS, data);
                        } else {
                            HeLog.e(TAG + "payment/getinfo response 请求失败: " + body);
                            callback.onResult(HeSDKNetCallback.ResultCode.FAILED, message);
                        }
                    } catch (Exception ex) {
                        HeLog.e(TAG, "payment/getinfo  response Exception " + body, ex);
                        callback.onResult(HeSDKNetCallback.ResultCode.GAME_SERVER_FAILURE, body);
                    }
                }
            }
        });
    }

    /**
     * Forwards to queryOrderStateNet unchanged.
     */
    public void queryOrderState(final Context activity, Parameter params, final HeSDKNetCallback callback) {
        queryOrderStateNet(activity, params, callback);
    }

    /**
     * Checks the first order in checkOrderResults and returns its state as a string. State 2 gives
     * SUCCESS with "2"; any other state gives FAILED with that state, so state 1 gives FAILED "1".
     * Network, server-code and parse failures give "-1".
     */
    public void queryOrderStateNet(final Context activity, Parameter params, final HeSDKNetCallback callback) {

        HttpRequest.POST(activity, getPaymentHost() + "apiv3/service/order/check", getHeSDKHeader(activity), params, new ResponseListener() {
            @Override
            public void onResponse(String body, Exception e) {
                if (null != e || TextUtils.isEmpty(body)) {
                    HeLog.e(TAG, "order/check failed： net error", e);
                    // Only this branch returns GAME_SERVER_FAILURE; every later failure uses
                    // FAILED.
                    callback.onResult(HeSDKNetCallback.ResultCode.GAME_SERVER_FAILURE, "-1");
                } else {
                    try {
                        JSONObject jb = new JSONObject(body);
                        if (jb.optInt("code") == 0) {
                            JSONObject retObject = jb.optJSONObject("ret");
                            JSONArray jsonArray = retObject.optJSONArray("checkOrderResults");
                            // Only the first result is read. An empty or missing array makes this
                            // line throw, which ends in the catch with "-1".
                            JSONObject item = jsonArray.getJSONObject(0);
                            // A result with no state field reads as 0, so it reports FAILED "0".
                            int state = item.optInt("state");
                            if (state == 2) {
                                callback.onResult(HeSDKNetCallback.ResultCode.SUCCESS, "2");
                            } else {
                                HeLog.e(TAG + "order/check response code状态异常: " + body);
                                callback.onResult(HeSDKNetCallback.ResultCode.FAILED, state + "");
                            }
                        } else {
                            HeLog.e(TAG + "order/check response code状态异常: " + body);
                            callback.onResult(HeSDKNetCallback.ResultCode.FAILED, "-1");
                        }
                    } catch (Exception ex) {
                        HeLog.e(TAG, "order/check failed：   response 请求解析异常: " + body, ex);
                        callback.onResult(HeSDKNetCallback.ResultCode.FAILED, "-1");
                    }
                }
            }
        });

    }

    /**
     * Encrypts the parameters for the safeInit2 endpoint and starts a new createOrder run with its
     * single retry restored.
     */
    public void createOrder2(final Context activity, final Parameter header, final Parameter params, final byte[] iv, final byte[] key, final HeSDKCreatOrderCallback callback) {
        String url = getPaymentHost() + "apiv3/payment/safeInit2";
        // channelName is sent in clear text beside the ciphertext as well as inside the encrypted
        // JSON. If it is null, the concatenation below writes the text null.
        String channelName = params.get("channelName");

        String paramsJson = params.toParameterJson().toString();
        HeLog.d(TAG + "CreateOrder safeInit2 Info: " + paramsJson);
        // iv and key go through TinkUtil.decrypt at each use, here and again when the reply is
        // decrypted, so callers must hand over the bytes in that form.
        String encrypt = AESCbcUtil.encrypt(paramsJson, TinkUtil.decrypt(iv), TinkUtil.decrypt(key));
        // Builds a two-field form body, with the ciphertext appended exactly as returned.
        String body = "channelName=" + channelName + "&data=" + encrypt;

        // Reset before the first attempt so that each new order gets one retry. Because the flag
        // is static, starting another order while a retry is pending resets it for both orders.
        createOrderRetry = false;
        createOrder(activity, url, header, body, iv, key, callback);

    }

    /**
     * Same as createOrder2, but targets the payment/init endpoint.
     */
    public void createOrder(final Context activity, final Parameter header, final Parameter params, final byte[] iv, final byte[] key, final HeSDKCreatOrderCallback callback) {
        String url = getPaymentHost() + "apiv3/payment/init";
        String channelName = params.get("channelName");

        String paramsJson = params.toParameterJson().toString();
        HeLog.d(TAG + "CreateOrder init Info: " + paramsJson);
        String encrypt = AESCbcUtil.encrypt(paramsJson, TinkUtil.decrypt(iv), TinkUtil.decrypt(key));
        String body = "channelName=" + channelName + "&data=" + encrypt;

        createOrderRetry = false;
        createOrder(activity, url, header, body, iv, key, callback);
    }

    /**
     * Posts the prepared body and decrypts the reply. A network failure, an empty reply, or any
     * exception while parsing or decrypting triggers one retry after 5000 ms with the same body. A
     * non-zero code, an empty ret, empty decrypted text or an empty orderId fails at once. For
     * example, attempt 1 times out while the flag is false, the flag becomes true and attempt 2
     * runs 5 s later; if that also fails, onFailed gets the raw reply.
     */
    public void createOrder(final Context activity, final String url, final Parameter header, final String body, final byte[] iv, final byte[] key, final HeSDKCreatOrderCallback callback) {
        HttpRequest.StringPOST(activity, url, header, body,
                new ResponseListener() {
                    @Override
                    public void onResponse(String data, Exception e) {
                        if (null != e || TextUtils.isEmpty(data)) {
                            HeLog.e(TAG, "payment/init   createOrderRetry： " + createOrderRetry + "  response 请求失败: " + data, e);
                            if (createOrderRetry) {
                                callback.onFailed(data);
                            } else {
                                createOrderRetry = true;
                                // Posts to the main looper, so the retry request is issued from
                                // the main thread whichever thread delivered this response.
                                Handler handler = new Handler(Looper.getMainLooper());
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        HeLog.d(TAG + "订单请求超时，开始重试");
                                        // Sends the same body again, so the retry carries the same
                                        // ciphertext rather than encrypting anew.
                                        createOrder(activity, url, header, body, iv, key, callback);
                                    }
                                }, 5 * 1000);
                            }
                        } else {
                            try {
                                JSONObject jb = new JSONObject(data);
                                if (jb.optInt("code") == 0) {
                                    String base64Data = jb.optString("ret");
                                    if (!TextUtils.isEmpty(base64Data)) {
                                        // ret holds the encrypted payload, decrypted with the same
                                        // iv and key used for the request.
                                        String dataInfo = AESCbcUtil.decrypt(base64Data, TinkUtil.decrypt(iv), TinkUtil.decrypt(key));
                                        HeLog.d(TAG + "CreateOrder DataInfo: " + dataInfo);
                                        if (!TextUtils.isEmpty(dataInfo)) {
                                            JSONObject dataJB = new JSONObject(dataInfo);
                                            String orderId = dataJB.optString("orderId");
                                            if (!TextUtils.isEmpty(orderId)) {
                                                // On success the callback gets the orderId and the
                                                // whole decrypted JSON text.
                                                callback.onSuccess(orderId, dataInfo);
                                            } else {
                                                HeLog.e(TAG + "payment/init failed  orderid  null ");
                                                callback.onFailed(TAG+"payment/init  订单号为空 " + data);
                                            }
                                        } else {
                                            HeLog.e(TAG + "payment/init failed base64 解析异常 " + data);
                                            callback.onFailed(TAG +"payment/init  订单号为空 " + data);
                                        }
                                    } else {
                                        HeLog.e(TAG + "payment/init failed 响应状态异常 " + data);
                                        callback.onFailed(TAG +"payment/init  订单状态异常 " + data);
                                    }
                                } else {
                                    HeLog.e(TAG + "payment/init failed " + data);
                                    callback.onFailed(TAG +"订单生成失败:" + data);
                                }
                            } catch (Exception ex) {
                                HeLog.e(TAG, "payment/init  createOrderRetry： " + createOrderRetry + "  exception " + data, ex);
                                // Exceptions here include JSON and decryption errors, so a
                                // malformed reply also earns the single retry.
                                if (createOrderRetry) {
                                    callback.onFailed(TAG +"订单数据解析异常: " + data);
                                } else {
                                    createOrderRetry = true;
                                    Handler handler = new Handler(Looper.getMainLooper());
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            HeLog.d(TAG + "订单请求发生异常，开始重试");
                                            createOrder(activity, url, header, body, iv, key, callback);
                                        }
                                    }, 5000);
                                }
                            }
                        }
                    }
                });

    }

    /**
     * Prepay counterpart of createOrder: encrypts the parameters for safePrepay and resets its own
     * retry flag. orderId is read from the plain params and used only for logging and as the id
     * handed to onSuccess.
     */
    public void createPreOrder(final Context activity, final Parameter header, final Parameter params, final byte[] iv, final byte[] key, final HeSDKCreatOrderCallback callback) {
        String url = getPaymentHost() + "apiv3/payment/safePrepay";
        String channelName = params.get("channelName");
        String orderId = params.get("orderId");

        String paramsJson = params.toParameterJson().toString();
        HeLog.d(TAG + "CreateOrder safePrepay Info: " + paramsJson);
        String encrypt = AESCbcUtil.encrypt(paramsJson, TinkUtil.decrypt(iv), TinkUtil.decrypt(key));
        String body = "channelName=" + channelName + "&data=" + encrypt;

        createPreOrderRetry = false;
        createPreOrder(activity, url, orderId, header, body, iv, key, callback);

    }

    /**
     * Follows the same retry rules as createOrder, but success needs only code 0 and a non-empty
     * ret. The decrypted text is not parsed, and the orderId passed in is returned rather than one
     * read from the reply.
     */
    public void createPreOrder(final Context activity, final String url, final String orderid, final Parameter header, final String body, final byte[] iv, final byte[] key, final HeSDKCreatOrderCallback callback) {
        HttpRequest.StringPOST(activity, url, header, body,
                new ResponseListener() {
                    @Override
                    public void onResponse(String data, Exception e) {
                        if (null != e || TextUtils.isEmpty(data)) {
                            HeLog.e(TAG, "safePrepay   createOrderRetry： " + createPreOrderRetry + "  response 请求失败: " + data, e);
                            if (createPreOrderRetry) {
                                callback.onFailed(data);
                            } else {
                                createPreOrderRetry = true;
                                Handler handler = new Handler(Looper.getMainLooper());
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        HeLog.d(TAG + "订单请求超时，开始重试");
                                        // Sends the identical body and orderid again, relying on
                                        // createPreOrderRetry already being true so that a second
                                        // failure ends in onFailed.
                                        createPreOrder(activity, url, orderid, header, body, iv, key, callback);
                                    }
                                }, 5 * 1000);
                            }
                        } else {
                            try {
                                JSONObject jb = new JSONObject(data);
                                if (jb.optInt("code") == 0) {
                                    String base64Data = jb.optString("ret");
                                    if (!TextUtils.isEmpty(base64Data)) {
                                        String dataInfo = AESCbcUtil.decrypt(base64Data, TinkUtil.decrypt(iv), TinkUtil.decrypt(key));
                                        HeLog.d(TAG + "safePrepay orderid " + orderid + " DataInfo: " + dataInfo);
                                        // dataInfo is forwarded without checking that it is
                                        // non-empty.
                                        callback.onSuccess(orderid, dataInfo);
                                    } else {
                                        HeLog.e(TAG + "safePrepay failed 响应状态异常 " + data);
                                        callback.onFailed(TAG +"safePrepay orderid " + orderid + "  订单状态异常 " + data);
                                    }
                                } else {
                                    HeLog.e(TAG + "safePrepayorderid " + orderid + "  failed " + data);
                                    callback.onFailed(TAG +"safePrepay 订单生成失败:" + data);
                                }
                            } catch (Exception ex) {
                                HeLog.e(TAG, "safePrepay orderid " + orderid + "  createOrderRetry： " + createPreOrderRetry + "  exception " + data, ex);
                                // Decryption errors land here too, so a reply that can't be
                                // decrypted also earns the single retry.
                                if (createPreOrderRetry) {
                                    callback.onFailed(TAG +"订单数据解析异常: " + data);
                                } else {
                                    createPreOrderRetry = true;
                                    Handler handler = new Handler(Looper.getMainLooper());
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            HeLog.d(TAG + "订单请求发生异常，开始重试");
                                            createPreOrder(activity, url, orderid, header, body, iv, key, callback);
                                        }
                                    }, 5000);
                                }

                            }
                        }
                    }
                });

    }

}
