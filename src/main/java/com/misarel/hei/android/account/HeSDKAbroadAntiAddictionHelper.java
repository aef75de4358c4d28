/*
 * Wraps the anti-addiction and age-gate server calls (email verification codes, parental PIN save,
 * verify and reset, bound-email lookup, age reporting, limit queries and region age limits) behind
 * one shared instance, and turns each reply into a listener callback. Each network method builds a
 * Parameter set with appId, uid and area, adds its own fields, and passes it with the
 * anti-addiction key to HeSDKAntiAddictionHelper. The reply is handled in an anonymous
 * HeSDKNetCallback that reports status 1 for success or 0 for failure to the one listener held in
 * _listener. setAccountListener must therefore be called before any request is made.
 * fetchUserRegionInfo can instead answer from a built-in country-to-age table without any network
 * call.
 */
package com.misarel.hei.android.account;

import android.app.Activity;
import android.text.TextUtils;

import com.misarel.gsp.android.BasicEnvironment;
import com.misarel.hei.android.HeSDKBuilder;
import com.misarel.hei.android.callback.HeSDKAccountListener;
import com.misarel.hei.android.okhttp.util.Parameter;
import com.misarel.hei.android.utils.HeLog;
import com.misarel.hei.android.utils.UDIDUtils;
import com.misarel.hei.net.callback.HeSDKNetCallback;
import com.misarel.hei.net.usercenter.HeSDKAntiAddictionHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class HeSDKAbroadAntiAddictionHelper {
    private static final String TAG = "[HeSDKAbroadAntiAddictionHelper] ";
    /**
     * Shared target for every callback in this class. Each success and failure path calls it
     * directly with no null check, so it must be set before a request's reply arrives. Setting a
     * new listener redirects replies to requests that are still in flight.
     */
    private HeSDKAccountListener _listener;
    /**
     * Maps two-letter country codes to a minimum age and is read only by fetchLocalUserRegionInfo.
     * It is filled once in the static block and not changed afterwards. Lookup is an exact,
     * case-sensitive HashMap.get, so "us" would not match "US". A repeated key in the block would
     * silently overwrite the earlier value.
     */
    private final static Map<String,Integer> regionAgeLimitMap = new HashMap<>();
    static {
        // The local lookup uses getCountry, not the server node. The "CN" guard in
        // fetchUserRegionInfo checks the server node, so this entry can still be returned when the
        // node is something else and the country is "CN".
        regionAgeLimitMap.put("CN", 18);
        regionAgeLimitMap.put("US", 13);
        regionAgeLimitMap.put("AU", 15);
        regionAgeLimitMap.put("CA", 18);
        regionAgeLimitMap.put("PH", 18);
        regionAgeLimitMap.put("BR", 18);
        regionAgeLimitMap.put("DE", 16);
        regionAgeLimitMap.put("GB", 13);
        regionAgeLimitMap.put("SG", 13);
        regionAgeLimitMap.put("JP", 16);
        regionAgeLimitMap.put("KR", 14);
        regionAgeLimitMap.put("TW", 16);
        regionAgeLimitMap.put("CH", 16);
        regionAgeLimitMap.put("IN", 18);
        regionAgeLimitMap.put("IT", 16);

        // 欧盟国家
        regionAgeLimitMap.put("AT",13);//奥地利
        // No code in this second group repeats a key from the first group, so every entry keeps
        // its own value.
        regionAgeLimitMap.put("BE",16);//比利时
        regionAgeLimitMap.put("ES",16);//西班牙
        regionAgeLimitMap.put("BG",13);//保加利亚
        regionAgeLimitMap.put("HR",13);//克罗地亚
        regionAgeLimitMap.put("CY",13);//塞浦路斯
        regionAgeLimitMap.put("CZ",13);//捷克
        regionAgeLimitMap.put("DK",13);//丹麦
        regionAgeLimitMap.put("EE",13);//爱沙尼亚
        regionAgeLimitMap.put("FI",13);//芬兰
        regionAgeLimitMap.put("FR",13);//法国
        regionAgeLimitMap.put("GR",13);//希腊
        regionAgeLimitMap.put("HU",13);//匈牙利
        regionAgeLimitMap.put("IE",13);//爱尔兰
        regionAgeLimitMap.put("LV",13);//拉脱维亚
        regionAgeLimitMap.put("LT",13);//立陶宛
        regionAgeLimitMap.put("LU",13);//卢森堡
        regionAgeLimitMap.put("MT",13);//马耳他
        regionAgeLimitMap.put("NL",13);//荷兰
        regionAgeLimitMap.put("PL",13);//波兰
        regionAgeLimitMap.put("PT",13);//葡萄牙
        regionAgeLimitMap.put("RO",13);//罗马尼亚
        regionAgeLimitMap.put("SK",13);//斯洛伐克
        regionAgeLimitMap.put("SI",13);//斯洛文尼亚
        regionAgeLimitMap.put("SE",13);//瑞典
    }

    /**
     * Holder idiom: the JVM initialises this nested class, and so creates INSTANCE, only on the
     * first getInstance call, and class initialisation is thread-safe without explicit locking.
     */
    private static class HelperHolder {
        private static final HeSDKAbroadAntiAddictionHelper INSTANCE = new HeSDKAbroadAntiAddictionHelper();
    }

    /**
     * Private so that getInstance is the only way to obtain the object and all callers share one
     * _listener.
     */
    private HeSDKAbroadAntiAddictionHelper() {

    }

    public static HeSDKAbroadAntiAddictionHelper getInstance() {
        return HelperHolder.INSTANCE;
    }

    /**
     * Replaces any earlier listener. The last call wins for all later replies.
     */
    public void setAccountListener(HeSDKAccountListener listener) {
        _listener = listener;
    }

    /**
     * Asks the server to email a verification code. The code's expiry and cooldown come back
     * through onGetEmailCode. The code is later passed to savePin or resetPin.
     */
    public void getEmailCode(final Activity ctx, String mail) {

        Parameter params = new Parameter();
        params.add("appId", HeSDKBuilder.getInstance().getAppId());
        params.add("email", mail);
        // Sends an empty string instead of null when no game user id is available, so the uid
        // parameter is always present. The same expression is repeated in every request method.
        params.add("uid", TextUtils.isEmpty(BasicEnvironment.getInstance().getMetaHive().getGameUserId()) ? "" : BasicEnvironment.getInstance().getMetaHive().getGameUserId());
        params.add("area", HeSDKBuilder.getInstance().getServerNode());
        // Fixed "get" value for type, so this request only ever asks for a code to be sent.
        params.add("type", "get");

        HeSDKAntiAddictionHelper.getInstance().getCodeByEmail(ctx,
                params,
                HeSDKBuilder.getInstance().getAntiAddictionKey(),
                new HeSDKNetCallback() {
                    @Override
                    public void onResult(ResultCode code, String response) {

                        // Success needs both a SUCCESS code and a non-empty body. An empty body
                        // with SUCCESS goes to the failure branch.
                        if (code == ResultCode.SUCCESS && !TextUtils.isEmpty(response)) {

                            HeLog.d(TAG, "getEmailCode success");

                            try {
                                JSONObject json = new JSONObject(response);
                                // optLong returns 0 when a key is missing or not numeric. A
                                // successful reply without "expireTime" therefore reports expire
                                // 0, while the failure paths report -1, so callers can tell the
                                // two apart.
                                long expire = json.optLong("expireTime");
                                long coolTime = json.optLong("cooldownTime");
                                // The raw JSON text is passed as the message so the listener can
                                // read fields this method does not extract.
                                _listener.onGetEmailCode(1, response, expire, coolTime);
                            } catch (Exception e) {
                                HeLog.e(TAG, "parse:" ,e);
                                // The try also wraps the listener call itself. If onGetEmailCode
                                // throws, the listener is called a second time with status 0.
                                _listener.onGetEmailCode(0, "getEmailCode exception", -1, -1);
                            }
                        } else {
                            HeLog.d(TAG + "getEmailCode fail " + code.value());
                            _listener.onGetEmailCode(0, "getEmailCode fail", -1, -1);
                        }
                    }
                });
    }

    /**
     * Binds a parental PIN to the email address. The server checks the emailed code in code, and
     * the accepted pin is echoed back in the reply.
     */
    public void savePin(final Activity ctx, String mail, String code, String pin) {

        Parameter params = new Parameter();
        params.add("appId", HeSDKBuilder.getInstance().getAppId());
        params.add("email", mail);
        params.add("uid",TextUtils.isEmpty(BasicEnvironment.getInstance().getMetaHive().getGameUserId()) ? "" : BasicEnvironment.getInstance().getMetaHive().getGameUserId());//游戏玩家uid
        params.add("area", HeSDKBuilder.getInstance().getServerNode());
        params.add("code", code);//邮箱验证码
        params.add("pin", pin); //防沉迷pin

        HeSDKAntiAddictionHelper.getInstance().save(ctx, params,
                HeSDKBuilder.getInstance().getAntiAddictionKey(),
                new HeSDKNetCallback() {
                    @Override
                    public void onResult(ResultCode code, String response) {

                        if (code == ResultCode.SUCCESS && !TextUtils.isEmpty(response)) {

                            HeLog.d(TAG, "savePin success");

                            try {
                                JSONObject json = new JSONObject(response);
                                // optString yields "" when "pin" is absent, so a successful reply
                                // can still report an empty pin.
                                String pin = json.optString("pin");
                                _listener.onSavePin(1, response, pin);
                            } catch (Exception e) {
                                HeLog.e(TAG, "parse fail:",e);
                                _listener.onSavePin(0, "savePin exception", "");
                            }
                        } else {
                            HeLog.d(TAG + "savePin fail" + code.value());
                            _listener.onSavePin(0, "savePin fail", "");
                        }
                    }
                });
    }

    /**
     * Checks a PIN for the current uid and area. Unlike the other requests, there is no empty-body
     * check and no JSON parsing.
     */
    public void verifyPin(final Activity ctx, String pin) {

        Parameter params = new Parameter();
        params.add("appId", HeSDKBuilder.getInstance().getAppId());
        params.add("uid", TextUtils.isEmpty(BasicEnvironment.getInstance().getMetaHive().getGameUserId()) ? "" : BasicEnvironment.getInstance().getMetaHive().getGameUserId());//游戏玩家uid
        params.add("area", HeSDKBuilder.getInstance().getServerNode());
        params.add("pin", pin);          //防沉迷pin

        HeSDKAntiAddictionHelper.getInstance().verify(ctx, params,
                HeSDKBuilder.getInstance().getAntiAddictionKey(),
                new HeSDKNetCallback() {
                    @Override
                    public void onResult(ResultCode code, String response) {
                        // Only the result code decides the outcome here. A SUCCESS with an empty
                        // or null body still reports status 1 with that body as the message.
                        if (code != ResultCode.SUCCESS) {
                            HeLog.d(TAG + "verifyPin fail" + code.value() + ", ret: " + response);
                            _listener.onVerifyPin(0, "verifyPin fail");
                        } else {
                            HeLog.d(TAG, "verifyPin success");
                            _listener.onVerifyPin(1, response);
                        }
                    }
                });
    }

    /**
     * Sends no email address. The server has to find the account from uid and area and check the
     * emailed code before accepting newPin.
     */
    public void resetPin(final Activity ctx, String code, String newPin) {

        Parameter params = new Parameter();
        params.add("appId", HeSDKBuilder.getInstance().getAppId());
        params.add("uid", TextUtils.isEmpty(BasicEnvironment.getInstance().getMetaHive().getGameUserId()) ? "" : BasicEnvironment.getInstance().getMetaHive().getGameUserId());//游戏玩家uid
        params.add("area", HeSDKBuilder.getInstance().getServerNode());
        params.add("code",code);           //邮箱验证码
        params.add("newPin",newPin);           //防沉迷pin

        HeSDKAntiAddictionHelper.getInstance().reset(ctx, params,
                HeSDKBuilder.getInstance().getAntiAddictionKey(),
                new HeSDKNetCallback() {
                    @Override
                    public void onResult(ResultCode code, String response) {

                        if (code == ResultCode.SUCCESS && !TextUtils.isEmpty(response)) {

                            HeLog.d(TAG, "resetPin success");

                            try {
                                JSONObject json = new JSONObject(response);
                                String pin = json.optString("pin");
                                _listener.onResetPin(1, response, pin);
                            } catch (Exception e) {
                                HeLog.e(TAG, "parse:",e);
                                _listener.onResetPin(0, "resetPin exception", "");
                            }
                        } else {
                            HeLog.d(TAG + "resetPin fail " + code.value());
                            _listener.onResetPin(0, "resetPin fail", "");
                        }
                    }
                });
    }

    /**
     * Fetches the email bound to the current uid. The address is read from the "email" field,
     * which becomes "" when missing.
     */
    public void getMail(final Activity ctx) {

        Parameter params = new Parameter();
        params.add("appId", HeSDKBuilder.getInstance().getAppId());
        params.add("uid", TextUtils.isEmpty(BasicEnvironment.getInstance().getMetaHive().getGameUserId()) ? "" : BasicEnvironment.getInstance().getMetaHive().getGameUserId());//游戏玩家uid
        params.add("area", HeSDKBuilder.getInstance().getServerNode());

        HeSDKAntiAddictionHelper.getInstance().getMail(ctx,
                params,
                HeSDKBuilder.getInstance().getAntiAddictionKey(),
                new HeSDKNetCallback() {
                    @Override
                    public void onResult(ResultCode code, String response) {

                        if (code == ResultCode.SUCCESS && !TextUtils.isEmpty(response)) {

                            HeLog.d(TAG, "getMail success");

                            try {
                                JSONObject json = new JSONObject(response);
                                String mail = json.optString("email");
                                _listener.onGetMail(1, response, mail);
                            } catch (Exception e) {
                                HeLog.e(TAG, "parse:",e);
                                _listener.onGetMail(0, "getMail exception", "");
                            }
                        } else {
                            HeLog.d(TAG + "getMail fail " + code.value());
                            _listener.onGetMail(0, "getMail fail", "");
                        }
                    }
                });
    }

    /**
     * 上报年龄
     */
    public void reportUserAge(final Activity ctx, int age) {
        // Case-insensitive match, so "cn" or "Cn" also stop the request. The listener gets status
        // 0 at once and no network call is made.
        if("CN".equalsIgnoreCase(HeSDKBuilder.getInstance().getServerNode())) {
            _listener.onReportUserAge(0, "cn not support", false, "");
            return;
        }
        Parameter params = new Parameter();
        params.add("appId", HeSDKBuilder.getInstance().getAppId());
        // The device is identified by its Android ID alongside the game uid, so an age can be tied
        // to a device even when uid is empty.
        params.add("udid", UDIDUtils.getAndroidId(ctx));
        params.add("uid", (!TextUtils.isEmpty(BasicEnvironment.getInstance().getMetaHive().getGameUserId()) ? BasicEnvironment.getInstance().getMetaHive().getGameUserId() : ""));//游戏玩家uid
        params.add("area", HeSDKBuilder.getInstance().getServerNode());//地区
        params.add("age", String.valueOf(age));
        // Prefers getLang and falls back to getLanguage only when getLang is null or empty.
        // queryAgeLimitInfo uses the same rule.
        params.add("language", TextUtils.isEmpty(HeSDKBuilder.getInstance().getLang())?HeSDKBuilder.getInstance().getLanguage() : HeSDKBuilder.getInstance().getLang());
        HeSDKAntiAddictionHelper.getInstance().reportAge(ctx, params,
                HeSDKBuilder.getInstance().getAntiAddictionKey(),
                new HeSDKNetCallback() {
                    @Override
                    public void onResult(ResultCode code, String response) {
                        if (code == ResultCode.SUCCESS && !TextUtils.isEmpty(response)) {
                            HeLog.d(TAG, "reportAge success");
                            JSONObject json;
                            try {
                                json = new JSONObject(response);
                                // optBoolean gives false when "parentalControls" is missing,
                                // matching the value the failure paths pass.
                                boolean parentalControls = json.optBoolean("parentalControls");
                                String remainingMonthlyAmount = json.optString("remainingMonthlyAmount");//	剩余额度
                                _listener.onReportUserAge(1, response, parentalControls, remainingMonthlyAmount);
                            } catch (Exception e) {
                                HeLog.e(TAG,  "reportUserAge Exception:", e);
                                // The exception message is appended so the cause is visible to the
                                // caller. Other methods send a fixed text here.
                                _listener.onReportUserAge(0, "reportAge exception " + e.getMessage(), false, "");
                            }
                        } else {
                            HeLog.e(TAG + "reportAge fail " + code.value() + ", " + response);
                            // The failure text carries the result code and raw body, e.g.
                            // "reportAge fail <code>, <body>", unlike the fixed messages used
                            // elsewhere.
                            _listener.onReportUserAge(0, "reportAge fail " + code.value() + ", " + response, false, "");
                        }
                    }
                });
    }

    /**
     * 查询限制信息
     */
    public void queryAgeLimitInfo(final Activity ctx) {

        // Has no "CN" early return, unlike reportUserAge and fetchUserRegionInfo, so the request
        // is sent whatever the server node is.
        Parameter params = new Parameter();
        params.add("appId", HeSDKBuilder.getInstance().getAppId());
        params.add("udid", UDIDUtils.getAndroidId(ctx));
        params.add("uid", TextUtils.isEmpty(BasicEnvironment.getInstance().getMetaHive().getGameUserId()) ? "" : BasicEnvironment.getInstance().getMetaHive().getGameUserId());//游戏玩家uid
        params.add("area", HeSDKBuilder.getInstance().getServerNode());//地区
        params.add("language", TextUtils.isEmpty(HeSDKBuilder.getInstance().getLang())?HeSDKBuilder.getInstance().getLanguage() : HeSDKBuilder.getInstance().getLang());

        HeSDKAntiAddictionHelper.getInstance().queryAgeLimitInfo(ctx, params,
                HeSDKBuilder.getInstance().getAntiAddictionKey(),
                new HeSDKNetCallback() {
                    @Override
                    public void onResult(ResultCode code, String response) {
                        if (code == ResultCode.SUCCESS && !TextUtils.isEmpty(response)) {
                            HeLog.d(TAG, "queryAgeLimitInfo success");
                            JSONObject json;
                            try {
                                json = new JSONObject(response);

                                boolean parentalControls = json.optBoolean("parentalControls");
                                String remainingMonthlyAmount = json.optString("remainingMonthlyAmount");//	剩余额度
                                // Returns the same two fields as reportUserAge, but through
                                // onQueryAge.
                                _listener.onQueryAge(1, response, parentalControls, remainingMonthlyAmount);
                            } catch (Exception e) {
                                HeLog.e(TAG, "parse:",e);
                                _listener.onQueryAge(0, "queryAgeLimitInfo exception", false, "");
                            }
                        } else {
                            HeLog.d(TAG + "queryAgeLimitInfo fail " + code.value());
                            _listener.onQueryAge(0, "queryAgeLimitInfo fail", false, "");
                        }
                    }
                });
    }

    /**
     * 获取用户当前所在区域年龄限制
     */
    public void fetchUserRegionInfo(final Activity ctx,boolean isFetchRemote) {
        // This guard runs before the branch, so neither the remote path nor the local path is used
        // when the server node is "CN".
        if("CN".equalsIgnoreCase(HeSDKBuilder.getInstance().getServerNode())) {
            _listener.onFetchUserRegionInfo(0, "cn not support", 0, 0, "", false);
            return;
        }
        // true asks the server for the user's own age, limit and report status. false answers only
        // the region limit from regionAgeLimitMap, with no network call.
        if(isFetchRemote){
            fetchRemoteUserRegionInfo(ctx);
        } else{
            fetchLocalUserRegionInfo();
        }
    }

    private void fetchRemoteUserRegionInfo(final Activity ctx) {
        Parameter params = new Parameter();
        params.add("appId", HeSDKBuilder.getInstance().getAppId());
        params.add("udid", UDIDUtils.getAndroidId(ctx));
        params.add("uid", TextUtils.isEmpty(BasicEnvironment.getInstance().getMetaHive().getGameUserId()) ? "" : BasicEnvironment.getInstance().getMetaHive().getGameUserId());//游戏玩家uid
        params.add("area", HeSDKBuilder.getInstance().getServerNode());//地区

        HeSDKAntiAddictionHelper.getInstance().fetchUserRegionInfo(ctx, params,
                HeSDKBuilder.getInstance().getAntiAddictionKey(),
                new HeSDKNetCallback() {
                    @Override
                    public void onResult(ResultCode code, String response) {
                        if (code == ResultCode.SUCCESS && !TextUtils.isEmpty(response)) {
                            HeLog.d(TAG, "fetchRemoteUserRegionInfo success");
                            try {
                                JSONObject json = new JSONObject(response);
                                // optInt returns 0 for a missing "age" or "limitedAge", the same
                                // value the failure paths send, so 0 alone does not prove failure.
                                int age = json.optInt("age");
                                int limitedAge = json.optInt("limitedAge");
                                String country = json.optString("country");// 地区的国家码
                                // Tells the caller whether an age has already been reported for
                                // this user, e.g. to decide whether to show the age prompt before
                                // calling reportUserAge.
                                boolean isReported = json.optBoolean("reported");// 用户是否已经上报年龄
                                _listener.onFetchUserRegionInfo(1, response, age, limitedAge, country,isReported);
                            } catch (Exception e) {
                                HeLog.e(TAG, "fetchRemoteUserRegionInfo Exception:", e);
                                _listener.onFetchUserRegionInfo(0, "fetchRemoteUserRegionInfo exception " + e.getMessage(), 0, 0, "", false);
                            }
                        } else {
                            HeLog.e(TAG + "fetchRemoteUserRegionInfo fail " + code.value() + ", " + response);
                            _listener.onFetchUserRegionInfo(0, "fetchRemoteUserRegionInfo fail " + response, 0, 0, "", false);
                        }
                    }
                });
    }

    /**
     * Answers from the static table. age is always 0 and reported always false, because the table
     * holds only per-country limits. For example, country "DE" gives status 1, limitedAge 16 and
     * an empty message. A code missing from the table gives status 0, "country not support" and
     * limit 0.
     */
    private void fetchLocalUserRegionInfo() {
        String country = HeSDKBuilder.getInstance().getCountry();
        // A null country is allowed, because HashMap accepts a null key. It returns null and so
        // takes the failure branch with country passed as null.
        Integer limitedAge = regionAgeLimitMap.get(country);
        HeLog.d(TAG, "fetchLocalUserRegionInfo " + limitedAge + ", country " + country);
        if(limitedAge!=null){
            _listener.onFetchUserRegionInfo(1, "", 0, limitedAge, country,false);
        } else{
            // The looked-up country is still echoed back so the caller can see which code was
            // missing from the table.
            _listener.onFetchUserRegionInfo(0, "country not support", 0, 0, country,false);
        }
    }

}
