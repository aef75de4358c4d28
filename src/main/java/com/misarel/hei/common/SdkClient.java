/*
 * Passes engine calls on to the SDK's helper singletons and routes every asynchronous result back
 * to one SdkCallback. The constructor stores the Activity and callback in static fields and
 * registers the account, user, purchase, push, screenshot and hardware listeners, so it must run
 * before any static method, since those read activity and sdkCallback. Answers return through the
 * static listener fields or through per-call lambdas that reduce SDK objects to strings, JSON or
 * integer codes. Shared state is small: channelVerified keeps the last real-name result, and
 * authDialogOpen sends the next web-page close to onDialogClickResult.
 */
package com.misarel.hei.common;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.VibrationEffect;
import android.provider.Settings;
import android.text.TextUtils;

import com.misarel.gsp.android.GspMetaInfo;
import com.misarel.gsp.android.dc.GspDcAgent;
import com.misarel.hei.adapter.ChannelAdapterBase;
import com.misarel.hei.adapter.ChannelAdapterFactory;
import com.misarel.hei.adapter.constants.ResultCode;
import com.misarel.hei.adapter.entity.AntiAddictInfo;
import com.misarel.hei.adapter.function.AccountAdapterBase;
import com.misarel.hei.adapter.entity.PaymentInfo;
import com.misarel.hei.adapter.entity.UserInfo;
import com.misarel.hei.android.HeSDKBaseInfo;
import com.misarel.hei.android.HeSDKBuilder;
import com.misarel.hei.android.account.HeSDKAbroadAntiAddictionHelper;
import com.misarel.hei.android.account.HeSDKAccountHelper;
import com.misarel.hei.android.account.HeSDKCubeHelper;
import com.misarel.hei.android.account.HeSDKUserHelper;
import com.misarel.hei.android.account.HeSDKUserInfoManager;
import com.misarel.hei.android.callback.HeSDKAccountListener;
import com.misarel.hei.android.callback.HeSDKDownloadListener;
import com.misarel.hei.android.callback.HeSDKPurchaseListener;
import com.misarel.hei.android.callback.HeSDKResultListener;
import com.misarel.hei.android.callback.HeSDKUserListener;
import com.misarel.hei.android.callback.HeSdkVerifiedCallBack;
import com.misarel.hei.android.config.PaymentConfigManager;
import com.misarel.hei.android.constants.HeLoginChannel;
import com.misarel.hei.android.constants.HeiErrorCode;
import com.misarel.hei.android.crash.ErrorLogHelper;
import com.misarel.hei.android.func.record.HeScreenRecorder;
import com.misarel.hei.android.func.screenshot.HeScreenShotHelper;
import com.misarel.hei.android.func.screenshot.HeScreenShotListener;
import com.misarel.hei.android.helper.HeSDKAdvertHelper;
import com.misarel.hei.android.helper.HeSDKAdvertHelper.AdResultEvent;
import com.misarel.hei.android.helper.HeSDKAdvertHelper.AdTypeEnum;
import com.misarel.hei.android.helper.HeSDKAnalyticHelper;
import com.misarel.hei.android.helper.HeSDKCoreHelper;
import com.misarel.hei.android.helper.HeSDKHardwareHelper;
import com.misarel.hei.android.helper.HeSDKPayHelper;
import com.misarel.hei.android.helper.HeSDKPushHelper;
import com.misarel.hei.android.helper.HeSDKScanCodeHelper;
import com.misarel.hei.android.helper.HeSDKUtilsHelper;
import com.misarel.hei.android.okhttp.util.Parameter;
import com.misarel.hei.android.open.HeSDKUserCenter;
import com.misarel.hei.android.permissions.HePermissions;
import com.misarel.hei.android.update.ApkUpdateUtils;
import com.misarel.hei.android.utils.AssetsUtils;
import com.misarel.hei.android.utils.HeLog;
import com.misarel.hei.android.utils.JsonUtils;
import com.misarel.hei.android.utils.TinkUtil;
import com.misarel.hei.view.WebActivity;
import com.misarel.hei.community.HeSDKCommunityHelper;
import com.misarel.hei.net.callback.HeSDKNetCallback;
import com.misarel.hei.net.censor.HeSDKCensorHelper;
import com.misarel.hei.net.dyconfig.HeSDKConfigHelper;
import com.misarel.hei.net.support.HeSDKSupportHelper;
import com.misarel.hei.core.BuildConfig;

import org.json.JSONObject;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The facade the engine bridges (SdkUnityClient, SdkUEClient) call. Each member hands the call to
 * the helper that does the work; every result comes back through the one SdkCallback the bridge
 * registered.
 */
public class SdkClient {
    private static final String TAG = "[SdkClient] ";

    /**
     * The bridge's callback. Static, so the helpers can answer after the client is gone
     * (HeSDKUtilsHelper.replenishCallback).
     */
    public static SdkCallback sdkCallback;
    /**
     * Set by the constructor and handed to nearly every helper call; a newer SdkClient replaces it
     * for all static members at once.
     */
    private static Activity activity;
    /**
     * Holds the last isVerified from both of getVerifiedInfo's answers and from realName's
     * onRealNameVerification; it stays false until one of them arrives.
     */
    private static boolean channelVerified;
    /** The page open now is showAuthDialog's: its close answers as the auth dialog's click. */
    private static boolean authDialogOpen;

    /**
     * Both statics are overwritten, so the latest instance's Activity and callback serve every
     * static call and every listener, including those registered by an earlier instance.
     */
    public SdkClient(Activity activity, SdkCallback callback) {
        SdkClient.activity = activity;
        sdkCallback = callback;
        HeSDKUserCenter.setListener(accountListener);
        HeSDKUserHelper.getInstance().setUserListener(userListener);
        HeSDKPayHelper.getInstance().init(activity, purchaseListener);
        // The lambda reads the static sdkCallback each time a message arrives, so a callback set
        // by a later constructor receives it.
        HeSDKPushHelper.getInstance().setNotifyListener(message -> sdkCallback.onNotificationResult(message));
        HeScreenShotHelper.getInstance().setListener(screenShotListener);
        HeSDKHardwareHelper.getInstance().setResultListener(resultListener);
        HeSDKHardwareHelper.getInstance().registerNetCharge(activity);
    }

