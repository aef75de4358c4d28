/*
 * Sends user-center account requests as HTTP POSTs: login, binding, registration, verification
 * codes, real-name checks, password reset, QR login info, passport relations and action
 * collection. Each request goes to an endpoint path appended to a host held by one shared
 * instance; a separate Volley POST fetches payment configuration from a URL the caller supplies.
 * Most calls turn the caller's parameters into JSON, encrypt that text with AES-CBC using iv and
 * key bytes first passed through TinkUtil.decrypt, and send it as a single "data" field. Several
 * calls also decrypt the "ret" field of a successful reply with the same bytes. Each HttpRequest
 * call carries one header set that is cached on first use. The reply listeners read the JSON
 * "code" field, treat 0 as success, and report through a HeSDKNetCallback as SUCCESS, FAILED or
 * GAME_SERVER_FAILURE.
 */
package com.misarel.hei.net.usercenter;

import android.content.Context;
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
import com.misarel.hei.net.callback.HeSDKNetCallback;

import org.json.JSONObject;

/**
 * 类描述：用户中心Helper
 */
public class HeSDKUserCenterHelper {

    /**
     * Log prefix. Some calls pass it to HeLog as a separate tag argument; others concatenate it
     * into the message text.
     */
    private static final String TAG = "[HeSDKUserCenterHelper] ";
    /**
     * Header set built by getHeSDKHeader. It stays null until the first request, then the same
     * object is reused by every later HttpRequest call from this instance.
     */
    private Parameter parameter = null;
    /**
     * Base that each endpoint path is appended to by plain string concatenation. It starts empty,
     * so until setAccountHost runs a URL is just the bare path, for example "api/safeLogin".
     */
    private String loginHost = "";
    /**
     * The shared instance handed out by getInstance. It is null until the first call.
     */
    private static HeSDKUserCenterHelper mInstance;

    private HeSDKUserCenterHelper() {
    }

    /**
     * Creates the instance on the first call and returns that same object afterwards. All callers
     * therefore share one loginHost value and one cached header set.
     */
    public static HeSDKUserCenterHelper getInstance() {
        if (mInstance == null) {
            mInstance = new HeSDKUserCenterHelper();
        }
        return mInstance;
    }


    public String getLoginHost() {
        // Read again by every request method when it builds its URL, so a host change affects
        // every request sent afterwards.
        return loginHost;
    }

    /**
     * 更新用户中心url
     */
    public void setAccountHost(String loginHost) {
        // Takes effect for requests built after this call, because each method reads the host when
        // it runs. Paths such as "api/realName" are joined with no separator, so the stored value
        // needs to end with a slash for the URL to split correctly.
        this.loginHost = loginHost;
    }

    /**
     * Builds the header set once from five sources: the device id from UDIDUtils, the version name
     * from SysUtils, and three assets config keys read through PropertiesUtils ("appId",
     * "gsp_channel_name", "gsp_dc_platform"). Later calls ignore their context and return the
     * stored object, so the values from the first context are kept.
     */
    private Parameter getHeSDKHeader(Context context) {
        // Only the first call ever fills the header set; every later call skips straight to the
        // return.
        if (parameter == null) {
            parameter = new Parameter();
            parameter.add("sdk-udid", UDIDUtils.getAndroidId(context));
            parameter.add("sdk-appid", PropertiesUtils.getInstance()
                    .getBasicConfigValueFromAssets(context, "appId"));
            parameter.add("sdk-channelname",
                    PropertiesUtils.getInstance().getBasicConfigValueFromAssets(
                            context, "gsp_channel_name"));
            parameter.add("sdk-gameversion",
                    SysUtils.getVersionName(context));
            parameter.add("sdk-platform", PropertiesUtils.getInstance()
                    .getBasicConfigValueFromAssets(context, "gsp_dc_platform"));
        }
        return parameter;
    }

    /**
     * 用户中心安全登录
     * data需要加密
     *
     * @param parameters
     */
    public void loginUserCenter(final Context context, Parameter parameters, byte[] iv, byte[] key, final HeSDKNetCallback deliver) {
        // Login flow: serialise the caller's parameters, encrypt them, POST them as "data", then
        // decrypt "ret" on success. Every failure is reported as GAME_SERVER_FAILURE with the raw
        // response text, which may be empty in the transport-failure case.
        String path = "api/safeLogin";
        String url = getLoginHost() + path;
        // The whole parameter set goes into the encrypted payload, so the request body carries
        // exactly one form field, "data".
        String values = parameters.toParameterJson().toString();
        // iv and key go through TinkUtil.decrypt before AESCbcUtil uses them. The same arrays are
        // used again in the reply listener to decrypt "ret", so request and reply share one key
        // pair.
        String encryptValue = AESCbcUtil.encrypt(values, TinkUtil.decrypt(iv), TinkUtil.decrypt(key));
        Parameter params = new Parameter();
        params.add("data", encryptValue);
        // The reply is handled later, in the listener, so deliver is called asynchronously after
        // this method has returned.
        HttpRequest.POST(context, url, getHeSDKHeader(context), params, new ResponseListener() {
            @Override
            public void onResponse(String response, Exception e) {
                // A transport exception or an empty body is reported straight away, without any
                // attempt to parse JSON.
                if (e != null || TextUtils.isEmpty(response)) {
                    HeLog.e(TAG, "loginUserCenter response 请求失败: " + response, e);
                    deliver.onResult(HeSDKNetCallback.ResultCode.GAME_SERVER_FAILURE, response);
                    return;
                }
                HeLog.d(TAG + "loginUserCenter response : " + response);
                try {
                    JSONObject json = new JSONObject(response);
                    // optInt returns 0 when "code" is missing or not numeric, so a JSON object
                    // without a code takes the success branch. A body that is not JSON throws in
                    // the constructor above and goes to the catch.
                    int code = json.optInt("code");
                    if (code == 0) {
                        // 处理正确返回
                        JSONObject responseJson = new JSONObject(response);
                        // optString gives "" when "ret" is absent. The value is decrypted with the
                        // same iv and key that encrypted the request; a decryption exception lands
                        // in the catch below.
                        String realValues = responseJson.optString("ret");
                        String retString = AESCbcUtil.decrypt(realValues, TinkUtil.decrypt(iv), TinkUtil.decrypt(key));
                        deliver.onResult(HeSDKNetCallback.ResultCode.SUCCESS, retString);
                    } else {
                        HeLog.e(TAG + "loginUserCenter response 请求失败: " + response);
                        deliver.onResult(HeSDKNetCallback.ResultCode.GAME_SERVER_FAILURE,
                                response);
                    }
                } catch (Exception ex) {
                    // Reached on JSON parse errors and decryption errors alike; the raw body is
                    // passed to the caller.
                    HeLog.e(TAG, "loginUserCenter failed " + response, ex);
                    deliver.onResult(HeSDKNetCallback.ResultCode.GAME_SERVER_FAILURE, response);
                }
            }
        });
    }


    /**
     * 获取短信验证码
     * data需要加密
     *
     * @param parameters
     */
    public void getVerifyCode(final Context context, Parameter parameters, byte[] iv, byte[] key, final HeSDKNetCallback deliver) {
        // Encrypts the request like the login call, but on success it passes "ret" through without
        // decrypting it. Every failure is reported as FAILED with a user-facing message chosen
        // here, never with the raw response.
        String path = "api/safeCode";
        String url = getLoginHost() + path;
        String values = parameters.toParameterJson().toString();
        String encryptValue = AESCbcUtil.encrypt(values, TinkUtil.decrypt(iv), TinkUtil.decrypt(key));
        Parameter params = new Parameter();
        params.add("data", encryptValue);
        HttpRequest.POST(context, url, getHeSDKHeader(context), params, new ResponseListener() {
            @Override
            public void onResponse(String response, Exception e) {
                // A transport failure gets the same generic message as the default branch of the
                // code table below.
                if (e != null || TextUtils.isEmpty(response)) {
                    HeLog.e(TAG, "getVerifyCode response 请求失败: " + response, e);
                    deliver.onResult(HeSDKNetCallback.ResultCode.FAILED,
                            "您的手机号码暂时无法发送短信验证码,请检查网络或联系游戏运营人员");
                    return;
                }

                try {
                    JSONObject json = new JSONObject(response);
                    int code = json.optInt("code");
                    if (code == 0) {
                        // 处理正确返回
                        String retStr = json.optString("ret");
                        deliver.onResult(
                                HeSDKNetCallback.ResultCode.SUCCESS,
                                retStr);
                    } else {
                        HeLog.e(TAG + "getVerifyCode response 请求失败: " + response);
                        String errorString = "";
                        // Maps server codes to messages: 8 gets a number-format message, 17 and 22
                        // share one message, 10 gets a daily-limit message, 21 gets an
                        // operator-configuration message, and any other nonzero code falls to the
                        // generic message. For example, code 22 yields the same text as code 17.
                        if (code == 8) {
                            errorString = "请检查手机号码格式,该号码无法发送短信验证码";
                        } else if (code == 17 || code == 22) {
                            errorString = "您的手机号码暂时无法发送短信验证码,请联系游戏运营人员";
                        } else if (code == 10) {
                            errorString = "您的手机号码今日已超过发送上限,请明日重试或联系游戏运营人员";
                        } else if (code == 21) {
                            errorString = "游戏运营商参数配置异常,请联系游戏运营人员检查短信参数配置";
                        } else {
                            errorString = "您的手机号码暂时无法发送短信验证码,请检查网络或联系游戏运营人员";
                        }
                        deliver.onResult(HeSDKNetCallback.ResultCode.FAILED, errorString);
                    }
                } catch (Exception ex) {
                    HeLog.e(TAG, "loginUserCenter failed " + response, ex);
                    deliver.onResult(HeSDKNetCallback.ResultCode.FAILED,
                            "您的手机号码暂时无法发送短信验证码,请检查网络或联系游戏运营人员");
                }
            }
        });
    }