    // ---------------------------------------------------------------- listeners -> SdkCallback

    private static String uid(UserInfo userInfo) {
        // Gives an empty string instead of null when the SDK passes no user, so a failed login
        // still reaches the bridge with a string uid.
        return userInfo == null ? "" : userInfo.getChannelUid();
    }

    private static String token(UserInfo userInfo) {
        // Same null rule as uid: no UserInfo yields an empty token.
        return userInfo == null ? "" : userInfo.getHeiToken();
    }

    /**
     * Reduces each account event's UserInfo to uid and token strings; the other events pass
     * through with their values unchanged. It is static, so it exists before the constructor
     * registers it with HeSDKUserCenter.
     */
    private static final HeSDKAccountListener accountListener = new HeSDKAccountListener() {
        @Override
        public void onLogin(int code, UserInfo userInfo, String msg) {
            sdkCallback.onLogin(code, msg, uid(userInfo), token(userInfo));
        }

        @Override
        public void onSwitchSDKAccount(int code, UserInfo userInfo, String msg) {
            sdkCallback.onSwitchSDKAccount(code, msg, uid(userInfo), token(userInfo));
        }

        @Override
        public void onSwitchAccount(int code, UserInfo userInfo, String msg) {
            sdkCallback.onSwitchAccount(code, msg, uid(userInfo), token(userInfo));
        }

        @Override
        public void onBindAccount(int code, String msg, UserInfo userInfo) {
            sdkCallback.onBindAccount(code, msg, uid(userInfo), token(userInfo));
        }

        @Override
        public void onLogout(int code, String msg, String channelName) {
            // Only the code reaches the bridge; msg and channelName are dropped.
            sdkCallback.onLogout(code);
        }

        @Override
        public void OnFetchMobileCode(int code, String msg, int coolDownSeconds, int codeLength) {
            sdkCallback.OnFetchMobileCode(code, msg, coolDownSeconds, codeLength);
        }

        @Override
        public void onLimitNotify(AntiAddictInfo limitInfo) {
            // Serializes the limit info to JSON, or sends an empty string when it is null.
            sdkCallback.onLimitNotify(limitInfo == null ? "" : JsonUtils.toJson(limitInfo));
        }

        @Override
        public void onGetEmailCode(int code, String msg, long expireTime, long resendTime) {
            // The SDK's resendTime goes out as the callback's cooldownTime.
            sdkCallback.onGetEmailCode(code, msg, expireTime, resendTime);
        }

        @Override
        public void onGetMail(int code, String msg, String mail) {
            sdkCallback.onGetMail(code, msg, mail);
        }

        @Override
        public void onQueryAge(int code, String msg, boolean hasLimitedAge, String limitedAmount) {
            sdkCallback.onQueryAge(code, msg, hasLimitedAge, limitedAmount);
        }

        @Override
        public void onReportUserAge(int code, String msg, boolean hasLimitedAge, String limitedAmount) {
            sdkCallback.onReportUserAge(code, msg, hasLimitedAge, limitedAmount);
        }

        @Override
        public void onVerifyPin(int code, String msg) {
            sdkCallback.onVerifyPin(code, msg);
        }

        @Override
        public void onSavePin(int code, String msg, String pin) {
            sdkCallback.onSavePin(code, msg, pin);
        }

        @Override
        public void onResetPin(int code, String msg, String pin) {
            sdkCallback.onResetPin(code, msg, pin);
        }

        @Override
        public void onFetchUserRegionInfo(int code, String msg, int age, int limitedAge, String country, boolean isReported) {
            sdkCallback.onFetchUserRegionInfo(code, msg, age, limitedAge, country, isReported);
        }
    };

    /**
     * Passes verification-code events through unchanged, including the login channel and source.
     */
    private static final HeSDKUserListener userListener = new HeSDKUserListener() {
        @Override
        public void onGetVerifyCode(HeLoginChannel channel, String loginSource, int states, String msg, int coolDownSeconds, int codeLength) {
            sdkCallback.onGetVerifyCode(channel, loginSource, states, msg, coolDownSeconds, codeLength);
        }

        @Override
        public void onVerifyCode(HeLoginChannel channel, String loginSource, int states, UserInfo userInfo, String msg) {
            sdkCallback.onVerifyCode(channel, loginSource, states, userInfo, msg);
        }
    };

    private static final HeSDKPurchaseListener purchaseListener = new HeSDKPurchaseListener() {
        @Override
        public void purchased(int code, HeiErrorCode errorType, String payOrderId, String receipt, PaymentInfo orderInfo) {
            // A missing error type becomes 0, the receipt travels in the message slot, and a null
            // order gives an empty ext.
            sdkCallback.onPayResult(code, errorType == null ? 0 : errorType.getValue(), payOrderId, receipt,
                    orderInfo == null ? "" : orderInfo.getExtras());
        }

        @Override
        public void queryMissOrder(int code, List<PaymentInfo> needSend) {
            // The order list reaches the bridge as a JSON array text made by JsonUtils.
            sdkCallback.onQueryMissOrder(code, JsonUtils.toJson(needSend));
        }

        @Override
        public void queryAllProductInfo(int code, List<PaymentInfo> data) {
            sdkCallback.onQueryAllProducts(code, JsonUtils.toJson(data));
        }

        @Override
        public void queryPurchaseHistoryAsync(int code, List<PaymentInfo> data) {
            sdkCallback.onQueryPurchaseHistory(code, JsonUtils.toJson(data));
        }
    };

    private static final HeScreenShotListener screenShotListener = new HeScreenShotListener() {
        @Override
        protected void onShot(String imagePath) {
            sdkCallback.onScreenshotResult(1, "", imagePath);
        }

        @Override
        protected void onShotFailed(String failedMsg) {
            sdkCallback.onScreenshotResult(0, failedMsg, "");
        }
    };