    /**
     * 用户实名接口
     *
     * @param params
     */
    public void getRealName(final Context context, Parameter params, final HeSDKNetCallback deliver) {
        // Sends the caller's params unencrypted. On success it delivers the age as a decimal
        // string: a reply whose ret is {"age":18} yields "18".
        String path = "api/realName";
        String url = getLoginHost() + path;
        HttpRequest.POST(context, url, getHeSDKHeader(context), params, new ResponseListener() {
            @Override
            public void onResponse(String response, Exception e) {
                if (e != null || TextUtils.isEmpty(response)) {
                    HeLog.e(TAG, "getRealName response 请求失败: " + response, e);
                    deliver.onResult(HeSDKNetCallback.ResultCode.FAILED, response);
                    return;
                }

                try {
                    JSONObject json = new JSONObject(response);
                    int code = json.optInt("code");
                    if (code == 0) {
                        // 年龄在 ret.age 中返回
                        JSONObject retJSON = json.optJSONObject("ret");
                        int age = retJSON.getInt("age");
                        deliver.onResult(HeSDKNetCallback.ResultCode.SUCCESS, "" + age);
                    } else {
                        HeLog.e(TAG + "getRealName response 请求失败: " + response);
                        // For a nonzero code the server's "message" field is delivered, or "" when
                        // that field is absent.
                        String errorString = json.optString("message");
                        deliver.onResult(HeSDKNetCallback.ResultCode.FAILED, errorString);
                    }
                } catch (Exception ex) {
                    HeLog.e(TAG, "getRealName failed " + response, ex);
                    deliver.onResult(HeSDKNetCallback.ResultCode.FAILED, response);
                }
            }
        });
    }

    /**
     * 用户行为收集接口
     *
     * @param params
     */
    public void updateGameDate(final Context context, Parameter params) {
        // Fire-and-forget: the params are sent unencrypted and there is no callback, so the caller
        // never learns whether the request succeeded.
        String path = "api/userActionCollect";
        String url = getLoginHost() + path;
        HttpRequest.POST(context, url, getHeSDKHeader(context), params, new ResponseListener() {
            @Override
            public void onResponse(String response, Exception e) {
                // 此接口暂不对成功失败进行处理
            }
        });
    }

    /**
     * @param parameters
     * @param iv
     * @param key
     * @param deliver
     */
    public void bindUserCenter(final Context context, Parameter parameters, final byte[] iv,
                               final byte[] key, final HeSDKNetCallback deliver) {
        // Uses the same encrypt-then-decrypt flow as the login call. For a nonzero code it
        // delivers only the server's "message" text rather than the whole body.
        String path = "api/safeBind";
        String url = getLoginHost() + path;
        String values = parameters.toParameterJson().toString();
        String encryptValue = AESCbcUtil.encrypt(values, TinkUtil.decrypt(iv), TinkUtil.decrypt(key));
        Parameter params = new Parameter();
        params.add("data", encryptValue);
        HttpRequest.POST(context, url, getHeSDKHeader(context), params, new ResponseListener() {
            @Override
            public void onResponse(String response, Exception e) {
                if (e != null || TextUtils.isEmpty(response)) {
                    HeLog.e(TAG, "bindUserCenter response 请求失败: " + response, e);
                    deliver.onResult(HeSDKNetCallback.ResultCode.GAME_SERVER_FAILURE, response);
                    return;
                }
                HeLog.d(TAG + "bindUserCenter response : " + response);
                try {
                    JSONObject json = new JSONObject(response);
                    int code = json.optInt("code");
                    if (code == 0) {
                        // 处理正确返回
                        JSONObject responseJson = new JSONObject(response);
                        String realValues = responseJson.optString("ret");
                        String retString = AESCbcUtil.decrypt(realValues, TinkUtil.decrypt(iv), TinkUtil.decrypt(key));
                        deliver.onResult(HeSDKNetCallback.ResultCode.SUCCESS, retString);
                    } else {
                        // optString yields "" if the server sent no message, and that empty string
                        // is what the caller receives.
                        String errorString = json.optString("message");
                        HeLog.e(TAG + "bindUserCenter response 请求失败: " + response);
                        deliver.onResult(HeSDKNetCallback.ResultCode.GAME_SERVER_FAILURE, errorString);
                    }
                } catch (Exception ex) {
                    HeLog.e(TAG, "bindUserCenter failed " + response, ex);
                    deliver.onResult(HeSDKNetCallback.ResultCode.GAME_SERVER_FAILURE, response);
                }
            }
        });
    }

    /**
     * @param params
     * @param deliver API:api/getInfo
     */
    public void getChannelInfo(final Context context, Parameter params, final HeSDKNetCallback deliver) {
        // Sends the params unencrypted. On success the "ret" text is delivered without decryption;
        // for a nonzero code the "message" field is delivered.
        String path = "api/getInfo";
        String url = getLoginHost() + path;
        HttpRequest.POST(context, url, getHeSDKHeader(context), params, new ResponseListener() {
            @Override
            public void onResponse(String response, Exception e) {
                if (e != null || TextUtils.isEmpty(response)) {
                    HeLog.e(TAG, "getInfo response 请求失败: " + response, e);
                    deliver.onResult(HeSDKNetCallback.ResultCode.FAILED, response);
                    return;
                }

                try {
                    JSONObject json = new JSONObject(response);
                    int code = json.optInt("code");
                    if (code == 0) {
                        // 处理正确返回
                        String retStr = json.optString("ret");
                        deliver.onResult(HeSDKNetCallback.ResultCode.SUCCESS, retStr);
                    } else {
                        HeLog.e(TAG + "getInfo response 请求失败: " + response);
                        String errorString = json.optString("message");
                        deliver.onResult(HeSDKNetCallback.ResultCode.FAILED, errorString);
                    }
                } catch (Exception ex) {
                    HeLog.e(TAG, "getInfo failed： " + response, ex);
                    deliver.onResult(HeSDKNetCallback.ResultCode.FAILED, response);
                }
            }
        });
    }

    /**
     * @param params
     * @param iv
     * @param key
     * @param deliver
     */
    public void sendCodeByCid(final Context context, Parameter params,
                              final byte[] iv, final byte[] key,
                              final HeSDKNetCallback deliver) {

        // Encrypts the request like the login call, but handles the reply like getVerifyCode:
        // "ret" is passed through without decryption, and failures are reported as FAILED with a
        // chosen message.
        String path = "api/sendCodeByCid";
        String url = getLoginHost() + path;
        String values = params.toParameterJson().toString();
        String encryptValue = AESCbcUtil.encrypt(values, TinkUtil.decrypt(iv), TinkUtil.decrypt(key));
        Parameter param = new Parameter();
        param.add("data", encryptValue);
        HttpRequest.POST(context, url, getHeSDKHeader(context), param, new ResponseListener() {
            @Override
            public void onResponse(String response, Exception e) {
                if (e != null || TextUtils.isEmpty(response)) {
                    HeLog.e(TAG, "sendCodeByCid response 请求失败: " + response, e);
                    deliver.onResult(HeSDKNetCallback.ResultCode.FAILED,
                            "您的手机号码暂时无法发送短信验证码,请检查网络或联系游戏运营人员");
                    return;
                }

                try {
                    JSONObject json = new JSONObject(response);
                    int code = json.optInt("code");
                    if (code == 0) {
                        // 处理正确返回
                        String retStr = json.optString("ret");
                        deliver.onResult(HeSDKNetCallback.ResultCode.SUCCESS, retStr);
                    } else {
                        HeLog.e(TAG + "sendCodeByCid response 请求失败: " + response);
                        String errorString = "";
                        // Repeats the code-to-message table from getVerifyCode, so both tables
                        // have to be edited together to keep the two endpoints reporting the same
                        // text.
                        if (code == 8) {
                            errorString = "请检查手机号码格式,该号码无法发送短信验证码";
                        } else if (code == 17 || code == 22) {
                            errorString = "您的手机号码暂时无法发送短信验证码,请联系游戏运营人员";
                        } else if (code == 10) {
                            errorString = "您的手机号码今日已超过发送上限,请明日重试或联系游戏运营人员";
                        } else if (code == 21) {
                            errorString = "游戏运营商参数配置异常,请联系游戏运营人员检查短信参数配置";
                        } else {
                            errorString = "您的手机号码暂时无法发送短信验证码,请检查网络或联系游戏运营人员";
                        }
                        deliver.onResult(HeSDKNetCallback.ResultCode.FAILED, errorString);
                    }
                } catch (Exception ex) {
                    HeLog.e(TAG, "sendCodeByCid failed " + response, ex);
                    deliver.onResult(HeSDKNetCallback.ResultCode.FAILED,
                            "您的手机号码暂时无法发送短信验证码,请检查网络或联系游戏运营人员");
                }

            }
        });

    }