    /**
     * The device, web page and scan results, told apart by the name of the job.
     */
    private static final HeSDKResultListener resultListener = (action, method, data) -> {
        // method picks the callback, action becomes the status and data the message; the hardware
        // helper and both scan-code calls share this listener. Because this is a switch on a
        // String, a null method throws NullPointerException.
        switch (method) {
            case "openweb":
                // 1 is a message from the page; 0 and 2 are its close
                if (authDialogOpen && action != 1) {
                    // The flag is cleared before answering, so only the first close after
                    // showAuthDialog counts as a dialog click and later pages go to
                    // onOpenWebResult. Example: action 2 with the flag set gives
                    // onDialogClickResult(0, 2); action 1 always goes to onOpenWebResult.
                    authDialogOpen = false;
                    sdkCallback.onDialogClickResult(0, action);
                } else {
                    sdkCallback.onOpenWebResult(action, data);
                }
                break;
            case "network":
                sdkCallback.onNetWorkResult(action, data);
                break;
            case "headset":
                sdkCallback.onHeadsetResult(action, data);
                break;
            case "nfc":
                sdkCallback.onNfcInfoResult(action, data);
                break;
            case "gps":
                sdkCallback.onGpsInfoResult(action, data);
                break;
            case "scancode":
                sdkCallback.onScanCodeResult(action, data);
                break;
            case "qrlogin":
                sdkCallback.onScanCodeLoginResult(action, data);
                break;
            default:
                // An unknown method is only logged, and the bridge hears nothing.
                HeLog.d(TAG + "no event for " + method);
                break;
        }
    };

    // ---------------------------------------------------------------- accounts

    public static void login(String loginType) {
        // loginType goes to HeSDKUserCenter unchanged; accountListener.onLogin carries the result.
        HeSDKUserCenter.login(activity, loginType);
    }

    public static void switchAccount(String loginType) {
        // accountListener.onSwitchAccount carries the result.
        HeSDKUserCenter.switchAccount(activity, loginType);
    }

    /**
     * Switching inside the SDK: the login screens are shown as a SWITCH, so the result comes back
     * as onSwitchSDKAccount.
     */
    public static void switchSdkAccount(String loginType) {
        HeSDKUserCenter.switchAccount(activity, loginType);
    }

    public static void bindAccount(String channelName) {
        // The channel name is recorded on HeSDKBuilder before the bind request starts; the email
        // and mobile bind paths below record their channel the same way.
        HeSDKBuilder.getInstance().setBindChannelName(channelName);
        HeSDKUserCenter.bindAccount(activity, channelName);
    }

    public static void bindEmailAccount(String type) {
        HeSDKBuilder.getInstance().setBindChannelName(HeLoginChannel.email.name());
        HeSDKUserCenter.bindEmailAccount(activity, type);
    }

    public static void logout() {
        // accountListener.onLogout forwards only the code.
        HeSDKUserCenter.logout(activity);
    }

    public static void logout(String channelName, boolean deleteLoginRecord) {
        HeSDKUserCenter.logout(activity, channelName, deleteLoginRecord);
    }

    public static void fetchSms(String channelUid) {
        // Pair with verifySms using the same channel uid.
        HeSDKAccountHelper.getInstance().sendSms(activity, channelUid);
    }

    public static void verifySms(String smsCode, String channelUid) {
        // Records mobile as the bind channel before the code is checked, as bindMobile does.
        HeSDKBuilder.getInstance().setBindChannelName(HeLoginChannel.mobile.name());
        HeSDKAccountHelper.getInstance().valuateSms(activity, channelUid, smsCode);
    }

    public static void getCodeByChannelUid(String channelUid, String codeScene, String callApi) {
        HeSDKUserHelper.getInstance().sendSmsByCid(activity, codeScene, channelUid);
    }

    public static void verifyCodeByChannelUid(String channelUid, String code, String codeScene, String callApi) {
        HeSDKUserHelper.getInstance().verifySmsByCid(activity, codeScene, channelUid, code);
    }

    /**
     * user is the account the code goes to: an email address, else a phone number.
     */
    public static void getCodeByUser(String user, String codeScene, String countryCode, String callApi) {
        if (user != null && user.contains("@")) {
            HeSDKUserHelper.getInstance().sendEmailByUser(activity, codeScene, HeLoginChannel.email.name(), user);
        } else {
            HeSDKUserHelper.getInstance().sendSmsByUser(activity, codeScene, countryCode, user);
        }
    }

    public static void verifyCodeByUser(String user, String code, String codeScene, String countryCode, String callApi) {
        HeSDKUserHelper.getInstance().verifySmsByUser(activity, codeScene, countryCode, user, code);
    }

    public static String getCountryCodeList() {
        // Returns the raw text of countrycode.json from the app's assets, for the bridge to parse.
        return AssetsUtils.readText(activity, "countrycode.json");
    }

    /**
     * builderData is the game's role as JSON, with UserInfo's field names (userID, userName,
     * gameServerId, gameZoneId, level).
     */
    public static void submitRoleData(String builderData) {
        // JsonUtils maps the JSON onto a UserInfo, and the user center receives whatever it
        // builds.
        HeSDKUserCenter.submitUserInfo(activity, JsonUtils.fromJson(builderData, UserInfo.class));
    }

    public static void reportAntiAddictExecute(String serverId) {
        HeSDKUserCenter.reportAntiAddictExecute();
    }

    /**
     * Sends a code to the phone to be bound; the answer is OnFetchMobileCode.
     */
    public static void fetchMobileCode(String phone, String countryCode) {
        // Uses the mobile channel name as the code scene, the same scene bindMobile verifies with.
        HeSDKUserHelper.getInstance().sendSmsByUser(activity, HeLoginChannel.mobile.name(), countryCode, phone);
    }

    /**
     * Binds the phone with the code it got; the answer is OnBindAccount.
     */
    public static void bindMobile(String phone, String code, String countryCode) {
        HeSDKBuilder.getInstance().setBindChannelName(HeLoginChannel.mobile.name());
        // The scene matches fetchMobileCode's, and the bind channel is set to mobile before the
        // check.
        HeSDKUserHelper.getInstance().verifySmsByUser(activity, HeLoginChannel.mobile.name(), countryCode, phone, code);
    }