    /**
     * @param params
     * @param iv
     * @param key
     * @param deliver
     */
    public void validCodeByCid(final Context context, Parameter params,
                               final byte[] iv, final byte[] key,
                               final HeSDKNetCallback deliver) {
        // Follows the login flow: the request is encrypted, the decrypted "ret" is delivered on
        // success, and every failure is reported as GAME_SERVER_FAILURE with the raw body.
        String path = "api/validCodeByCid";
        String url = getLoginHost() + path;
        String values = params.toParameterJson().toString();
        String encryptValue = AESCbcUtil.encrypt(values, TinkUtil.decrypt(iv), TinkUtil.decrypt(key));
        Parameter param = new Parameter();
        param.add("data", encryptValue);
        HttpRequest.POST(context, url, getHeSDKHeader(context), param, new ResponseListener() {
            @Override
            public void onResponse(String response, Exception e) {
                if (e != null || TextUtils.isEmpty(response)) {
                    HeLog.e(TAG, "validCodeByCid response 请求失败: " + response, e);
                    deliver.onResult(HeSDKNetCallback.ResultCode.GAME_SERVER_FAILURE, response);
                    return;
                }
                HeLog.d(TAG + "validCodeByCid response : " + response);
                try {
                    JSONObject json = new JSONObject(response);
                    int code = json.optInt("code");
                    if (code == 0) {
                        // 处理正确返回
                        JSONObject responseJson = new JSONObject(response);
                        String realValues = responseJson.optString("ret");
                        String retString = AESCbcUtil.decrypt(realValues, TinkUtil.decrypt(iv), TinkUtil.decrypt(key));
                        deliver.onResult(HeSDKNetCallback.ResultCode.SUCCESS, retString);
                    } else {
                        HeLog.e(TAG + "validCodeByCid response 请求失败: " + response);
                        deliver.onResult(HeSDKNetCallback.ResultCode.GAME_SERVER_FAILURE,
                                response);
                    }
                } catch (Exception ex) {
                    HeLog.e(TAG, "validCodeByCid failed " + response, ex);
                    deliver.onResult(HeSDKNetCallback.ResultCode.GAME_SERVER_FAILURE, response);
                }
            }
        });
    }

    /**
     * data需要加密
     *
     * @param params
     */
    public void getCodeByEmail(final Context context, Parameter params,
                               final byte[] iv, final byte[] key,
                               final HeSDKNetCallback deliver) {
        // Encrypts the request. On success "ret" is delivered without decryption. For a nonzero
        // code the whole response body is delivered as FAILED, with no mapping of codes to
        // messages.
        String path = "api/mailCode";
        String url = getLoginHost() + path;
        String values = params.toParameterJson().toString();
        String encryptValue = AESCbcUtil.encrypt(values, TinkUtil.decrypt(iv), TinkUtil.decrypt(key));
        Parameter param = new Parameter();
        param.add("data", encryptValue);
        HttpRequest.POST(context, url, getHeSDKHeader(context), param, new ResponseListener() {
            @Override
            public void onResponse(String response, Exception e) {
                if (e != null || TextUtils.isEmpty(response)) {
                    HeLog.e(TAG, "getVerifyCode response 请求失败: " + response, e);
                    deliver.onResult(HeSDKNetCallback.ResultCode.FAILED, response);
                    return;
                }

                try {
                    JSONObject json = new JSONObject(response);
                    int code = json.optInt("code");
                    if (code == 0) {
                        // 处理正确返回
                        String retStr = json.optString("ret");
                        deliver.onResult(HeSDKNetCallback.ResultCode.SUCCESS, retStr);
                    } else {
                        HeLog.e(TAG + "getVerifyCode response 请求失败: " + response);
                        deliver.onResult(HeSDKNetCallback.ResultCode.FAILED, response);
                    }
                } catch (Exception ex) {
                    HeLog.e(TAG, "loginUserCenter failed " + response, ex);
                    deliver.onResult(HeSDKNetCallback.ResultCode.FAILED, response);
                }
            }
        });
    }

    /**
     * @param params
     * @param iv
     * @param key
     * @param deliver
     */
    public void regist(final Context context, Parameter params, final byte[] iv,
                       final byte[] key, final HeSDKNetCallback deliver) {
        // Encrypts the request and decrypts "ret" on success, like the login call. Unlike login,
        // every failure is reported as FAILED rather than GAME_SERVER_FAILURE, with the raw
        // response text.
        String path = "api/register";
        String url = getLoginHost() + path;
        String values = params.toParameterJson().toString();
        String encryptValue = AESCbcUtil.encrypt(values, TinkUtil.decrypt(iv), TinkUtil.decrypt(key));
        Parameter param = new Parameter();
        param.add("data", encryptValue);
        HttpRequest.POST(context, url, getHeSDKHeader(context), param, new ResponseListener() {
            @Override
            public void onResponse(String response, Exception e) {
                if (e != null || TextUtils.isEmpty(response)) {
                    HeLog.e(TAG, "getVerifyCode response 请求失败: " + response, e);
                    deliver.onResult(HeSDKNetCallback.ResultCode.FAILED, response);
                    return;
                }

                try {
                    JSONObject json = new JSONObject(response);
                    int code = json.optInt("code");
                    if (code == 0) {
                        // 处理正确返回
                        JSONObject responseJson = new JSONObject(response);
                        String realValues = responseJson.optString("ret");
                        String retString = AESCbcUtil.decrypt(realValues, TinkUtil.decrypt(iv), TinkUtil.decrypt(key));
                        deliver.onResult(HeSDKNetCallback.ResultCode.SUCCESS, retString);
                    } else {
                        HeLog.e(TAG + "getVerifyCode response 请求失败: " + response);
                        deliver.onResult(HeSDKNetCallback.ResultCode.FAILED, response);
                    }
                } catch (Exception ex) {
                    HeLog.e(TAG, "loginUserCenter failed " + response, ex);
                    deliver.onResult(HeSDKNetCallback.ResultCode.FAILED, response);
                }
            }
        });
    }

    /**
     * 判断账号是否已存在
     *
     * @param params
     * @param iv
     * @param key
     * @param deliver
     */
    public void accountIsExist(final Context context, Parameter params, final byte[] iv,
                               final byte[] key, final HeSDKNetCallback deliver) {
        // Same shape as regist. The success value is the decrypted "ret" text, passed to the
        // caller unparsed, so its meaning is left to the caller.
        String path = "api/accountIsExist";
        String url = getLoginHost() + path;
        String values = params.toParameterJson().toString();
        String encryptValue = AESCbcUtil.encrypt(values, TinkUtil.decrypt(iv), TinkUtil.decrypt(key));
        Parameter param = new Parameter();
        param.add("data", encryptValue);
        HttpRequest.POST(context, url, getHeSDKHeader(context), param, new ResponseListener() {
            @Override
            public void onResponse(String response, Exception e) {
                if (e != null || TextUtils.isEmpty(response)) {
                    HeLog.e(TAG, "accountIsExist response 请求失败: " + response, e);
                    deliver.onResult(HeSDKNetCallback.ResultCode.FAILED, response);
                    return;
                }

                try {
                    JSONObject json = new JSONObject(response);
                    int code = json.optInt("code");
                    if (code == 0) {
                        // 处理正确返回
                        JSONObject responseJson = new JSONObject(response);
                        String realValues = responseJson.optString("ret");
                        String retString = AESCbcUtil.decrypt(realValues, TinkUtil.decrypt(iv), TinkUtil.decrypt(key));
                        deliver.onResult(HeSDKNetCallback.ResultCode.SUCCESS, retString);
                    } else {
                        HeLog.e(TAG + "accountIsExist response 请求失败: " + response);
                        deliver.onResult(HeSDKNetCallback.ResultCode.FAILED, response);
                    }
                } catch (Exception ex) {
                    HeLog.e(TAG, "accountIsExist failed " + response, ex);
                    deliver.onResult(HeSDKNetCallback.ResultCode.FAILED, response);
                }
            }
        });
    }