    /**
     * isLog true: the real-name state for the game (OnGetVarifiedInfo); false: the query
     * (OnQueryRealName).
     */
    public static void getVerifiedInfo(final boolean isLog) {
        HeSDKUserCenter.getVerifiedInfo(activity, isLog, null, new HeSdkVerifiedCallBack() {
            @Override
            public void onVerifiedResult(boolean isVerified, int adult, int age, String popupInfo, int code) {
                // channelVerified is updated before the answer goes out, so hasChannelVerified
                // already agrees with the event when the bridge handles it.
                channelVerified = isVerified;
                if (isLog) {
                    sdkCallback.onVerifiedResult(isVerified, adult, age, code);
                } else {
                    sdkCallback.onQueryRealName(isVerified, adult, age, popupInfo, code);
                }
            }

            @Override
            public void onRealNameVerification(boolean isVerified, int adult, int age, int code) {
                channelVerified = isVerified;
                sdkCallback.onRealNameVerification(isVerified, adult, age, code);
            }
        });
    }

    public static void realName(String name, String idCard) {
        HeSDKCubeHelper.getInstance().realName(activity, name, idCard, new HeSdkVerifiedCallBack() {
            @Override
            public void onVerifiedResult(boolean isVerified, int adult, int age, String popupInfo, int code) {
                // This answer leaves channelVerified as it was; only the verification answer below
                // updates it.
                sdkCallback.onVerifiedResult(isVerified, adult, age, code);
            }

            @Override
            public void onRealNameVerification(boolean isVerified, int adult, int age, int code) {
                channelVerified = isVerified;
                sdkCallback.onRealNameVerification(isVerified, adult, age, code);
            }
        });
    }

    /**
     * Opens the real-name page at dialogUrl; its close is answered as the auth dialog's click
     * (OnAuthPopUpResult).
     */
    public static void showAuthDialog(String dialogUrl) {
        // The page opens before the flag is set; its close arrives later through resultListener
        // and finds the flag set. If another page opens with showWebPage while the flag is still
        // set, that page's close is the one reported as the dialog click.
        showWebPage(dialogUrl);
        authDialogOpen = true;
    }

    // ---------------------------------------------------------------- overseas age and PIN

    public static void getEmailCode(String mail) {
        // The overseas age and PIN calls only hand the stored Activity and their arguments to
        // HeSDKAbroadAntiAddictionHelper; accountListener forwards the events named after them
        // (onGetEmailCode, onSavePin, onVerifyPin, onResetPin, onGetMail, onReportUserAge,
        // onQueryAge, onFetchUserRegionInfo).
        HeSDKAbroadAntiAddictionHelper.getInstance().getEmailCode(activity, mail);
    }

    public static void savePin(String mail, String code, String pin) {
        HeSDKAbroadAntiAddictionHelper.getInstance().savePin(activity, mail, code, pin);
    }

    public static void verifyPin(String pin) {
        HeSDKAbroadAntiAddictionHelper.getInstance().verifyPin(activity, pin);
    }

    public static void resetPin(String code, String pin) {
        HeSDKAbroadAntiAddictionHelper.getInstance().resetPin(activity, code, pin);
    }

    public static void getMail() {
        HeSDKAbroadAntiAddictionHelper.getInstance().getMail(activity);
    }

    public static void reportUserAge(int age) {
        HeSDKAbroadAntiAddictionHelper.getInstance().reportUserAge(activity, age);
    }

    public static void queryAgeLimitInfo() {
        HeSDKAbroadAntiAddictionHelper.getInstance().queryAgeLimitInfo(activity);
    }

    public static void fetchUserRegionInfo(boolean forceUpdate) {
        // forceUpdate is passed on unchanged.
        HeSDKAbroadAntiAddictionHelper.getInstance().fetchUserRegionInfo(activity, forceUpdate);
    }

    // ---------------------------------------------------------------- payment

    /**
     * builderJson is the order as JSON with PaymentInfo's field names (goodsId, price, currency,
     * ...) plus oriPrice, oriCurrency and orderSign; the product's sku and type come from the
     * payment config.
     */
    public static void callPay(String builderJson) {
        // The same JSON is read twice: as a PaymentInfo for the order fields, and as a JSONObject
        // for oriPrice, oriCurrency and orderSign, which are read directly by key.
        PaymentInfo paymentInfo = JsonUtils.fromJson(builderJson, PaymentInfo.class);
        JSONObject order = new JSONObject();
        try {
            // If parsing fails, order stays the empty object made above, so optString below gives
            // "" for all three fields instead of the call failing.
            order = new JSONObject(builderJson);
        } catch (Exception e) {
            HeLog.e(TAG, "callPay: bad order " + builderJson, e);
        }
        // If fromJson returns null, an empty PaymentInfo takes its place so getGoodsId below
        // cannot throw.
        if (paymentInfo == null) {
            paymentInfo = new PaymentInfo();
        }
        String channelName = HeSDKBuilder.getInstance().getPayChannelName();
        // The product is looked up by goodsId in the pay channel's config. When found, its sku and
        // skuType overwrite whatever the game sent; when not, the order keeps the game's values.
        PaymentInfo product = PaymentConfigManager.getInstance().getPaymentInfo(channelName, paymentInfo.getGoodsId());
        if (product != null) {
            paymentInfo.setSku(product.getSku());
            paymentInfo.setSkuType(product.getSkuType());
        }
        HeSDKPayHelper.getInstance().pay(activity, channelName, paymentInfo, order.optString("oriPrice"),
                order.optString("oriCurrency"), order.optString("orderSign"));
    }

    public static void queryPurchaseHistory() {
        HeSDKPayHelper.getInstance().queryPurchaseHistoryAsync(activity);
    }

    public static void requestAllProductInfo() {
        // Uses the current pay channel, the same one needRequestAllProductInfo checks.
        HeSDKPayHelper.getInstance().requestAllProductInfo2(activity, HeSDKBuilder.getInstance().getPayChannelName());
    }

    /**
     * True while the products of the pay channel have no store price yet.
     */
    public static boolean needRequestAllProductInfo() {
        // The first product with an empty show price returns true, and an empty list returns
        // false. Example: prices "$1", "", "$3" return true at the second product.
        for (PaymentInfo info : PaymentConfigManager.getInstance().getAllProducInfoList(HeSDKBuilder.getInstance().getPayChannelName())) {
            if (TextUtils.isEmpty(info.getShowPrice())) {
                return true;
            }
        }
        return false;
    }

    public static void queryMissOrder() {
        // purchaseListener, registered in the constructor, turns queryMissOrder answers into JSON
        // for onQueryMissOrder.
        HeSDKPayHelper.getInstance().queryMissOrder(activity, true);
    }

    public static void openStoreReview() {
        // Opens the store page for this app's own package through a market: URI. startActivity
        // throws ActivityNotFoundException when no app handles it, and nothing here catches it.
        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                android.net.Uri.parse("market://details?id=" + activity.getPackageName())));
    }

    // ---------------------------------------------------------------- analytics, consent, logs

    public static void initDc(String dcHost) {
        GspDcAgent.getInstance().initDcSDK(dcHost);
        // Marks DC initialization as done on the builder once initDcSDK returns.
        HeSDKBuilder.getInstance().setInitDcSuccess(true);
    }

    /**
     * context is the event's fields as a JSON object.
     */
    public static void dc(String event, String context) {
        // context goes through jsonToMap, so every value is sent as a string, and a context that
        // is not a JSON object records the event with no fields.
        HeSDKAnalyticHelper.getInstance().record(event, jsonToMap(context));
    }

    /**
     * params: {"channelEvents": {channel: event name}, "values": {...}}; a flat object is the
     * values, sent under event to every analytics channel.
     */
    public static void trackEventAnalytics(String event, String params) {
        HashMap<String, String> values = jsonToMap(params);
        Map<String, String> channelEvents = new HashMap<>();
        // Every library from getSdkLibs gets the same event name. Example: libraries a and b with
        // event "buy" give {a="buy", b="buy"}, and values is params flattened by jsonToMap.
        for (String lib : HeSDKBuilder.getInstance().getSdkLibs()) {
            channelEvents.put(lib, event);
        }
        HeSDKAnalyticHelper.getInstance().logEvent(activity, channelEvents, values);
    }

    public static String getDcCommonInfo() {
        return GspDcAgent.getInstance().getDcBaseInfo();
    }

    public static int getDcSeqId() {
        return GspMetaInfo.getInstance().getSeq_id();
    }

    public static String getDcPlatform() {
        return HeSDKBuilder.getInstance().getDcPlatform();
    }

    public static void setGameHotfixVersion(String version) {
        HeSDKBaseInfo.getInstance().setGameHotfixVersion(activity, version);
    }

    /**
     * Consent to data collection. The answer comes back as onAuthResult.
     */
    public static void setConsent(boolean agree) {
        // autoRecord defaults to true.
        setConsent(agree, true);
    }

    public static void setConsent(boolean agree, boolean autoRecord) {
        // The lambda reports the agent's answer as onAuthResult. onUserAgreed runs only when agree
        // is true, right after setConsent is called, without waiting for that answer.
        GspDcAgent.getInstance().setConsent(agree, autoRecord, (code, message) -> sdkCallback.onAuthResult(code, message));
        if (agree) {
            HeSDKCoreHelper.getInstance().onUserAgreed(activity);
        }
    }

    /**
     * The privacy dialog is the game's to show until the user has agreed once.
     */
    public static boolean hasPrivacyDialog() {
        return !HeSDKBaseInfo.getInstance().isAgreePrivacyPolicy();
    }

    /**
     * Answers onAuthResult with the consent given so far.
     */
    public static void gdprSetting() {
        boolean agreed = HeSDKBaseInfo.getInstance().isAgreePrivacyPolicy();
        // Example: not yet agreed gives onAuthResult(0, "user reject"); agreed gives
        // onAuthResult(1, "").
        sdkCallback.onAuthResult(agreed ? 1 : 0, agreed ? "" : "user reject");
    }

    public static void saveLogInfo(String level, String tag, String message, String eventType) {
        // tag and message are joined with a space, and the helper's second field gets an empty
        // string.
        ErrorLogHelper.getInstance().saveErrorLog(tag + " " + message, "", eventType, level);
    }

    public static void saveCrashInfo(String exception, String throwable, String stackTrace) {
        // The three parts are joined with newlines into one crash message; "1" is passed as the
        // helper's last argument.
        ErrorLogHelper.getInstance().saveCrashMsg(exception + "\n" + throwable + "\n" + stackTrace, "1");
    }

    /**
     * Crashes the process in native code, for checking crash reports.
     */
    public static void testNativeCrash() {
        xcrash.XCrash.testNativeCrash(false);
    }

    // ---------------------------------------------------------------- push, share, web, community

    /**
     * Shares details (JSON, e.g. {"url": ...}) through each channel that can share; the answer is
     * OnShareResult.
     */
    public static void share(String details) {
        // Only the first library whose adapter can share is used, and the method returns once it
        // has started. The answer maps ResultCode.Success to 1, Cancel to 2 and anything else to
        // 0, tagged with that channel's name. With no such channel the bridge gets
        // onShareResult(0, "") at once.
        for (String lib : HeSDKBuilder.getInstance().getSdkLibs()) {
            ChannelAdapterBase channel = ChannelAdapterFactory.getInstance().getChannelAdapter(lib);
            if (channel != null && channel.getShareAdapter() != null) {
                final String channelName = channel.getChannelName();
                channel.getShareAdapter().share(activity, details,
                        (code, data) -> sdkCallback.onShareResult(code == ResultCode.Success ? 1 : code == ResultCode.Cancel ? 2 : 0, channelName));
                return;
            }
        }
        sdkCallback.onShareResult(0, "");
    }

    public static void setPushTopics(String[] topics) {
        // Duplicate topics collapse in the HashSet; a null array makes Arrays.asList throw
        // NullPointerException.
        HeSDKPushHelper.getInstance().setTopic(activity, new HashSet<>(Arrays.asList(topics)));
    }

    public boolean isNotificationEnabled() {
        // An instance method, unlike most members here, though it reads only static state.
        return HeSDKPushHelper.getInstance().isNotificationEnabled(activity);
    }

    public static void openNotificationSetting() {
        HeSDKUtilsHelper.getInstance().openNotificationSetting(activity);
    }

    /**
     * playerInfo is the community page's options as JSON.
     */
    public static void showCommunity(String playerInfo) {
        // jsonToMap's string values are copied into an Object map for the community helper; input
        // that is not a JSON object opens the page with no options.
        HashMap<String, Object> params = new HashMap<>(jsonToMap(playerInfo));
        HeSDKCommunityHelper.open(activity, params);
    }

    public static void showWebPage(String url) {
        // Defaults: no orientation, zero margins, and empty close and back paths.
        showWebPage(url, "", 0, 0, 0, 0, "", "");
    }

    public static void showWebPage(String url, String orientation, int left, int right, int top, int bottom,
                                   String closePath, String backPath) {
        Intent intent = new Intent(activity, WebActivity.class);
        // a game's page: WebActivity reports its close (the SDK's own pages open as "sdk")
        intent.putExtra("type", "web");
        intent.putExtra("url", url);
        intent.putExtra("orientation", orientation);
        intent.putExtra("left", left);
        intent.putExtra("right", right);
        intent.putExtra("top", top);
        intent.putExtra("bottom", bottom);
        intent.putExtra("closePath", closePath);
        intent.putExtra("backPath", backPath);
        // Started from the stored Activity, so the intent needs no FLAG_ACTIVITY_NEW_TASK.
        activity.startActivity(intent);
    }

    // ---------------------------------------------------------------- permissions and settings

    public static void requestPermissions(String[] permissions, String content) {
        // The three builder settings are made before the request so they hold while the permission
        // flow runs; both outcomes below clear the awaiting flag.
        HeSDKBuilder.getInstance().setPermissionContent(content);
        HeSDKBuilder.getInstance().setRequestPermission(true);
        HeSDKBuilder.getInstance().setAwaitingPermissionResult(true);
        HePermissions.with(activity).permission(permissions).request(new com.misarel.hei.android.permissions.OnPermission() {
            @Override
            public void hasPermission(List<String> granted, boolean all) {
                HeSDKBuilder.getInstance().setAwaitingPermissionResult(false);
                // The code is 1 only when every requested permission was granted; the message is
                // the JSON list of granted names here, and of denied names on the other path.
                sdkCallback.onRequestPermissionResult(all ? 1 : 0, JsonUtils.toJson(granted));
            }

            @Override
            public void noPermission(List<String> denied, boolean quick) {
                HeSDKBuilder.getInstance().setAwaitingPermissionResult(false);
                sdkCallback.onRequestPermissionResult(0, JsonUtils.toJson(denied));
            }
        });
    }

    public static boolean hasPermissions(String[] permissions) {
        // Stops at the first permission that is missing; an empty array returns true.
        for (String permission : permissions) {
            if (!HePermissions.isHasPermission(activity, permission)) {
                return false;
            }
        }
        return true;
    }

    public static void openAppPermissionSetting() {
        HeSDKUtilsHelper.getInstance().openSystemSettings(activity, Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
    }

    public static void openWifiSetting() {
        HeSDKUtilsHelper.getInstance().openSystemSettings(activity, Settings.ACTION_WIFI_SETTINGS);
    }

    public static void openStorageSetting() {
        HeSDKUtilsHelper.getInstance().openSystemSettings(activity, Settings.ACTION_INTERNAL_STORAGE_SETTINGS);
    }

    public static void setDefaultLanguage(String language) {
        HeSDKBuilder.getInstance().setLang(language);
    }

    public static void setClipboard(String text) {
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // Replaces the primary clip with a plain-text clip labelled "text".
        clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
    }

    public void setEmailRegistSwitch(boolean on) {
        // An instance method that only sets a builder flag.
        HeSDKBuilder.getInstance().setEmailRegistSwitch(on);
    }

    /**
     * Whether the user's real name has been verified in this run (getVerifiedInfo, realName).
     */
    public boolean hasChannelVerified() {
        return channelVerified;
    }

    /**
     * Forgets the query of the link the game was opened with (HeSDKUtilsHelper.getDateFormIntent).
     */
    public static void clearDeepLinkData() {
        // Replaces the stored query with a new empty map rather than clearing the old one.
        HeSDKBuilder.getInstance().setQuary(new HashMap<>());
    }

    public static boolean isHapticFeedbackEnabled() {
        return HeSDKUtilsHelper.getInstance().isHapticFeedbackEnabled(activity);
    }

    public static boolean switchIcon(String iconName) {
        return HeSDKUtilsHelper.getInstance().switchIcon(activity, iconName);
    }

    // ---------------------------------------------------------------- game update

    public static void gameUpdate(boolean isCanDirectUpdate, String url, boolean isSupportResumeDownload) {
        // All updates share the static updateListener, so any download started here reports to the
        // bridge in the same way.
        ApkUpdateUtils.getInstance().gameUpdate(activity, isCanDirectUpdate, url, isSupportResumeDownload, updateListener);
    }

    /**
     * Progress and pause go out as OnUpdateResult, with the states the resource downloads send (4
     * downloading, 2 paused); the end as OnDownLoadResult (1 downloaded, 0 failed).
     */
    private static final HeSDKDownloadListener updateListener = new HeSDKDownloadListener() {
        @Override
        public void onDownloadFailed(String url, String path, String msg) {
            sdkCallback.onDownloadFinish(0);
        }

        @Override
        public void onDownloadSuccess(String path) {
            sdkCallback.onDownloadFinish(1);
        }

        @Override
        public void onDownloadPause(long offset, long total, String path) {
            // offset and total go out unchanged as currentSize and totalSize.
            sdkCallback.onDownloadResult(2, offset, total);
        }

        @Override
        public void onDownloading(long offset, long total, String path) {
            sdkCallback.onDownloadResult(4, offset, total);
        }
    };

    public static void pauseDownload() {
        ApkUpdateUtils.getInstance().pauseDownload();
    }

    public static void cleanDownLoad() {
        ApkUpdateUtils.getInstance().cleanDownLoad(activity);
    }

    public static boolean installApk(boolean force, String apkPath) {
        return ApkUpdateUtils.getInstance().installApk(activity, force, apkPath);
    }

    public static boolean isDownLoad(String url) {
        return ApkUpdateUtils.getInstance().isDownLoad(activity, url);
    }

    public static void isDownLoadAsync(String url) {
        // Answers synchronously through onDownloadFinish: 1 if isDownLoad finds the download,
        // otherwise 0, the same codes a finished download uses.
        sdkCallback.onDownloadFinish(isDownLoad(url) ? 1 : 0);
    }

    // ---------------------------------------------------------------- device

    public static String getDeviceUdid() {
        // The Android ID serves as the device id.
        return GspMetaInfo.getInstance().getAndroidId();
    }

    public static String getNetworkType() {
        return GspMetaInfo.getInstance().getNetworkType();
    }

    public static int getHeadSetStatus() {
        return HeSDKBaseInfo.getInstance().getHeadSetType();
    }

    public String getCPUInfo() {
        // Joins the CPU name and ABI with "|", for example "name|arm64-v8a".
        return GspMetaInfo.getInstance().getCpuName() + "|" + GspMetaInfo.getInstance().getCupAbi();
    }

    public static String getCachePath() {
        return activity.getCacheDir().getAbsolutePath();
    }

    public static String getDocumentsPath(boolean isDirectoryPath) {
        return activity.getFilesDir().getAbsolutePath();
    }

    public void createOneShot(int milliseconds) {
        // Uses the platform default amplitude, VibrationEffect.DEFAULT_AMPLITUDE.
        createOneShot(milliseconds, VibrationEffect.DEFAULT_AMPLITUDE);
    }

    public void createOneShot(int milliseconds, int amplitude) {
        HeSDKHardwareHelper.getInstance().createOneShot(activity, milliseconds, amplitude);
    }

    public void createWaveform(long[] timings, int repeat) {
        HeSDKHardwareHelper.getInstance().createWaveform(activity, timings, repeat);
    }

    public void vibrateCancel() {
        HeSDKHardwareHelper.getInstance().vibrateCancel(activity);
    }

    public static String getBatteryLevel() {
        return HeSDKHardwareHelper.getInstance().getBatteryLevel(activity);
    }

    public static String getBatteryState() {
        return HeSDKHardwareHelper.getInstance().getBatteryState(activity);
    }

    public static String getBatteryTemperature() {
        return HeSDKHardwareHelper.getInstance().getBatteryTemperature(activity);
    }

    public static void addBatteryObserver() {
        // Every battery change is forwarded with its four values unchanged, until
        // removeBatteryObserver is called.
        HeSDKHardwareHelper.getInstance().addBatteryObserver(activity, (states, batteryLevel, isBatteryLowPowerMode, batteryState) ->
                sdkCallback.onBatteryEntityDidChangeResult(states, batteryLevel, isBatteryLowPowerMode, batteryState));
    }

    public static void removeBatteryObserver() {
        HeSDKHardwareHelper.getInstance().removeBatteryObserver(activity);
    }

    public static String getCPUThermalState() {
        return HeSDKHardwareHelper.getInstance().getCPUThermalState(activity);
    }

    public static String getCPUTemperature() {
        return HeSDKHardwareHelper.getInstance().getCPUTemperature();
    }

    public static String getCpuFrequencyInfo() {
        return HeSDKHardwareHelper.getInstance().getCpuFrequencyInfo();
    }

    public static void processNfcInfo(String completionApi, String data) {
        HeSDKHardwareHelper.getInstance().processNfcInfo(activity, completionApi, data);
    }

    public static void processGpsInfo() {
        HeSDKHardwareHelper.getInstance().processGpsInfo(activity);
    }

    public static void getScanCode() {
        // resultListener is passed in, so the scan's result is routed by its method name like the
        // device results.
        HeSDKScanCodeHelper.getInstance().scanCode(activity, resultListener);
    }

    public static void generateQrLoginInfo() {
        HeSDKScanCodeHelper.getInstance().generateQrLoginInfo(activity, resultListener);
    }

    public static void screenRecording(String fileName, String callbackMethod) {
        // The recorder's three results go straight to onScreenRecordingResult.
        HeScreenRecorder.getInstance().screenRecording(activity, fileName,
                (states, message, recordVideoResult) -> sdkCallback.onScreenRecordingResult(states, message, recordVideoResult));
    }

    // ---------------------------------------------------------------- A/B tests and content audit

    private static Parameter userParameter() {
        // Common request fields for the config and censor calls: device id, current user id and
        // app id. Each call builds a new Parameter, so fields a caller adds never carry over to
        // another request.
        Parameter params = new Parameter();
        params.add("udid", GspMetaInfo.getInstance().getAndroidId());
        params.add("userId", HeSDKUserInfoManager.getInstance().getUser().getUserID());
        params.add("appId", HeSDKBuilder.getInstance().getAppId());
        return params;
    }

    /**
     * The answer's ret as the message and its requestId, or the failure.
     */
    private static void configAnswer(HeSDKNetCallback.ResultCode code, String body, ConfigAnswer answer) {
        try {
            JSONObject reply = new JSONObject(body);
            JSONObject ret = reply.optJSONObject("ret");
            // Success needs a SUCCESS transport code, a body code of 0 (a missing code counts as
            // -1) and a ret object. Example: {"code":0,"ret":{"requestId":"r1"}} gives send(1,
            // ret's JSON, "r1"); {"code":5,"message":"x"} gives send(0, "x", ""). A body that is
            // not JSON is sent whole with code 0.
            if (code == HeSDKNetCallback.ResultCode.SUCCESS && reply.optInt("code", -1) == 0 && ret != null) {
                answer.send(1, ret.toString(), ret.optString("requestId"));
                return;
            }
            answer.send(0, reply.optString("message", body), "");
        } catch (Exception e) {
            answer.send(0, body, "");
        }
    }

    /**
     * Lets configAnswer serve several SdkCallback methods: each caller passes the method that
     * should receive the parsed result.
     */
    private interface ConfigAnswer {
        void send(int code, String message, String requestId);
    }

    public static void getABTestInfo(String groupId) {
        Parameter params = userParameter();
        params.add("groupId", groupId);
        // The net callback's body arrives as msg, and configAnswer parses it into the status,
        // message and requestId.
        HeSDKConfigHelper.getInstance().getABTestInfo(activity, params,
                (code, msg) -> configAnswer(code, msg, (states, message, requestId) -> sdkCallback.onABTestResult(states, message, requestId)));
    }

    public static void getAbBatchTestInfo(String groupIdList) {
        Parameter params = userParameter();
        params.add("groupIdList", groupIdList);
        HeSDKConfigHelper.getInstance().getAbBatchTestInfo(activity, params,
                (code, msg) -> configAnswer(code, msg, (states, message, requestId) -> sdkCallback.OnABBatchTestResult(states, message, requestId)));
    }

    public static void lockABTest(String groupId) {
        Parameter params = userParameter();
        params.add("groupId", groupId);
        // Shares onABTestResult with getABTestInfo.
        HeSDKConfigHelper.getInstance().lockABTest(activity, params,
                (code, msg) -> configAnswer(code, msg, (states, message, requestId) -> sdkCallback.onABTestResult(states, message, requestId)));
    }

    /**
     * Has the censor rate content; the answer is OnAuditResult with the risk level.
     */
    public static void getAuditInfo(String platform, String content, String callApi) {
        Parameter params = userParameter();
        params.add("platform", platform);
        params.add("content", content);
        HeSDKCensorHelper.getInstance().getAuditInfo(activity, params, (code, msg) -> {
            try {
                JSONObject ret = new JSONObject(msg);
                // The body is parsed even on failure, so a JSON error body still yields its
                // riskLevel and message with code 0; a body that is not JSON goes out whole as the
                // message.
                sdkCallback.onAuditResult(code == HeSDKNetCallback.ResultCode.SUCCESS ? 1 : 0, ret.optString("riskLevel"),
                        ret.optString("message"), ret.optString("apiRequestId"));
            } catch (Exception e) {
                sdkCallback.onAuditResult(0, "", msg, "");
            }
        });
    }

    // ---------------------------------------------------------------- ads (no ad network is named: the helper answers)

    public static void LoadRewardedVideoAd(final String adUnitId) {
        // Every ad answer goes out with status 0 whatever the helper's code. The outcome is only
        // in msg, alongside the type and event enum names, and the caller's adUnitId is sent back
        // unchanged.
        HeSDKAdvertHelper.getInstance().loadVideoAd(activity,
                (code, errorCode, msg) -> sdkCallback.onAdResult(0, AdTypeEnum.RewardedVideo.name(), AdResultEvent.OnLoad.name(), msg, adUnitId));
    }

    public static void LoadInterstitialAd(final String adUnitId) {
        HeSDKAdvertHelper.getInstance().loadInterstitialAd(activity,
                (code, errorCode, msg) -> sdkCallback.onAdResult(0, AdTypeEnum.Interstitial.name(), AdResultEvent.OnLoad.name(), msg, adUnitId));
    }

    public static boolean IsRewardedVideoAdLoaded(String adUnitId) {
        return HeSDKAdvertHelper.getInstance().isVideoAdLoaded(activity);
    }

    public static boolean IsInterstitialAdLoaded(String adUnitId) {
        return HeSDKAdvertHelper.getInstance().isInterstitialAdLoaded(activity);
    }

    public static void ShowRewardedVideoAd(final String adUnitId) {
        HeSDKAdvertHelper.getInstance().showVideoAd(activity,
                (code, msg) -> sdkCallback.onAdResult(0, AdTypeEnum.RewardedVideo.name(), AdResultEvent.OnShow.name(), msg, adUnitId));
    }

    public static void ShowInterstitialAd(final String adUnitId) {
        HeSDKAdvertHelper.getInstance().showInterstitialAd(activity,
                (code, msg) -> sdkCallback.onAdResult(0, AdTypeEnum.Interstitial.name(), AdResultEvent.OnShow.name(), msg, adUnitId));
    }

    public static void getIpInfo() {
        // Two build-time values are passed through TinkUtil.encrypt before they go to the support
        // helper; the result code's value() and the body go out as onIpInfoResult.
        HeSDKSupportHelper.getInstance().getIpInfoFromConfig(activity, TinkUtil.encrypt(BuildConfig.CERT_IV.getBytes()),
                TinkUtil.encrypt(BuildConfig.CERT_KEY.getBytes()), (code, msg) -> sdkCallback.onIpInfoResult(code.value(), msg));
    }

    public static void startUserScreenshotMonitor() {
        // Sets the listener again and enables the monitor flag before starting, so shots reach
        // screenShotListener even if the listener was replaced after the constructor.
        HeScreenShotHelper.getInstance().setListener(screenShotListener);
        HeScreenShotHelper.getInstance().isEnableScreenshotMonitor = true;
        HeScreenShotHelper.getInstance().startScreenShotMonitor(activity);
    }

    public static void exit() {
        // Reports exit at once with state 1 and show false; nothing else is closed here.
        sdkCallback.onExit(1, false);
    }

    public static void killProcess() {
        // Kills this app's own process immediately, so nothing after it runs and no callback is
        // sent.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    // ---------------------------------------------------------------- leaderboards, achievements

    private static AccountAdapterBase playGames() {
        // Gives null when no googleplay adapter exists or it has no account adapter, which makes
        // the leaderboard and achievement calls below do nothing.
        ChannelAdapterBase channel = ChannelAdapterFactory.getInstance().getChannelAdapter("googleplay");
        return channel == null ? null : channel.getAccountAdapter();
    }

    public void openAssignLeaderboards(String leaderboardId) {
        if (playGames() != null) {
            playGames().openAssignLeaderboards(activity, leaderboardId);
        }
    }

    public void openLeaderboards() {
        if (playGames() != null) {
            playGames().openLeaderboards(activity);
        }
    }

    public void updateLbScore(String leaderboardId, long score) {
        if (playGames() != null) {
            playGames().updateScore(activity, leaderboardId, score);
        }
    }

    public void achievementsUnlock(String achievementId, int step) {
        if (playGames() != null) {
            playGames().achievementsUnlock(activity, achievementId, step);
        }
    }

    public void openAchievements() {
        if (playGames() != null) {
            playGames().achievementsOpen(activity);
        }
    }

    // ---------------------------------------------------------------- helpers

    private static HashMap<String, String> jsonToMap(String json) {
        // Never returns null: empty or null input gives an empty map, and input that is not a JSON
        // object is logged and also gives an empty map, since parsing fails before any entry is
        // added. Nested values become their JSON text, for example {"a":1,"b":{"c":2}} gives
        // {a="1", b="{"c":2}"}.
        HashMap<String, String> map = new HashMap<>();
        if (TextUtils.isEmpty(json)) {
            return map;
        }
        try {
            JSONObject object = new JSONObject(json);
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, object.optString(key));
            }
        } catch (Exception e) {
            HeLog.e(TAG, "not a JSON object: " + json, e);
        }
        return map;
    }
}