    /**
     * 拉取支付配置
     *
     * @param exchangeHost
     * @param params
     * @param header
     * @param deliver
     */
    public void loginByVolley(final Context context, final String exchangeHost,
                              Parameter params, Parameter header, final HeSDKNetCallback deliver) {
        // exchangeHost is used as the whole URL; loginHost is not involved. The caller supplies
        // the headers, so the cached header set from getHeSDKHeader is not sent on this request.
        String url = exchangeHost;
        VolleyRequest.POST(context, url, "loginByVolley",
                params, header, new VolleyCallBack() {

                    @Override
                    public void onResponse(String resultString,
                                           NetworkResponse networkResponse) {
                        try {
                            HeLog.e(TAG + "config/client volley getPaymentConfig success ");
                            // The reply is read from networkResponse.data as raw bytes and
                            // uncompressed to UTF-8 text through CommonUtils. resultString is used
                            // only when reporting a failure.
                            String uncompressed = CommonUtils.uncompressToString(
                                    networkResponse.data, "UTF-8");
                            JSONObject json = new JSONObject(uncompressed);
                            int code = json.optInt("code");
                            if (code == 0) {
                                JSONObject ret = json.optJSONObject("ret");
                                // opt keeps "products" as a plain Object, so either a JSON array
                                // or a JSON object is passed on through its toString text.
                                Object packages = ret.opt("products");
                                String version = ret.optString("version");
                                // The version is stored before "products" is checked, so a reply
                                // with no products still updates the stored value. optString
                                // stores "" when "version" is missing.
                                HeSharedPreferences.put(context, "he_payconfig_version", version);
                                // A missing "products" field (opt returns null) or empty text
                                // yields FAILED with a fixed message; anything else is delivered
                                // as SUCCESS. A missing "ret" object makes the opt call above
                                // throw, which ends in the catch with FAILED.
                                if (packages != null
                                        && !TextUtils.isEmpty(packages.toString())) {
                                    deliver.onResult(HeSDKNetCallback.ResultCode.SUCCESS,
                                            packages.toString());
                                } else {
                                    deliver.onResult(HeSDKNetCallback.ResultCode.FAILED,
                                            "无新版本,以本地为准");
                                }
                            } else {
                                HeLog.e(TAG + "config/client volley getPaymentConfig success，code not 0： " + code);
                                String errorString = json.optString("message");
                                deliver.onResult(HeSDKNetCallback.ResultCode.FAILED, errorString);
                            }
                        } catch (Exception e) {
                            HeLog.e(TAG, "config/client volley success, but exception happend： " + resultString, e);
                            deliver.onResult(HeSDKNetCallback.ResultCode.FAILED, resultString);
                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The VolleyError is only logged; the caller receives a fixed text, not
                        // the error details.
                        HeLog.e(TAG, "config/client volley getPaymentConfig  请求失败 ", error);
                        deliver.onResult(HeSDKNetCallback.ResultCode.FAILED, "getPaymentConfig failed");
                    }
                });
    }

    /**
     * 绑定Passport ID与用户中心帐号之间的关系
     *
     * @param params
     * @param iv
     * @param key
     * @param deliver
     */
    public void passportForAccount(final Context context, Parameter params,
                                   final byte[] iv, final byte[] key,
                                   final HeSDKNetCallback deliver) {
        // Encrypts the request but never reads the reply's "ret" field. Success delivers an empty
        // string; any failure delivers FAILED with the raw response.
        String path = "api/passport/relations";
        String url = getLoginHost() + path;
        String values = params.toParameterJson().toString();
        String encryptValue = AESCbcUtil.encrypt(values, TinkUtil.decrypt(iv), TinkUtil.decrypt(key));
        Parameter param = new Parameter();
        param.add("data", encryptValue);
        HttpRequest.POST(context, url, getHeSDKHeader(context), param, new ResponseListener() {
            @Override
            public void onResponse(String response, Exception e) {
                if (e != null || TextUtils.isEmpty(response)) {
                    HeLog.e(TAG, "passportForAccount response 请求失败: " + response, e);
                    deliver.onResult(HeSDKNetCallback.ResultCode.FAILED, response);
                    return;
                }
                try {
                    JSONObject json = new JSONObject(response);
                    int code = json.optInt("code");
                    if (code == 0) {
                        // 处理正确返回
                        deliver.onResult(HeSDKNetCallback.ResultCode.SUCCESS, "");
                    } else {
                        // A nonzero code is logged at debug level here, whereas the other methods
                        // log it as an error.
                        HeLog.d(TAG + "passportForAccount response:" + response);
                        deliver.onResult(HeSDKNetCallback.ResultCode.FAILED, response);
                    }
                } catch (Exception ex) {
                    HeLog.e(TAG, "passportForAccount failed " + response, ex);
                    deliver.onResult(HeSDKNetCallback.ResultCode.FAILED, response);
                }
            }
        });
    }

    /**
     * 生成扫码登录用户的登录信息，和safeLogin接口差不多
     *
     * @param context
     * @param parameters
     * @param iv
     * @param key
     * @param deliver
     */
    public void generateQrLoginInfo(final Context context, Parameter parameters, final byte[] iv,
                                    final byte[] key, final HeSDKNetCallback deliver) {
        // Handles the reply the same way as bindUserCenter: on success the decrypted "ret" is
        // delivered, a nonzero code delivers the server's "message", and transport or parse
        // failures deliver the raw body, all failures as GAME_SERVER_FAILURE.
        String path = "api/generateQrLoginInfo";
        String url = getLoginHost() + path;
        String values = parameters.toParameterJson().toString();
        String encryptValue = AESCbcUtil.encrypt(values, TinkUtil.decrypt(iv), TinkUtil.decrypt(key));
        Parameter params = new Parameter();
        params.add("data", encryptValue);
        HttpRequest.POST(context, url, getHeSDKHeader(context), params, new ResponseListener() {
            @Override
            public void onResponse(String response, Exception e) {
                if (e != null || TextUtils.isEmpty(response)) {
                    HeLog.e(TAG, "generateQrLoginInfo response 请求失败: " + response, e);
                    deliver.onResult(HeSDKNetCallback.ResultCode.GAME_SERVER_FAILURE, response);
                    return;
                }
                HeLog.d(TAG + "generateQrLoginInfo response : " + response);
                try {
                    JSONObject json = new JSONObject(response);
                    int code = json.optInt("code");
                    if (code == 0) {
                        // 处理正确返回
                        JSONObject responseJson = new JSONObject(response);
                        String realValues = responseJson.optString("ret");
                        String retString = AESCbcUtil.decrypt(realValues, TinkUtil.decrypt(iv), TinkUtil.decrypt(key));
                        deliver.onResult(HeSDKNetCallback.ResultCode.SUCCESS, retString);
                    } else {
                        String errorString = json.optString("message");
                        HeLog.e(TAG + "generateQrLoginInfo response 请求失败: " + response);
                        deliver.onResult(HeSDKNetCallback.ResultCode.GAME_SERVER_FAILURE, errorString);
                    }
                } catch (Exception ex) {
                    HeLog.e(TAG, "generateQrLoginInfo failed " + response, ex);
                    deliver.onResult(HeSDKNetCallback.ResultCode.GAME_SERVER_FAILURE, response);
                }
            }
        });
    }

    /**
     * Encrypts the request but does not decrypt the reply. Success delivers the server's "message"
     * text, or "" when it is absent; every failure is reported as GAME_SERVER_FAILURE with the raw
     * response.
     */
    public void resetPasswd(final Context context, Parameter parameters, final byte[] iv, final byte[] key, final HeSDKNetCallback deliver) {
        String path = "api/resetPasswd";
        String url = getLoginHost() + path;
        String values = parameters.toParameterJson().toString();
        String encryptValue = AESCbcUtil.encrypt(values, TinkUtil.decrypt(iv), TinkUtil.decrypt(key));
        Parameter param = new Parameter();
        param.add("data", encryptValue);
        HttpRequest.POST(context, url, getHeSDKHeader(context), param, new ResponseListener() {
            @Override
            public void onResponse(String response, Exception e) {
                if (e != null || TextUtils.isEmpty(response)) {
                    HeLog.e(TAG, "resetPasswd response 请求失败: " + response, e);
                    deliver.onResult(HeSDKNetCallback.ResultCode.GAME_SERVER_FAILURE, response);
                    return;
                }
                HeLog.d(TAG + "resetPasswd response : " + response);
                try {
                    JSONObject json = new JSONObject(response);
                    int code = json.optInt("code");
                    // The message is read before the branch, but only the success branch passes it
                    // on; failures send the whole body instead.
                    String msg = json.optString("message");
                    if (code == 0) {
                        deliver.onResult(HeSDKNetCallback.ResultCode.SUCCESS, msg);
                    } else {

                        HeLog.e(TAG + "resetPasswd response 请求失败: " + response);
                        deliver.onResult(HeSDKNetCallback.ResultCode.GAME_SERVER_FAILURE, response);
                    }
                } catch (Exception ex) {
                    HeLog.e(TAG, "resetPasswd failed " + response, ex);
                    deliver.onResult(HeSDKNetCallback.ResultCode.GAME_SERVER_FAILURE, response);
                }
            }
        });
    }

    /**
     * 历史账号安全登录
     *
     * @param context
     * @param parameters
     * @param iv
     * @param key
     * @param deliver
     */
    public void historySafeLogin(final Context context, Parameter parameters, final byte[] iv,
                                 final byte[] key, final HeSDKNetCallback deliver) {
        // Same encrypt, POST and decrypt flow as the login call, against its own path. Its log
        // lines use the loginUserCenter labels, so log text alone does not tell the two endpoints
        // apart.
        String path = "api/historicalSafeLogin";
        String url = getLoginHost() + path;
        String values = parameters.toParameterJson().toString();
        String encryptValue = AESCbcUtil.encrypt(values, TinkUtil.decrypt(iv), TinkUtil.decrypt(key));
        Parameter params = new Parameter();
        params.add("data", encryptValue);
        HttpRequest.POST(context, url, getHeSDKHeader(context), params, new ResponseListener() {
            @Override
            public void onResponse(String response, Exception e) {
                if (e != null || TextUtils.isEmpty(response)) {
                    HeLog.e(TAG, "loginUserCenter response 请求失败: " + response, e);
                    deliver.onResult(HeSDKNetCallback.ResultCode.GAME_SERVER_FAILURE, response);
                    return;
                }
                HeLog.d(TAG + "loginUserCenter response : " + response);
                try {
                    JSONObject json = new JSONObject(response);
                    int code = json.optInt("code");
                    if (code == 0) {
                        // 处理正确返回
                        JSONObject responseJson = new JSONObject(response);
                        String realValues = responseJson.optString("ret");
                        String retString = AESCbcUtil.decrypt(realValues, TinkUtil.decrypt(iv), TinkUtil.decrypt(key));
                        deliver.onResult(HeSDKNetCallback.ResultCode.SUCCESS, retString);
                    } else {
                        HeLog.e(TAG + "loginUserCenter response 请求失败: " + response);
                        deliver.onResult(HeSDKNetCallback.ResultCode.GAME_SERVER_FAILURE, response);
                    }
                } catch (Exception ex) {
                    HeLog.e(TAG, "loginUserCenter failed " + response, ex);
                    deliver.onResult(HeSDKNetCallback.ResultCode.GAME_SERVER_FAILURE, response);
                }
            }
        });
    }
}
