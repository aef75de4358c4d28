/*
 * Runs an in-app purchase from the game's request to its final result, and also recovers
 * unfinished purchases and loads product details. The public pay checks init and login, then the
 * private pay asks the game server to create an order, hands that order to the channel pay
 * adapter, and confirms the outcome either by server verification with retries or by polling the
 * order state. Missed purchases go from queryMissOrder to queryChannelMissOrder, and then on to
 * confirmOrderByGts or refreshSubsPayInfo. Every outcome reaches the game only through the
 * listener stored by init, and most network steps log before/after timings through
 * dcPaymentRequest. The retry counters and sendCallBack are instance fields shared by whichever
 * payment is in progress.
 */
package com.misarel.hei.android.helper;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.misarel.gsp.android.GspMetaInfo;
import com.misarel.gsp.android.dc.utils.UDIDUtils;
import com.misarel.hei.adapter.ChannelAdapterBase;
import com.misarel.hei.adapter.ChannelAdapterFactory;
import com.misarel.hei.adapter.callback.ChannelSDKCallback;
import com.misarel.hei.adapter.callback.ChannelSDKRequestProductCallback;
import com.misarel.hei.adapter.entity.PaymentInfo;
import com.misarel.hei.adapter.entity.UserInfo;
import com.misarel.hei.adapter.function.PayAdapterBase;
import com.misarel.hei.android.HeSDKBuilder;
import com.misarel.hei.android.account.HeSDKUserInfoManager;
import com.misarel.hei.android.callback.HeSDKPurchaseListener;
import com.misarel.hei.android.config.PaymentConfigManager;
import com.misarel.hei.android.constants.DcStep;
import com.misarel.hei.android.constants.HeiErrorCode;
import com.misarel.hei.android.okhttp.util.Parameter;
import com.misarel.hei.android.open.HeSDKUserCenter;
import com.misarel.hei.android.utils.HeLog;
import com.misarel.hei.android.utils.LocaleUtils;
import com.misarel.hei.android.utils.MD5EncodeUtil;
import com.misarel.hei.android.utils.RR;
import com.misarel.hei.android.utils.SysUtils;
import com.misarel.hei.android.utils.ThreadPoolUtils;
import com.misarel.hei.net.callback.HeSDKCreatOrderCallback;
import com.misarel.hei.net.callback.HeSDKNetCallback;
import com.misarel.hei.net.payment.HeSDKPaymentHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description: SDK支付核心类
 * @function: 支付入口，实现了支付的请求/回调，以及后续的漏单查询，验证订单，确认订单（消耗凭证）
 */
public class HeSDKPayHelper implements HeSDKPurchaseListener {

    /**
     * Delay in milliseconds before each retry of verifyOrderByGts and each re-poll of
     * queryOrderState.
     */
    private static final long PERIOD = 5000L;
    /**
     * Bounds both retry loops, but they count differently. Verification gives up once retryCount
     * exceeds 4, which is on the fifth attempt. Order-state polling re-polls only while
     * queryRetryCount is below 4, so it makes at most four queries.
     */
    private static final int STOP_LOOP_UNKNOWN_RETRY_MAX_COUNT = 4;
    private static final String TAG = "[HeSDKPay]  ";

    /**
     * Static, and set to true only by init; pay rejects every call with PAYMENT_INIT_FAILURE until
     * then.
     */
    private static boolean isInitSuccess = false;
    /**
     * Counts product-query callbacks in requestAllProductInfo2. It is reset at the start of each
     * call, and the game is answered once it passes 1, meaning both the in-app and the
     * subscription query have returned.
     */
    private static int quaryNum;
    /**
     * Number of verifyOrderByGts attempts in the current chain. It is reset to 0 before the first
     * attempt and incremented at the start of each attempt.
     */
    private int retryCount;
    /**
     * Number of queryOrderState calls in the current polling chain. It is reset to 0 before the
     * first query, and a value of 1 is what triggers the one-time toast.
     */
    private int queryRetryCount = 0;
    /**
     * Cleared at the start of each pay and set once verification has produced a final result or
     * given up. Responses from the server that arrive after that are then only timed and never
     * reach the game.
     */
    private boolean sendCallBack = false;
    /**
     * Singleton holder, filled lazily by getInstance.
     */
    public static HeSDKPayHelper instance;
    /**
     * Static target of every result; while it is null, all results are silently dropped by the
     * four override methods at the bottom.
     */
    private static HeSDKPurchaseListener listener;

    /**
     * Creates the single instance on its first call and returns the same object afterwards.
     */
    public static HeSDKPayHelper getInstance() {
        if (instance == null) {
            instance = new HeSDKPayHelper();
        }
        return instance;
    }

    /**
     * Messages the channel reported with result 4 (pending). When a later success callback carries
     * one of these messages, pay runs a missed-order query instead of the normal verification.
     */
    private List<String> pendingOrders = new ArrayList<>();


    /**
     * Must be called before pay. It stores the listener that receives every purchase, product and
     * missed-order result, and unlocks pay through isInitSuccess.
     */
    public void init(Activity activity, HeSDKPurchaseListener purchaseListener) {
        HeLog.d(TAG + " init call ...");
        listener = purchaseListener;
        isInitSuccess = true;
    }


    // 支付入口
    public void pay(final Activity activity, final String channelName, final PaymentInfo paymentInfo, final String oriPrice, final String oriCurrency, final String orderSign) {
        // Public purchase entry. It resolves the channel's pay adapter and checks init and login,
        // then passes the adapter to the private pay. Every early exit reports failure through
        // purchased and records an analytics event tagged with the goods id.
        HeLog.d(TAG + " startPay call ...channelName ： " + channelName);
        // This failure is reported with a null PaymentInfo, but the analytics call still reads
        // paymentInfo.getGoodsId(), so paymentInfo must not be null here either.
        if (!isInitSuccess) {
            HeLog.e(TAG + " 终止执行，警告: 使用支付相关接口前必须先调用init进行初始化!");
            HeSDKAnalyticHelper.getInstance().dcPaymentStatus(HeiErrorCode.PAYMENT_INIT_FAILURE, DcStep.HEI_INIT_ORDERID.getStep(), "", "init payment failed ", paymentInfo.getGoodsId());
            purchased(0, HeiErrorCode.PAYMENT_INIT_FAILURE, "", "订单初始化失败", null);
            return;
        }
        try {
            // The "edition" channel skips the adapter lookup and passes a null adapter. This works
            // because the private pay reports success right after order creation for that channel,
            // without ever calling the adapter.
            if (channelName.equals("edition")) {
                pay(activity, channelName, null, paymentInfo, oriPrice, oriCurrency, orderSign);
            } else {
                // Stays empty when no adapter is found, so the failure message reads as just "
                // SDK未找到".
                String shortChannelName = "";
                ChannelAdapterBase channelAdapterBase = null;
                if (!TextUtils.isEmpty(channelName)) {
                    channelAdapterBase = ChannelAdapterFactory.getInstance().getChannelAdapter(channelName);
                }
                if (channelAdapterBase != null) {
                    shortChannelName = channelAdapterBase.getChannelName();
                }
                // A missing channel adapter and an adapter without a pay module end the same way,
                // with PAYMENT_UNSUPPORT.
                if (channelAdapterBase == null || channelAdapterBase.getPayAdapter() == null) {
                    HeLog.e(TAG + " 获取支付插件失败, 可能该渠道工程没有引入, 当前的支付渠道为 : " + shortChannelName);
                    HeSDKAnalyticHelper.getInstance().dcPaymentStatus(HeiErrorCode.PAYMENT_UNSUPPORT, DcStep.HEI_INIT_ORDERID.getStep(), "", "init payment failed ,can not find sdk", paymentInfo.getGoodsId());
                    purchased(0, HeiErrorCode.PAYMENT_UNSUPPORT, "", shortChannelName + " SDK未找到", paymentInfo);
                } else {
                    PayAdapterBase payAdapter = channelAdapterBase.getPayAdapter();
                    HeLog.d(TAG + " PaymentInfo : " + paymentInfo.toString());
                    // Login is required only when the adapter asks for it; an adapter whose
                    // needLogin returns false lets guests pay.
                    if (payAdapter.needLogin(activity) && !HeSDKUserCenter.isLogin()) {
                        HeLog.d(TAG + " 支付之前必须先登录");
                        purchased(0, HeiErrorCode.PAYMENT_NEED_LOGIN, "", "login failed", paymentInfo);
                        HeSDKAnalyticHelper.getInstance().dcPaymentStatus(HeiErrorCode.PAYMENT_NEED_LOGIN, DcStep.HEI_INIT_ORDERID.getStep(), "", "payment need Login ", paymentInfo.getGoodsId());
                    } else {
                        pay(activity, channelName, payAdapter, paymentInfo, oriPrice, oriCurrency, orderSign);
                    }
                }
            }
        } catch (Exception e) {
            // Any exception thrown while resolving the adapter or starting the flow is reported to
            // the game as PAYMENT_HEI_FAILURE with a null PaymentInfo.
            HeLog.e(TAG, "支付失败", e);
            getInstance().purchased(0, HeiErrorCode.PAYMENT_HEI_FAILURE, "", "支付异常", null);
            HeSDKAnalyticHelper.getInstance().dcPaymentStatus(HeiErrorCode.PAYMENT_HEI_FAILURE, DcStep.HEI_INIT_ORDERID.getStep(), "", "Exception " + e.getMessage(), paymentInfo.getGoodsId());
        }
    }

    /**
     * 发起支付
     *
     * @param activity
     * @param channelName
     * @param payAdapter
     * @param paymentInfo
     * @param oriPrice
     * @param oriCurrency
     * @param orderSign
     */
    private void pay(final Activity activity, final String channelName, final PayAdapterBase payAdapter, final PaymentInfo paymentInfo, final String oriPrice, final String oriCurrency, final String orderSign) {
        // Creates the server order, starts the channel payment, and routes the channel's result
        // code to verification, polling, cancellation or failure reporting.
        HeLog.d(TAG + " pay call ...");
        // Price is the only field checked here; an empty price stops the flow before any network
        // call is made.
        String price = paymentInfo.getPrice();
        if (TextUtils.isEmpty(price)) {
            HeLog.d(TAG + " 价格获取失败");
            purchased(0, HeiErrorCode.PAYMENT_PARAMS_ERROR, "", "price cannot be empty ,goodInfo" + paymentInfo.toString(), paymentInfo);
            HeSDKAnalyticHelper.getInstance().dcPaymentStatus(HeiErrorCode.PAYMENT_PARAMS_ERROR, DcStep.HEI_INIT_ORDERID.getStep(), "", "price cannot be empty ", paymentInfo.getGoodsId());
            return;
        }
        // When the user center has no user id, the id, name, server and level are copied from
        // HeSDKUserInfoManager, so the order request still carries player data.
        UserInfo userInfo = HeSDKUserCenter.getUser();
        if (TextUtils.isEmpty(userInfo.getUserID())) {
            userInfo.setUserID(HeSDKUserInfoManager.getInstance().getGameUserId());
            userInfo.setUserName(HeSDKUserInfoManager.getInstance().getUser().getUserName());
            userInfo.setGameServerId(HeSDKUserInfoManager.getInstance().getUser().getGameServerId());
            userInfo.setLevel(HeSDKUserInfoManager.getInstance().getUser().getLevel());
        }
        HeLog.d(TAG + " pay, PaymentInfo = " + paymentInfo.toString());
        HeLog.d(TAG + " pay, UserInfo = " + userInfo.toJson());
        // Clears the flag left by an earlier payment, so verification responses for this payment
        // are processed.
        sendCallBack = false;
        // Logs the start of order creation and keeps the returned time as startTime, which lets
        // the matching after-event compute the request duration.
        final long startTime = dcPaymentRequest(HeiErrorCode.PAYMENT_UNKNOWN, DcStep.HEI_INIT_ORDERID_REQUEST.getBefore(), paymentInfo.getGoodsId(), paymentInfo.getOrderId(), 0);

        // 由GameServer 预下单
        createOrderByGts(activity, payAdapter, paymentInfo, channelName, userInfo, oriPrice, oriCurrency, orderSign, new HeSDKCreatOrderCallback() {
            // Called once the server has issued an order id. It records that id, and the raw
            // response, in paymentInfo before the channel SDK sees the object, so the adapter and
            // all later steps use the server's order id.
            @Override
            public void onSuccess(final String orderId, final String response) {
                HeLog.d(TAG + " pay, 订单创建完成，发起渠道支付");
                HeSDKAnalyticHelper.getInstance().dcPaymentStatus(HeiErrorCode.PAYMENT_INIT_ORDER_SUCCESS, DcStep.HEI_INIT_ORDERID.getStep(), orderId, "payment init orderid success", paymentInfo.getGoodsId());
                paymentInfo.setPayType(channelName);
                paymentInfo.setOrderId(orderId);
                paymentInfo.setResponse(response);
                dcPaymentRequest(HeiErrorCode.PAYMENT_INIT_ORDER_SUCCESS, DcStep.HEI_INIT_ORDERID_REQUEST.getAfter(), paymentInfo.getGoodsId(), paymentInfo.getOrderId(), startTime);

                // In the QA environment, and for the "edition" channel, success is reported right
                // after order creation and the channel SDK is never called.
                if (HeSDKBuilder.getInstance().isQaEnv() || channelName.equals("edition")) {
                    purchased(1, HeiErrorCode.PAYMENT_HEI_SUCCESS, orderId, "QA环境支付成功", paymentInfo);
                    return;
                }
                // 由渠道SDK发起支付
                payAdapter.pay(activity, paymentInfo, userInfo, new ChannelSDKCallback() {
                    // resultcode 1 means success, 2 cancel, 3 already owned and 4 pending, and
                    // 1540 means the SDK gave no normal callback. Codes 218 and 5 to 7 are cashier
                    // steps that are only logged to analytics without notifying the game. Anything
                    // else is a failure that is mapped from errorCode.
                    @Override
                    public void onResult(int resultcode, int errorCode, String message) {
                        HeLog.d(TAG, "payAdapter pay result " + resultcode + ", errCode = " + errorCode);
                        switch (resultcode) {
                            case 1:
                                // A success whose message matches a payment that was earlier
                                // reported as pending runs a missed-order query, which confirms it
                                // on the server, instead of verifying this order.
                                if (pendingOrders.contains(message)) {
                                    queryMissOrder(activity);
                                } else {
                                    HeSDKAnalyticHelper.getInstance().dcPaymentStatus(HeiErrorCode.PAYMENT_SDK_SUCCESS, "payment_result_success", orderId, "channel payment callback success", paymentInfo.getGoodsId());
                                    // 通知中台服务器，去渠道服务器查询订单支付状态，或者直接客户端查询
                                    if (payAdapter.needVerifyOrderStatus()) {
                                        // This adapter lets the game server check the payment with
                                        // the channel server, using the retry loop in
                                        // verifyOrderByGts.
                                        HeLog.d(TAG + " 正在通知我司服务器去渠道服务器查询订单状态");
                                        // Resets the attempt counter so this payment gets its full
                                        // set of verification tries.
                                        retryCount = 0;
                                        verifyOrderByGts(activity, payAdapter, orderId, paymentInfo, channelName, oriPrice, oriCurrency);
                                    } else { // 先保存订单信息，再主动查询订单详情进行验证
                                        // This adapter is not verified by the server. The payment
                                        // is saved with an empty message and the purchase event is
                                        // sent, then the order state is polled.
                                        HeLog.d(TAG + " 支付SDK支付成功，开始查询订单状态");
                                        payAdapter.savePaymentMsg(activity, "");
                                        HeSDKEventHelper.getInstance().onPurchaseEventUpdate(activity, oriPrice, oriCurrency);
                                        queryRetryCount = 0;
                                        // The first order-state query waits 2000 ms after the SDK
                                        // callback; later queries are spaced by PERIOD.
                                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                queryOrderState(activity, orderId, paymentInfo);
                                            }
                                        }, 2000);
                                    }
                                }
                                break;
                            case 2:
                                // A cancel is reported to the game first, then the server order is
                                // marked cancelled. The cancel request's own result is only timed.
                                purchased(2, HeiErrorCode.PAYMENT_SDK_CANCEL, paymentInfo.getOrderId(), "支付取消", paymentInfo);
                                HeSDKAnalyticHelper.getInstance().dcPaymentStatus(HeiErrorCode.PAYMENT_SDK_CANCEL, "payment_result_cancel", orderId, " cancel :" + message, paymentInfo.getGoodsId());
                                cancelOrderByGts(activity, orderId, channelName, payAdapter.getChannelAppId());
                                break;
                            case 3:
                                HeLog.d(TAG + "  这是已购买的商品，购买成功");
                                // An already-owned item is reported with resultCode 0 and
                                // PAYMENT_PARAMS_OWEN. The game gets no success callback for it,
                                // even though the log line calls it successful.
                                purchased(0, HeiErrorCode.PAYMENT_PARAMS_OWEN, paymentInfo.getOrderId(), "您已经拥有该道具", paymentInfo);
                                HeSDKAnalyticHelper.getInstance().dcPaymentStatus(HeiErrorCode.PAYMENT_PARAMS_OWEN, "payment_result_fail", orderId, "has own", paymentInfo.getGoodsId());
                                break;
                            case 4:
                                // The SDK message is kept as the key that identifies this payment
                                // if it later succeeds, and the game is told with resultCode 0 and
                                // PAYMENT_SDK_PENDING.
                                pendingOrders.add(message);
                                purchased(0, HeiErrorCode.PAYMENT_SDK_PENDING, paymentInfo.getOrderId(), "正在扣款中", paymentInfo);
                                HeSDKAnalyticHelper.getInstance().dcPaymentStatus(HeiErrorCode.PAYMENT_SDK_PENDING, "payment_result_fail", orderId, " payment failed : " + message, paymentInfo.getGoodsId());
                                break;
                            case 1540: // 支付SDK 异常回调
                                // When the SDK gives no normal callback, the order state is
                                // queried at once with a fresh counter, without the 2000 ms delay
                                // used on the success path.
                                HeSDKAnalyticHelper.getInstance().dcPaymentStatus(HeiErrorCode.PAYMENT_UNRECERVE, "payment_result_fail", orderId, " 没有收到平台SDK正常回调，异常回调补充 : " + message, paymentInfo.getGoodsId());
                                queryRetryCount = 0;
                                queryOrderState(activity, orderId, paymentInfo);
                                break;
                            case 218:
                                // Cashier progress codes from here to case 7 only reach analytics;
                                // the game receives no purchased call for them.
                                HeSDKAnalyticHelper.getInstance().dcPaymentStatus(HeiErrorCode.PAYMENT_CASHIER_PREORDER_FAILED, "payment_cashier_preorder_failed", orderId, message, paymentInfo.getGoodsId());
                                break;
                            case 5:
                                HeSDKAnalyticHelper.getInstance().dcPaymentStatus(HeiErrorCode.PAYMENT_CASHIER_SELECT, "payment_cashier_select", orderId, message, paymentInfo.getGoodsId());
                                break;
                            case 6:
                                HeSDKAnalyticHelper.getInstance().dcPaymentStatus(HeiErrorCode.PAYMENT_CASHIER_COMFIRM, "payment_cashier_comfirm", orderId, message, paymentInfo.getGoodsId());
                                break;
                            case 7:
                                HeSDKAnalyticHelper.getInstance().dcPaymentStatus(HeiErrorCode.PAYMENT_CASHIER_PREORDER_SUCCESS, "payment_cashier_preorder_success", orderId, message, paymentInfo.getGoodsId());
                                break;
                            default:
                                // The channel's errorCode is turned into a HeiErrorCode and
                                // reported, then the server order is marked failed.
                                paymentChannelFailedStatus(errorCode, message, orderId, paymentInfo);
                                failedOrderByGts(activity, orderId, channelName, payAdapter.getChannelAppId());
                                break;
                        }

                    }
                });
            }

            @Override
            public void onFailed(final String msg) {
                HeLog.d(TAG + "创建订单失败 ：" + msg);
                purchased(0, HeiErrorCode.PAYMENT_INIT_ORDER_FAILURE, paymentInfo.getOrderId(), "创建订单失败，请检查您的网络", paymentInfo);
                HeSDKAnalyticHelper.getInstance().dcPaymentStatus(HeiErrorCode.PAYMENT_INIT_ORDER_FAILURE, DcStep.HEI_INIT_ORDERID.getStep(), "", "creat order failed : " + msg, paymentInfo.getGoodsId());
                // Closes the timing opened before createOrderByGts. The step name is written out
                // here, while the success path takes it from DcStep.
                dcPaymentRequest(HeiErrorCode.PAYMENT_INIT_ORDER_FAILURE, "hei_init_orderid_after", paymentInfo.getGoodsId(), paymentInfo.getOrderId(), startTime);
            }
        });
    }

    /**
     * 验证订单
     *
     * @param activity
     * @param payAdapter
     * @param orderID
     * @param paymentInfo
     */
    private void verifyOrderByGts(final Activity activity, final PayAdapterBase payAdapter, final String orderID
            , final PaymentInfo paymentInfo, final String channelName, final String oriPrice, final String oriCurrency) {
        // Asks the game server to verify the order with the channel, and retries after PERIOD on
        // RETRY or GAME_SERVER_FAILURE. Each element of the response's JSON array becomes a
        // purchased call. Callers must reset retryCount to 0 before the first call.
        HeLog.d(TAG + " verifyOrderByGts call ...");
        HeSDKAnalyticHelper.getInstance().dcPaymentStatus(HeiErrorCode.PAYMENT_UNKNOWN, DcStep.HEI_PAY_RESULT.getBefore(), orderID, "comfirm  orderPayState ", paymentInfo.getGoodsId());
        // Channel-specific extras from the adapter are added after the common fields from
        // getVerifyPar.
        final HashMap<String, String> extraParams = payAdapter.getVerifyOrderExtra();
        Parameter parameter = getVerifyPar(activity, channelName);
        if (!TextUtils.isEmpty(payAdapter.getChannelAppId())) {
            parameter.add("channelAppId", payAdapter.getChannelAppId());
        }
        if (extraParams != null && extraParams.size() != 0) {
            for (Map.Entry<String, String> entry : extraParams.entrySet()) {
                parameter.add(entry.getKey(), entry.getValue());
                HeLog.d(TAG + " verifyOrderByGts, getVerifyOrderExtra  Key = " + entry.getKey() + ", Value = " + entry.getValue());
            }
        }

        // Incremented before the request, so the first attempt sees 1. The limit check in the
        // callback therefore stops after five attempts: 5 > 4.
        retryCount++;
        final long startTime = dcPaymentRequest(HeiErrorCode.PAYMENT_UNKNOWN, DcStep.HEI_PAY_ORDER.getBefore(), paymentInfo.getGoodsId(), paymentInfo.getOrderId(), 0);

        HeSDKPaymentHelper.getInstance().netValidateOrder(activity, parameter, new HeSDKNetCallback() {
            @Override
            public void onResult(ResultCode resultCode, final String msg) {
                HeLog.d(TAG + " verifyOrderByGts msg : " + msg);
                // A final result was already delivered, or retries were given up. This late
                // response is timed as a failure and ignored.
                if (sendCallBack) {
                    HeLog.d(TAG + " verifyOrderByGts  timeout, stop loop");
                    dcPaymentRequest(HeiErrorCode.PAYMENT_HEI_FAILURE, DcStep.HEI_PAY_ORDER.getAfter(), paymentInfo.getGoodsId(), paymentInfo.getOrderId(), startTime);
                    return;
                }
                // A successful response is parsed as a JSON array of order results, and each
                // element produces its own purchased call.
                if (resultCode == ResultCode.SUCCESS) {
                    dcPaymentRequest(HeiErrorCode.PAYMENT_HEI_SUCCESS, DcStep.HEI_PAY_ORDER.getAfter(), paymentInfo.getGoodsId(), paymentInfo.getOrderId(), startTime);
                    sendCallBack = true;
                    HeLog.d(TAG + " verifyOrderByGts success");
                    try {
                        JSONArray jsonArray = new JSONArray(msg);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            String orderPayState = jsonObject.optString("orderPayState");
                            String subOrderPayState = jsonObject.optString("subOrderPayState");
                            String resultMsg = jsonObject.optString("message");
                            // The result is built from the server JSON, then price, SKU, SKU type,
                            // currency and developer payload are copied from the original request,
                            // since the server data does not provide them.
                            PaymentInfo resultInfo = getPaymentInfo(activity, jsonObject);
                            resultInfo.setPrice(paymentInfo.getPrice());
                            resultInfo.setSku(paymentInfo.getSku());
                            resultInfo.setSkuType(paymentInfo.getSkuType());
                            resultInfo.setCurrency(paymentInfo.getCurrency());
                            resultInfo.setDeveloperPayload(paymentInfo.getDeveloperPayload());
                            // orderPayState SUCCESS means the channel payment is final. The
                            // message is saved, the channel purchase is consumed and the purchase
                            // event is sent, whatever subOrderPayState says about delivery.
                            if ("SUCCESS".equals(orderPayState)) {
                                payAdapter.savePaymentMsg(activity, msg);
                                HeLog.d(TAG, "onResult: consumeAsync start");
                                payAdapter.consumeAsync(activity, msg);
                                HeSDKEventHelper.getInstance().onPurchaseEventUpdate(activity, oriPrice, oriCurrency);
                            }
                            // Delivery counts as successful for SUCCESS, and also for
                            // DUPLICATE_ORDER and REPEAT_ADD_COIN, so a repeated verification of
                            // an order that was already credited still reports success.
                            if ("SUCCESS".equals(subOrderPayState)
                                    || "DUPLICATE_ORDER".equals(subOrderPayState)
                                    || "REPEAT_ADD_COIN".equals(subOrderPayState)) {
                                HeSDKAnalyticHelper.getInstance().dcPaymentStatus(HeiErrorCode.PAYMENT_HEI_SUCCESS, DcStep.HEI_PAY_RESULT.getAfter(), orderID, "hei payment confirm success", paymentInfo.getGoodsId());
                                purchased(1, HeiErrorCode.PAYMENT_HEI_SUCCESS, orderID, "支付成功", resultInfo);
                            } else {
                                paymentFailedStatus(subOrderPayState, resultMsg, orderID, resultInfo);
                            }
                        }
                    } catch (Exception e) {
                        // A response that cannot be parsed as a JSON array is reported as
                        // PAYMENT_HEI_SERVER_FAILURE with the raw message appended. sendCallBack
                        // is already true at this point, so no retry follows.
                        HeLog.e(TAG + "vairfy failed: " + e.getMessage());
                        HeSDKAnalyticHelper.getInstance().dcPaymentStatus(HeiErrorCode.PAYMENT_HEI_SERVER_FAILURE, DcStep.HEI_PAY_RESULT.getAfter(), orderID, "游戏服务异常", paymentInfo.getGoodsId());
                        purchased(0, HeiErrorCode.PAYMENT_HEI_SERVER_FAILURE, orderID, "服务异常，" + msg, paymentInfo);
                    }
                    return;
                }
                // 网络异常情况或服务器异常情况
                if (resultCode == ResultCode.RETRY || resultCode == ResultCode.GAME_SERVER_FAILURE) {
                    // Network or server trouble is retried. With the limit of 4, attempts 1 to 4
                    // schedule another try and attempt 5 reports failure.
                    dcPaymentRequest(HeiErrorCode.PAYMENT_HEI_FAILURE, DcStep.HEI_PAY_ORDER.getAfter(), paymentInfo.getGoodsId(), paymentInfo.getOrderId(), startTime);
                    if (retryCount > STOP_LOOP_UNKNOWN_RETRY_MAX_COUNT) {
                        sendCallBack = true;
                        purchased(0, HeiErrorCode.PAYMENT_HEI_SERVER_FAILURE, orderID, "服务异常，" + msg, paymentInfo);
                        HeSDKAnalyticHelper.getInstance().dcPaymentStatus(HeiErrorCode.PAYMENT_HEI_FAILURE, DcStep.HEI_PAY_RESULT.getAfter(), orderID, "pay failed msg : " + msg, paymentInfo.getGoodsId());
                        HeLog.d(TAG + " verifyOrderByGts  failed, stop retry ");
                    } else {
                        HeLog.d(TAG + " verifyOrderByGts  failed : " + retryCount);
                        // The retry is posted to the main looper after PERIOD and rebuilds its
                        // parameters from scratch.
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                verifyOrderByGts(activity, payAdapter, orderID, paymentInfo, channelName, oriPrice, oriCurrency);
                            }
                        }, PERIOD);
                    }
                } else {
                    // Any other result code fails at once without a retry. sendCallBack stays
                    // false on this path.
                    dcPaymentRequest(HeiErrorCode.PAYMENT_HEI_FAILURE, DcStep.HEI_PAY_ORDER.getAfter(), paymentInfo.getGoodsId(), paymentInfo.getOrderId(), startTime);
                    purchased(0, HeiErrorCode.PAYMENT_HEI_SERVER_FAILURE, orderID,
                            "游戏服务异常 验证订单失败 resultCode ： " + resultCode + "  ResultMsg ： " + msg, paymentInfo);
                    HeSDKAnalyticHelper.getInstance().dcPaymentStatus(HeiErrorCode.PAYMENT_HEI_FAILURE, DcStep.HEI_PAY_RESULT.getAfter(), orderID, "服务异常 : " + msg, paymentInfo.getGoodsId());
                }
            }
        });
    }

    /**
     * 查询商品信息
     */
    public void requestAllProductInfo() {
        // Returns only the locally configured "googleplay" products; no channel query is made. An
        // empty or missing list gives resultCode 0 with null.
        HeLog.d(TAG + " requestAllProductInfo call ...");
        List<PaymentInfo> products = PaymentConfigManager.getInstance().getAllProducInfoList("googleplay");
        if (products != null && products.size() != 0) {
            queryAllProductInfo(1, products);
        } else {
            queryAllProductInfo(0, null);
        }
    }

    /**
     * 主动向支付渠道查询商品信息
     *
     * @param activity
     * @param channelName
     */
    public void requestAllProductInfo(final Activity activity, final String channelName) {
        // Refreshes the cached product data for a channel from its SDK. The game is never called
        // back; the results only update PaymentConfigManager.
        HeLog.d(TAG + " requestAllProductInfo call ...");
        final List<PaymentInfo> productALLDatas = PaymentConfigManager.getInstance().getAllProducInfoList(channelName);
        // Without locally configured products there is nothing to look up, so the method returns
        // without any callback.
        if (productALLDatas == null || productALLDatas.size() == 0) {
            HeLog.d(TAG + " 本地查询的商品信息为空,请检查配置文件或者当前Google服务是否可用");
            return;
        }
        // The same callback serves both the in-app and the subscription query. Each successful
        // result is merged into the config under the adapter's channel name, keyed by goods id.
        final ChannelAdapterBase channelAdapterBase = ChannelAdapterFactory.getInstance().getChannelAdapter(channelName);
        ChannelSDKRequestProductCallback channelSDKRequestProductCallback = new ChannelSDKRequestProductCallback() {
            @Override
            public void onResult(int resultCode, List<PaymentInfo> paymentInfos) {
                if (resultCode == 1 && paymentInfos != null) {
                    Map<String, PaymentInfo> storeInfo = new HashMap<>();
                    for (int i = 0; i < paymentInfos.size(); i++) {
                        PaymentInfo paymentInfo = paymentInfos.get(i);
                        storeInfo.put(paymentInfo.getGoodsId(), paymentInfo);
                    }
                    PaymentConfigManager.getInstance().updateProductData(channelAdapterBase.getChannelName(), storeInfo);
                }
            }
        };
        // The SDK queries run on a ThreadPoolUtils worker, so the callback may arrive off the main
        // thread.
        if (channelAdapterBase != null) {
            ThreadPoolUtils.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    PayAdapterBase payAdapter = channelAdapterBase.getPayAdapter();
                    payAdapter.requestInAppProductInfo(activity, productALLDatas, channelSDKRequestProductCallback);
                    payAdapter.requestSubProductInfo(activity, productALLDatas, channelSDKRequestProductCallback);
                }
            });
        }
    }

    /**
     * 主动查询渠道商品信息并缓存
     *
     * @param activity
     * @param channelName
     */
    public void requestAllProductInfo2(final Activity activity, final String channelName) {
        // Like requestAllProductInfo, but it also answers the game through queryAllProductInfo
        // once the channel queries finish.
        HeLog.d(TAG + " requestAllProductInfo call ...");
        quaryNum = 0;
        final List<PaymentInfo> productALLDatas = PaymentConfigManager.getInstance().getAllProducInfoList(channelName);
        if (productALLDatas == null || productALLDatas.size() == 0) {
            queryAllProductInfo(0, null);
            return;
        }
        // If the first configured product already has a show price, the list is treated as already
        // refreshed and returned to the game without querying the channel.
        if (!TextUtils.isEmpty(productALLDatas.get(0).getShowPrice())) {
            queryAllProductInfo(1, productALLDatas);
            return;
        }
        final ChannelAdapterBase channelAdapterBase = ChannelAdapterFactory.getInstance().getChannelAdapter(channelName);
        final List<PaymentInfo> products = new ArrayList<>();
        ChannelSDKRequestProductCallback channelSDKRequestProductCallback = new ChannelSDKRequestProductCallback() {
            @Override
            public void onResult(int resultCode, List<PaymentInfo> paymentInfos) {
                // Counts every callback, including failures, so the game still gets an answer when
                // one query fails.
                quaryNum++;
                if (resultCode == 1 && paymentInfos != null) {
                    Map<String, PaymentInfo> storeInfo = new HashMap<>();
                    for (int i = 0; i < paymentInfos.size(); i++) {
                        PaymentInfo paymentInfo = paymentInfos.get(i);
                        storeInfo.put(paymentInfo.getGoodsId(), paymentInfo);
                        products.add(paymentInfo);
                    }
                    PaymentConfigManager.getInstance().updateProductData(channelAdapterBase.getChannelName(), storeInfo);
                }
                // 内购与订阅两次查询都返回后再回调游戏
                if (quaryNum > 1) {
                    if (products.size() > 0) {
                        queryAllProductInfo(1, products);
                    } else {
                        queryAllProductInfo(0, productALLDatas);
                    }
                }
            }
        };
        if (channelAdapterBase != null) {
            ThreadPoolUtils.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    PayAdapterBase payAdapter = channelAdapterBase.getPayAdapter();
                    payAdapter.requestInAppProductInfo(activity, productALLDatas, channelSDKRequestProductCallback);
                    payAdapter.requestSubProductInfo(activity, productALLDatas, channelSDKRequestProductCallback);
                }
            });
        } else {
            // Without a channel adapter, the local list is returned as a success without a channel
            // query.
            queryAllProductInfo(1, productALLDatas);
        }
    }

    /**
     * 查询GP未消耗订单
     */
    public void queryPurchaseHistoryAsync(final Activity activity) {
        // Answers at once with resultCode 0 and a null list; the purchase history is not queried.
        HeLog.d(TAG + " queryPurchaseHistoryAsync call ...");
        queryPurchaseHistoryAsync(0, null);
    }

    /**
     * 查询渠道漏单
     */
    public void queryChannelMissOrder(Activity activity, final String channelName) {
        // Ordinary query without the retry flag, so failures are not reported to the game.
        queryChannelMissOrder(activity, channelName, false);
    }

    /**
     * 查询渠道漏单
     */
    public void queryChannelMissOrder(final Activity activity, final String channelName, final boolean isRetry) {
        // Asks the channel SDK for purchases that were not finished, and then, depending on the
        // channel, confirms them with the server, refreshes subscriptions or passes them straight
        // to the game. isRetry controls whether empty and failed results are also reported, with
        // resultCode 5.
        HeLog.d(TAG + " queryChannelMissOrder call ..." + channelName + " isForRetry = " + isRetry);
        ChannelAdapterBase channelAdapterBase = ChannelAdapterFactory.getInstance().getChannelAdapter(channelName);
        final List<PaymentInfo> paymentInfos = PaymentConfigManager.getInstance().getAllProducInfoList(channelName);
        final PayAdapterBase payAdapter = channelAdapterBase.getPayAdapter();
        // Sends the configured product list to the adapter; the lambda handles the channel's
        // answer.
        payAdapter.queryPurchases(activity, paymentInfos, (resultCode, purchases) -> {
            HeLog.d(TAG + "queryPurchase result " + resultCode + ", channelName = " + channelName);
            // Records an analytics event as soon as any purchases come back, before the
            // per-channel handling below.
            if (purchases != null && purchases.size() != 0 && !purchases.isEmpty()) {
                HeSDKAnalyticHelper.getInstance().dcPaymentStatus(HeiErrorCode.PAYMENT_QUERY_ORDER_SUCCESS, DcStep.HEI_QUERY_ORDER.getStep(), "", "quary missorder success from " + channelName, "", channelName, isRetry);
            }
            if (resultCode == 1) {
                switch (channelName) {
                    // For Google Play, acknowledged auto-renewable subscriptions only need their
                    // expiry refreshed. Everything else has not been confirmed and goes to server
                    // confirmation.
                    case "googleplay":
                        final List<PaymentInfo> subsProducts = new ArrayList<>();
                        final List<PaymentInfo> consumeProducts = new ArrayList<>();
                        for (int i = 0; i < purchases.size(); i++) {
                            PaymentInfo goodsInfo = purchases.get(i);
                            HeLog.d(TAG + "GooglePlay 查询成功 当前商品信息为 ： " + goodsInfo.toString());
                            // Both conditions must hold. An unacknowledged subscription is
                            // confirmed like a one-time purchase.
                            if (goodsInfo.getSkuType().equals("autoRenewableSubscriptions") && goodsInfo.isAcknowledged()) {
                                HeLog.d(TAG + "当前商品为续期订阅 添加到 订阅查询列表  刷新订阅过期时间  ");
                                subsProducts.add(goodsInfo);
                            } else {
                                HeLog.d(TAG + "当前商品为未确认商品  添加到确认订单列表  使用Pay接口 去服务器确认订单  ");
                                consumeProducts.add(goodsInfo);
                            }
                        }
                        if (subsProducts.size() != 0) {
                            HeLog.d(TAG + "GooglePlay 续期订阅商品数量 ： " + subsProducts.size());
                            refreshSubsPayInfo(activity, subsProducts, channelName, isRetry);
                        }
                        HeLog.d(TAG + "GooglePlay 未确认商品数量 ： " + consumeProducts.size());
                        // Called even with an empty list; confirmOrderByGts then reports
                        // resultCode 5 only when this is a retry query.
                        confirmOrderByGts(activity, consumeProducts, channelName, payAdapter, isRetry);
                        break;
                    case "huawei":
                    case "honor":
                    case "mi_global":
                    case "onestore":
                        // These channels send every purchase to server confirmation without
                        // sorting them.
                        confirmOrderByGts(activity, purchases, channelName, payAdapter, isRetry);
                        HeLog.d(TAG + " confirmOrderByGts  通用渠道(非GP)开始漏单查询");
                        break;
                    case "vivo":
                        // For vivo the purchases go straight to the game with resultCode 1, with
                        // no server confirmation.
                        queryMissOrder(1, purchases);
                        HeLog.d(TAG + " queryMissOrder  查询到漏单信息  返回商品信息到游戏");
                        break;
                    case "samsung_global":
                        HeLog.d(TAG, "queryPurchase onResult: ");
                        // Every Samsung purchase is treated as not confirmed and is collected for
                        // server confirmation.
                        final List<PaymentInfo> consumeSumsungProducts = new ArrayList<>();
                        for (int i = 0; i < purchases.size(); i++) {
                            PaymentInfo goodsInfo = purchases.get(i);
                            HeLog.d(TAG + "samsung_global 查询成功 当前商品信息为 ： " + goodsInfo.toString());
                            HeLog.d(TAG + "当前商品为未确认商品  添加到确认订单列表  使用Pay接口 去服务器确认订单  ");
                            consumeSumsungProducts.add(goodsInfo);
                        }
                        HeLog.d(TAG + "samsung_global 未确认商品数量 ： " + consumeSumsungProducts.size());
                        confirmOrderByGts(activity, consumeSumsungProducts, channelName, payAdapter, isRetry);
                        break;
                    default:
                        // Other channels receive no callback from this method.
                        HeLog.d(TAG + " 当前渠道无漏单接口,走我司漏单查询 ");
                        break;
                }

                if (purchases == null || purchases.size() == 0) {
                    HeLog.d(TAG + " 渠道漏单查询成功  没有漏单信息 ");
                } else {
                    HeLog.d(TAG + " 渠道漏单查询成功 漏单信息数目为 ： " + purchases.size());
                }
            } else {
                // A failed channel query is reported to the game, with resultCode 5 and null, only
                // when the query was started as a retry.
                HeLog.d(TAG + " 渠道漏单查询失败  无需返回结果到游戏");
                if (isRetry) {
                    HeSDKAnalyticHelper.getInstance().dcPaymentStatus(HeiErrorCode.PAYMENT_QUERY_ORDER_FAILURE, DcStep.HEI_QUERY_ORDER.getStep(), "", "query missorder failure :" + resultCode, "", channelName, true);
                    queryMissOrder(5, null);
                }
            }
        });
    }

    /**
     * 查询漏单
     */
    public void queryMissOrder(Activity activity) {
        // Plain missed-order query without the retry flag.
        queryMissOrder(activity, false);
    }

    /**
     * 查询漏单
     *
     * @param activity
     * @param isForRetry
     */
    public void queryMissOrder(Activity activity, boolean isForRetry) {
        // Only the builder's configured channel is queried, and only when its pay adapter supports
        // missed-order queries. Otherwise the call does nothing and sends no callback.
        String channelName = HeSDKBuilder.getInstance().getChannelName();
        ChannelAdapterBase channelAdapter = ChannelAdapterFactory.getInstance().getChannelAdapter(channelName);
        if (channelAdapter != null && channelAdapter.getPayAdapter().hasQueryMissOrder()) {
            HeLog.d(TAG + "当前渠道支持漏单查询  使用渠道漏单查询接口");
            // A retry query first logs that it started, so that it can be matched with its later
            // confirm or failure events.
            if (isForRetry) {
                HeSDKAnalyticHelper.getInstance().dcPaymentStatus(HeiErrorCode.PAYMENT_QUERY_ORDER, DcStep.HEI_QUERY_ORDER.getStep(), "", "", "", channelName, true);
            }
            queryChannelMissOrder(activity, channelName, isForRetry);
        }
    }

    /**
     * 查询订单状态
     *
     * @param activity
     * @param orderId
     * @param paymentInfo
     */
    private void queryOrderState(final Activity activity, final String orderId, final PaymentInfo paymentInfo) {
        // Polls the server for the order's state. It re-polls on GAME_SERVER_FAILURE while the
        // counter is below 4, and otherwise turns the returned state into a purchased call.
        // Callers reset queryRetryCount to 0 first.
        queryRetryCount++;
        Parameter par = new Parameter();
        par.add("orderIds", orderId);
        par.add("userId", HeSDKUserInfoManager.getInstance().getGameUserId());
        final long payTime = dcPaymentRequest(HeiErrorCode.PAYMENT_UNKNOWN, DcStep.HEI_CHECK_ORDER.getBefore(), paymentInfo.getGoodsId(), orderId, 0);

        HeSDKPaymentHelper.getInstance().queryOrderState(activity, par, new HeSDKNetCallback() {
            @Override
            public void onResult(ResultCode resultCode, String queryResult) {
                HeLog.d(TAG + " query queryOrderState , queryResult = " + queryResult);
                // SUCCESS means the server already confirmed delivery, so the original paymentInfo
                // is returned as a success.
                if (resultCode == ResultCode.SUCCESS) {
                    purchased(1, HeiErrorCode.PAYMENT_HEI_SUCCESS, orderId, "支付成功", paymentInfo);
                    HeSDKAnalyticHelper.getInstance().dcPaymentStatus(HeiErrorCode.PAYMENT_HEI_SUCCESS, DcStep.HEI_PAY_RESULT.getStep(), orderId, "hei payment comfirm success", paymentInfo.getGoodsId());
                    dcPaymentRequest(HeiErrorCode.PAYMENT_HEI_SUCCESS, DcStep.HEI_CHECK_ORDER.getAfter(), paymentInfo.getGoodsId(), orderId, payTime);
                } else {
                    dcPaymentRequest(HeiErrorCode.PAYMENT_HEI_FAILURE, DcStep.HEI_CHECK_ORDER.getAfter(), paymentInfo.getGoodsId(), orderId, payTime);
                    // Only GAME_SERVER_FAILURE is retried. With the counter reset to 0, queries 1
                    // to 3 re-poll and the fourth falls through to the state switch below.
                    if ((resultCode == ResultCode.GAME_SERVER_FAILURE) && queryRetryCount < STOP_LOOP_UNKNOWN_RETRY_MAX_COUNT) {
                        // The toast appears only after the first failed query, not on every retry.
                        if (queryRetryCount == 1) {
                            Toast.makeText(activity, RR.string(activity, "he_order_check_msg"), Toast.LENGTH_LONG).show();
                        }
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                queryOrderState(activity, orderId, paymentInfo);
                            }
                        }, PERIOD);
                        return;
                    }
                    // For any other failure, queryResult carries the order state. As this switch
                    // handles it, 16 means cancelled, 8 fraud, 1 delivery failed and 0 never
                    // verified; every other value is reported as PAYMENT_UNKNOWN.
                    switch (queryResult) {
                        case "16":
                            HeLog.d(TAG + " 当前订单状态为取消 ");
                            purchased(0, HeiErrorCode.PAYMENT_HEI_CANCELLED, paymentInfo.getOrderId(), "服务端确认失败，订单已取消", paymentInfo);
                            HeSDKAnalyticHelper.getInstance().dcPaymentStatus(HeiErrorCode.PAYMENT_HEI_CONSUME_ERROR, DcStep.HEI_PAY_RESULT.getStep(), orderId, "hei payment comfirm failed, Order status is cancelled ", paymentInfo.getGoodsId());
                            break;
                        case "8":
                            HeLog.d(TAG + " 当前订单状态为欺诈订单 ");
                            purchased(0, HeiErrorCode.PAYMENT_HEI_FRAUD, paymentInfo.getOrderId(), "服务端验证订单失败", paymentInfo);
                            HeSDKAnalyticHelper.getInstance().dcPaymentStatus(HeiErrorCode.PAYMENT_HEI_CONSUME_ERROR, DcStep.HEI_PAY_RESULT.getStep(), orderId, "hei payment comfirm failed, order status is fraud ", paymentInfo.getGoodsId());
                            break;
                        case "1":
                            HeLog.d(TAG + " 当前订单状态为加币失败 ");
                            purchased(0, HeiErrorCode.PAYMENT_HEI_ADD_COIN_ERROR, paymentInfo.getOrderId(), "服务端确认成功，加币失败", paymentInfo);
                            HeSDKAnalyticHelper.getInstance().dcPaymentStatus(HeiErrorCode.PAYMENT_HEI_ADD_COIN_ERROR, DcStep.HEI_PAY_RESULT.getStep(), orderId, "hei payment comfirm failed, add coin failed ", paymentInfo.getGoodsId());
                            break;
                        case "0":
                            HeLog.d(TAG + " 当前订单状态为初始化状态 ");
                            purchased(0, HeiErrorCode.PAYMENT_HEI_CONSUME_ERROR, paymentInfo.getOrderId(), "服务端订单状态为0，未做服务端订单验证", paymentInfo);
                            HeSDKAnalyticHelper.getInstance().dcPaymentStatus(HeiErrorCode.PAYMENT_HEI_CONSUME_ERROR, DcStep.HEI_PAY_RESULT.getStep(), orderId, "hei payment comfirm failed, order status has not changed ", paymentInfo.getGoodsId());
                            break;
                        default:
                            HeLog.d(TAG + " 订单查询失败，出现未知错误 ");
                            purchased(0, HeiErrorCode.PAYMENT_UNKNOWN, paymentInfo.getOrderId(), "未知错误,服务器超时或出现异常", paymentInfo);
                            HeSDKAnalyticHelper.getInstance().dcPaymentStatus(HeiErrorCode.PAYMENT_UNKNOWN, DcStep.HEI_PAY_RESULT.getStep(), orderId, "unKnow error or timeout ", paymentInfo.getGoodsId());
                            break;
                    }
                }
            }
        });
    }

    /**
     * 确认订单
     *
     * @param activity        Activity
     * @param products        漏单商品集合
     * @param channelName     支付渠道
     * @param payAdapterBase  渠道支付插件
     * @param isForQueryOrder 是否来自查单接口
     */
    private void confirmOrderByGts(final Activity activity, final List<PaymentInfo> products, final String channelName, final PayAdapterBase payAdapterBase, final boolean isForQueryOrder) {
        // Sends the purchases from the channel to the server in one request. Confirmed ones go to
        // the game through queryMissOrder(1, ...), and channel purchases the server marks SUCCESS
        // are consumed. When isForQueryOrder is true, an empty or failed result is reported with
        // resultCode 5.
        HeLog.d(TAG + " confirmOrderByGts  call ...");
        // With no purchases, nothing is sent. Only a retry query tells the game, with resultCode 5
        // and null.
        if (products == null || products.isEmpty()) {
            HeLog.d(TAG + " confirmOrderByGts  products is null or empty");
            if (isForQueryOrder) {
                HeSDKAnalyticHelper.getInstance().dcPaymentStatus(HeiErrorCode.PAYMENT_QUERY_ORDER_NOT_ORDER, DcStep.HEI_QUERY_ORDER.getStep(), "", "query missorder success, but not orders", "", channelName, true);
                queryMissOrder(5, null);
            }
            return;
        }
        // Starts from the common user and device fields, then adds the purchase data.
        Parameter parameter = getVerifyPar(activity, channelName);

        JSONArray jsonArray = new JSONArray();
        StringBuilder purchaseDataSignatures = new StringBuilder();
        StringBuilder orderIds = new StringBuilder();
        // Builds three parallel fields in product order: a JSON array of original purchase
        // strings, and comma-joined order ids and signatures. For example, orders 11 and 22 with
        // signatures sA and sB give orderIds "11,22" and dataSignatures "sA,sB".
        for (int i = 0; i < products.size(); i++) {
            PaymentInfo paymentInfo = products.get(i);
            jsonArray.put(paymentInfo.getOriginalJson());
            orderIds.append(paymentInfo.getOrderId());
            purchaseDataSignatures.append(paymentInfo.getSignature());
            if (i != products.size() - 1) {
                orderIds.append(",");
                purchaseDataSignatures.append(",");
            }
        }
        parameter.add("purchaseDatas", jsonArray.toString());
        parameter.add("dataSignatures", purchaseDataSignatures.toString());
        parameter.add("orderIds", orderIds.toString());

        // Uses the form of dcPaymentRequest that takes a channel and a retry flag, so the timing
        // is linked to this channel and the query type.
        final long time = dcPaymentRequest(HeiErrorCode.PAYMENT_UNKNOWN, DcStep.HEI_PAY_ORDER.getBefore(), "", orderIds.toString(), channelName, isForQueryOrder, 0);

        HeSDKPaymentHelper.getInstance().netValidateOrder(activity, parameter, new HeSDKNetCallback() {
            @Override
            public void onResult(ResultCode resultCode, String msg) {
                HeLog.d(TAG + " confirmOrderByGts msg : " + msg + ", result code " + resultCode);
                List<PaymentInfo> paymentInfos = new ArrayList<>();
                // A SUCCESS with an empty body counts as failure and follows the else branch.
                if (resultCode == ResultCode.SUCCESS && !TextUtils.isEmpty(msg)) {
                    dcPaymentRequest(HeiErrorCode.PAYMENT_HEI_SUCCESS, DcStep.HEI_PAY_ORDER.getAfter(), "", orderIds.toString(), channelName, isForQueryOrder, time);
                    try {
                        JSONArray jsonArray = new JSONArray(msg);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            String orderPayState = jsonObject.optString("orderPayState");
                            String subOrderPayState = jsonObject.optString("subOrderPayState");
                            jsonObject.optString("orderId");
                            jsonObject.optString("message");
                            // SUCCESS, DUPLICATE_ORDER and REPEAT_ADD_COIN all count as delivered,
                            // so an order credited earlier is still handed back to the game.
                            if ("SUCCESS".equals(subOrderPayState)
                                    || "DUPLICATE_ORDER".equals(subOrderPayState)
                                    || "REPEAT_ADD_COIN".equals(subOrderPayState)) {
                                PaymentInfo paymentInfo = getPaymentInfo(activity, jsonObject);
                                // When the channel adapter returns true from getPaymentConfig,
                                // price, SKU, type and currency come from the local product
                                // config, and the purchase event is sent with that price.
                                ChannelAdapterBase channelAdapterBase = ChannelAdapterFactory.getInstance().getChannelAdapter(channelName);
                                if (channelAdapterBase != null) {
                                    if (channelAdapterBase.getPaymentConfig()) {
                                        PaymentInfo paymentInfoTemp = PaymentConfigManager.getInstance().getPaymentInfo(channelName, paymentInfo.getGoodsId());
                                        paymentInfo.setPrice(paymentInfoTemp.getPrice());
                                        paymentInfo.setSku(paymentInfoTemp.getSku());
                                        paymentInfo.setSkuType(paymentInfoTemp.getSkuType());
                                        paymentInfo.setCurrency(paymentInfoTemp.getCurrency());
                                        HeSDKEventHelper.getInstance().onPurchaseEventUpdate(activity, paymentInfoTemp.getPrice(), paymentInfoTemp.getCurrency());
                                    }
                                }
                                paymentInfos.add(paymentInfo);
                            }
                            // Consuming depends on orderPayState, not on the delivery state, so a
                            // paid channel purchase is consumed even if delivery failed.
                            if ("SUCCESS".equals(orderPayState)) {
                                payAdapterBase.savePaymentMsg(activity, msg);
                                HeLog.d(TAG, "confirmOrderByGts onResult: consumeAsync");
                                payAdapterBase.consumeAsync(activity, msg);
                            }
                        }
                    } catch (Exception e) {
                        // A parse error stops the loop. Orders collected before the error are
                        // still sent to the game below.
                        HeLog.e(TAG + "confirmOrderByGts failed: " + e.getMessage());
                        e.printStackTrace();
                    }
                    // Only delivered orders reach the game. The analytics entry records the JSON
                    // array of purchases that was sent to the server.
                    if (paymentInfos.size() != 0) {
                        HeSDKAnalyticHelper.getInstance().dcPaymentStatus(HeiErrorCode.PAYMENT_QUERY_ORDER_CONFIRM_SUCCESS, DcStep.HEI_QUERY_ORDER.getStep(), orderIds.toString(), "query missorder success,send to game :" + jsonArray.toString(), "", channelName, isForQueryOrder);
                        queryMissOrder(1, paymentInfos);
                    } else {
                        HeLog.d(TAG + " confirmOrderByGts 没有验证成功的订单");
                        if (isForQueryOrder) {
                            HeSDKAnalyticHelper.getInstance().dcPaymentStatus(HeiErrorCode.PAYMENT_QUERY_ORDER_VERIFY_NOT_ORDER, DcStep.HEI_QUERY_ORDER.getStep(), orderIds.toString(), "query missorder success, no successful verification order", "", channelName, true);
                            queryMissOrder(5, null);
                        }
                    }
                } else {
                    // A network or server failure on a retry query is reported with resultCode 5;
                    // an ordinary query stays silent.
                    dcPaymentRequest(HeiErrorCode.PAYMENT_HEI_FAILURE, DcStep.HEI_PAY_ORDER.getAfter(), "", orderIds.toString(), channelName, isForQueryOrder, time);
                    if (isForQueryOrder) {
                        queryMissOrder(5, null);
                    }
                }
            }
        });

    }

    /**
     * 解析服务器返回的发货信息
     *
     * @param activity
     * @param jsonObject
     * @return
     */
    private PaymentInfo getPaymentInfo(Activity activity, JSONObject jsonObject) {
        // Builds a PaymentInfo from one server result object. The subscription fields come from
        // the nested paymentExtend JSON string when it is present.
        PaymentInfo paymentInfo = new PaymentInfo();
        HeLog.d(TAG + " getExpiresTime call ..." + jsonObject.toString());
        // optLong returns 0 when the field is missing, so the order id becomes "0"; a value such
        // as 12345 becomes "12345".
        long orderId = jsonObject.optLong("orderId");
        jsonObject.optString("channelOrderId");
        String goodsId = jsonObject.optString("goodsId");
        String purchaseUid = jsonObject.optString("purchaseUid");
        String extras = jsonObject.optString("paymentExtend");
        // If paymentExtend is present but not valid JSON, the exception skips every setter below,
        // and the returned object has no order id, goods id or extras.
        try {
            if (!TextUtils.isEmpty(extras)) {
                JSONObject extrasJson = new JSONObject(extras);
                // Missing keys give expiry 0, autoRenew false and an empty token.
                long expireTimeMillis = extrasJson.optLong("expiryMillis");
                HeLog.d(TAG + "当前商品过期时间 ： " + expireTimeMillis);
                boolean autoRenewing = extrasJson.optBoolean("autoRenew");
                String purchaseToken = extrasJson.optString("purchaseToken");
                paymentInfo.setExpiresTime(expireTimeMillis);
                paymentInfo.setAutoRenewing(autoRenewing);
                paymentInfo.setPurchaseToken(purchaseToken);
            }
            paymentInfo.setOrderId(orderId + "");
            paymentInfo.setGoodsId(goodsId);
            paymentInfo.setExtras(extras);
            paymentInfo.setPurchaseUid(purchaseUid);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return paymentInfo;
    }

    /**
     * 更新订阅商品的发货信息
     *
     * @param activity
     * @param paymentInfoList
     * @param channelName
     * @param isForRetry
     */
    private void refreshSubsPayInfo(final Activity activity, final List<PaymentInfo> paymentInfoList, final String channelName, final boolean isForRetry) {
        // Asks the server for current expiry data on acknowledged subscriptions and passes the
        // refreshed entries to the game with resultCode 1. A failed request is only logged.
        HeLog.d(TAG + " refreshSubsPayInfo call ...");
        HeSDKAnalyticHelper.getInstance().dcPaymentStatus(HeiErrorCode.PAYMENT_QUERY_ORDER, "hei_refresh_subs", "", "", "");
        final long time = dcPaymentRequest(HeiErrorCode.PAYMENT_UNKNOWN, DcStep.HEI_PAY_GETINFO.getBefore(), "", "", 0);
        Parameter par = getVerifyPar(activity, channelName);
        StringBuilder orderIds = new StringBuilder();
        StringBuilder channelOrderIds = new StringBuilder();
        StringBuilder subsSkus = new StringBuilder();
        StringBuilder subsTokens = new StringBuilder();
        // Purchases with a channel order id are sent by order id. The rest are sent by SKU and
        // purchase token. For example, A has a channel order id while B and C do not:
        // channelOrderIds holds A's id, and skus and purchaseTokens each list B and C, joined by
        // commas.
        for (int i = 0; i < paymentInfoList.size(); i++) {
            PaymentInfo paymentInfo = paymentInfoList.get(i);
            if (!TextUtils.isEmpty(paymentInfo.getChannelOrderId())) {
                if (channelOrderIds.length() > 0) {
                    channelOrderIds.append(",");
                    orderIds.append(",");
                }
                channelOrderIds.append(paymentInfo.getChannelOrderId());
                orderIds.append(paymentInfo.getOrderId());
            } else {
                if (subsSkus.length() > 0) {
                    subsSkus.append(",");
                    subsTokens.append(",");
                }
                subsSkus.append(paymentInfo.getSku());
                subsTokens.append(paymentInfo.getPurchaseToken());
            }
        }
        // Each pair of fields is added only when at least one purchase belongs to it.
        if (!TextUtils.isEmpty(channelOrderIds.toString())) {
            par.add("channelOrderIds", channelOrderIds.toString());
            par.add("orderIds", orderIds.toString());
        }
        if (!TextUtils.isEmpty(subsSkus.toString())) {
            par.add("skus", subsSkus.toString());
            par.add("purchaseTokens", subsTokens.toString());
        }
        HeSDKPaymentHelper.getInstance().getInfoEspriseTime(activity, par, new HeSDKNetCallback() {
            @Override
            public void onResult(ResultCode resultCode, String msg) {
                HeLog.d(TAG + " refreshSubsPayInfo msg : " + msg);
                if (resultCode == ResultCode.SUCCESS) {
                    List<PaymentInfo> subsPaymentInfos = new ArrayList<>();
                    dcPaymentRequest(HeiErrorCode.PAYMENT_QUERY_ORDER_CONFIRM_SUCCESS, DcStep.HEI_PAY_GETINFO.getAfter(), "", "", time);
                    try {
                        JSONArray jsonArray = new JSONArray(msg);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            PaymentInfo paymentInfo = getPaymentInfo(activity, jsonObject);
                            // The server result carries only a goods id, so price and SKU details
                            // are taken from the local product config for this channel.
                            PaymentInfo paymentInfoTemp = PaymentConfigManager.getInstance().getPaymentInfo(channelName, paymentInfo.getGoodsId());
                            paymentInfo.setPrice(paymentInfoTemp.getPrice());
                            paymentInfo.setSku(paymentInfoTemp.getSku());
                            paymentInfo.setSkuType(paymentInfoTemp.getSkuType());
                            paymentInfo.setCurrency(paymentInfoTemp.getCurrency());
                            subsPaymentInfos.add(paymentInfo);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    HeSDKAnalyticHelper.getInstance().dcPaymentStatus(HeiErrorCode.PAYMENT_QUERY_ORDER_CONFIRM_SUCCESS, "hei_refresh_subs", "", "", "");
                    // Sends the game whatever entries were parsed, which may be none if the
                    // response could not be parsed.
                    queryMissOrder(1, subsPaymentInfos);
                } else {
                    HeLog.d(TAG + " refreshSubsPayInfo failed ");
                }
            }
        });
    }

    // 获取验证订单参数
    private Parameter getVerifyPar(Activity activity, String channelName) {
        // Common user, device and app fields used by every verify and confirm request; callers add
        // the order-specific fields.
        Parameter par = new Parameter();
        par.add("serverId", HeSDKUserInfoManager.getInstance().getUser().getGameServerId());
        par.add("zoneId", HeSDKUserInfoManager.getInstance().getUser().getGameZoneId());
        par.add("udid", UDIDUtils.getAndroidId(activity));
        par.add("platform", HeSDKBuilder.getInstance().getDcPlatform());
        par.add("channelName", channelName);
        par.add("appId", HeSDKBuilder.getInstance().getAppId());
        par.add("userId", HeSDKUserInfoManager.getInstance().getGameUserId());
        return par;
    }

    // 取消订单
    public void cancelOrderByGts(final Activity activity, final String orderID, final String channelName, String channelAppId) {
        // Marks a server order as cancelled after the channel reported a cancel. The result is
        // only timed, and no callback is sent to the game.
        HeLog.d(TAG + " cancelOrderByGts call ...");
        Parameter par = new Parameter();
        par.add("orderId", orderID);
        par.add("platform", HeSDKBuilder.getInstance().getDcPlatform());
        par.add("channelName", channelName);
        par.add("appId", HeSDKBuilder.getInstance().getAppId());
        par.add("userId", HeSDKUserInfoManager.getInstance().getGameUserId());

        if (!TextUtils.isEmpty(channelAppId)) {
            par.add("channelAppId", channelAppId);
        }

        // Keeps the start time so the after-event can record how long the cancel request took.
        final long time = dcPaymentRequest(HeiErrorCode.PAYMENT_UNKNOWN, DcStep.HEI_CANCEL_ORDER.getBefore(), "", orderID, 0);
        HeSDKPaymentHelper.getInstance().cancelOrders(activity, par, new HeSDKNetCallback() {
            @Override
            public void onResult(ResultCode resultCode, String msg) {
                if (ResultCode.SUCCESS != resultCode) {
                    dcPaymentRequest(HeiErrorCode.PAYMENT_HEI_FAILURE, DcStep.HEI_CANCEL_ORDER.getAfter(), "", orderID, time);
                    return;
                }
                dcPaymentRequest(HeiErrorCode.PAYMENT_HEI_SUCCESS, DcStep.HEI_CANCEL_ORDER.getAfter(), "", orderID, time);
            }
        });
    }

    /**
     * Marks a server order as failed after the channel reported an error. It sends the same fields
     * as cancelOrderByGts to a different endpoint, and only times the result.
     */
    public void failedOrderByGts(final Activity activity, final String orderID, final String channelName, String channelAppId) {
        HeLog.d(TAG + " faildOrderByGts call ...");
        Parameter par = new Parameter();
        par.add("orderId", orderID);
        par.add("platform", HeSDKBuilder.getInstance().getDcPlatform());
        par.add("channelName", channelName);
        par.add("appId", HeSDKBuilder.getInstance().getAppId());
        par.add("userId", HeSDKUserInfoManager.getInstance().getGameUserId());

        if (!TextUtils.isEmpty(channelAppId)) {
            par.add("channelAppId", channelAppId);
        }

        final long time = dcPaymentRequest(HeiErrorCode.PAYMENT_UNKNOWN, DcStep.HEI_FAILED_ORDER.getBefore(), "", orderID, 0);
        HeSDKPaymentHelper.getInstance().failedOrders(activity, par, new HeSDKNetCallback() {
            @Override
            public void onResult(ResultCode resultCode, String msg) {
                if (ResultCode.SUCCESS != resultCode) {
                    dcPaymentRequest(HeiErrorCode.PAYMENT_HEI_FAILURE, DcStep.HEI_FAILED_ORDER.getAfter(), "", orderID, time);
                    return;
                }
                dcPaymentRequest(HeiErrorCode.PAYMENT_HEI_SUCCESS, DcStep.HEI_FAILED_ORDER.getAfter(), "", orderID, time);
            }
        });
    }

    /**
     * GameServer 预下单
     *
     * @param activity
     * @param paymentInfo
     * @param channelName
     * @param userInfo
     * @param callback
     */
    private void createOrderByGts(final Activity activity
            , final PayAdapterBase payAdapter, final PaymentInfo paymentInfo
            , final String channelName, final UserInfo userInfo
            , final String oriPrice, final String oriCurrency
            , final String orderSign
            , final HeSDKCreatOrderCallback callback) {
        // Collects the order request from payment, user, device and app data, signs it, and sends
        // it through one of two HeSDKPaymentHelper endpoints. The callback gets the server's order
        // id or an error.
        HeLog.d(TAG + " placeOrderByGts call ...");
        Parameter parameter = new Parameter();
        String currency;
        String goodsId;
        String price;
        // Stays empty when payAdapter is null, as in createExternalOrderAsync; in that case no
        // channel extras or channelAppId are sent.
        HashMap<String, String> extraParams = new HashMap<>();
        if (payAdapter != null) {
            extraParams = payAdapter.createOrderExtra(paymentInfo, userInfo);
            if (!TextUtils.isEmpty(payAdapter.getChannelAppId())) {
                parameter.add("channelAppId", payAdapter.getChannelAppId());
            }
        }
        // An empty currency defaults to CNY. The same value is used both in the request and in the
        // sign below.
        if (TextUtils.isEmpty(paymentInfo.getCurrency())) {
            currency = "CNY";
        } else {
            currency = paymentInfo.getCurrency();
        }
        goodsId = paymentInfo.getGoodsId();
        price = paymentInfo.getPrice();

        parameter.add("platform", HeSDKBuilder.getInstance().getDcPlatform());
        parameter.add("channelName", channelName);
        parameter.add("appId", HeSDKBuilder.getInstance().getAppId());
        parameter.add("userId", HeSDKUserInfoManager.getInstance().getGameUserId());
        parameter.add("goodsId", goodsId);
        parameter.add("goodsName", paymentInfo.getName());
        parameter.add("price", price);
        parameter.add("currency", currency);
        parameter.add("location", LocaleUtils.getCurrentLocale(activity).getCountry());
        parameter.add("language", LocaleUtils.getCurrentLocale(activity).getLanguage());
        parameter.add("gameName", SysUtils.getAppName(activity));
        parameter.add("gameVersion", SysUtils.getVersionName(activity));
        parameter.add("dcSessionId", GspMetaInfo.getInstance().getSessionUuid());
        parameter.add("level", userInfo.getLevel());
        parameter.add("packageName", SysUtils.getPackageName(activity));
        parameter.add("gameEnv", "android");
        parameter.add("clientType", SysUtils.getPhoneVersion());
        parameter.add("clientSystemVersion", SysUtils.getOsVersion());
        parameter.add("seqId", "" + GspMetaInfo.getInstance().getSeq_id());
        parameter.add("zoneId", HeSDKUserInfoManager.getInstance().getUser().getGameZoneId());
        parameter.add("serverId", HeSDKUserInfoManager.getInstance().getUser().getGameServerId());
        parameter.add("gameExtend", paymentInfo.getDeveloperPayload());
        parameter.add("notifyId", paymentInfo.getNotifyId());
        parameter.add("udid", UDIDUtils.getAndroidId(activity));
        parameter.add("subPlatform", GspMetaInfo.getInstance().getApkCommentSubPlatform());
        parameter.add("adChannel", GspMetaInfo.getInstance().getApkCommentChannelId());
        parameter.add("version", "1");
        parameter.add("timestamp", "" + System.currentTimeMillis());
        parameter.add("gameAddCoinHeader", paymentInfo.getGameHeaderPayload());
        parameter.add("clientTimezone", "" + GspMetaInfo.getInstance().getTimeZone());
        parameter.add("clientTime", "" + GspMetaInfo.getInstance().getClientTime());
        parameter.add("oriPrice", oriPrice);
        parameter.add("oriCurrency", oriCurrency);

        // Missing channel uid and login type are sent as empty strings, not left out.
        String openId = HeSDKUserInfoManager.getInstance().getUser().getChannelUid();
        String loginType = HeSDKUserInfoManager.getInstance().getUser().getFrom();
        parameter.add("openId", TextUtils.isEmpty(openId) ? "" : openId);
        parameter.add("loginType", TextUtils.isEmpty(loginType) ? "" : loginType);
        // The sign is the upper-case MD5 of goodsId, currency and price joined in that order,
        // followed by the constant suffix. For example, goods "g1" at "0.99" USD hashes
        // "g1USD0.99" plus the suffix, so these three fields must match what the server checks.
        parameter.add("sign", MD5EncodeUtil.MD5Encode(goodsId + currency + price + "YOUR_ORDER_SIGN_SALT").toUpperCase());

        // Adapter extras are added after the standard fields.
        if (extraParams != null && extraParams.size() != 0) {
            for (Map.Entry<String, String> entry : extraParams.entrySet()) {
                parameter.add(entry.getKey(), entry.getValue());
                HeLog.d(TAG + " verifyOrderByGts, getVerifyOrderExtra  Key = " + entry.getKey() + ", Value = " + entry.getValue());
            }
        }

        // These identifiers are also sent as request headers, separately from the body.
        Parameter header = new Parameter();
        header.add("sdk-udid", UDIDUtils.getAndroidId(activity));
        header.add("sdk-appid", HeSDKBuilder.getInstance().getAppId());
        header.add("sdk-channelname", HeSDKBuilder.getInstance().getPayChannelName());
        header.add("sdk-gameversion", SysUtils.getVersionName(activity));
        header.add("sdk-platform", HeSDKBuilder.getInstance().getDcPlatform());

        // A non-empty orderSign, or the googleplay channel, uses createOrder2; every other channel
        // uses createOrder. Both receive the same header, body, IV and secret.
        if (!TextUtils.isEmpty(orderSign)) {
            parameter.add("orderSign", orderSign);
            HeSDKPaymentHelper.getInstance().createOrder2(activity, header, parameter, HeSDKBuilder.getInstance().getInitIv(), HeSDKBuilder.getInstance().getInitSecret(), callback);
        } else {
            if ("googleplay".equals(channelName)) {
                HeSDKPaymentHelper.getInstance().createOrder2(activity, header, parameter, HeSDKBuilder.getInstance().getInitIv(), HeSDKBuilder.getInstance().getInitSecret(), callback);
            } else {
                HeSDKPaymentHelper.getInstance().createOrder(activity, header, parameter, HeSDKBuilder.getInstance().getInitIv(), HeSDKBuilder.getInstance().getInitSecret(), callback);
            }
        }

    }

    /**
     * 游戏服支付结果汇总
     *
     * @param status
     * @param resultMsg
     * @param orderId
     * @param paymentInfo
     */
    private void paymentFailedStatus(String status, String resultMsg, String orderId, PaymentInfo paymentInfo) {
        // Maps the server's subOrderPayState to an error code. Unknown states, including an empty
        // one, fall back to PAYMENT_HEI_FAILURE. The game always gets resultCode 0, and the
        // analytics entry is sent with an empty goods id.
        HeiErrorCode heiErrorCode = HeiErrorCode.PAYMENT_HEI_FAILURE;
        switch (status) {
            case "CONSUME_ERROR":
                heiErrorCode = HeiErrorCode.PAYMENT_HEI_CONSUME_ERROR;
                break;
            case "FRAUD":
                heiErrorCode = HeiErrorCode.PAYMENT_HEI_FRAUD;
                break;
            case "CANCELLED":
                heiErrorCode = HeiErrorCode.PAYMENT_HEI_CANCELLED;
                break;
            case "ADD_COIN_ERROR":
                heiErrorCode = HeiErrorCode.PAYMENT_HEI_ADD_COIN_ERROR;
                break;
            case "DUPLICATE_CHANNEL_ORDER_ID":
                heiErrorCode = HeiErrorCode.PAYMENT_HEI_DUPLICATE_CHANNEL_ORDER_ID;
                break;
            default:
                break;
        }
        purchased(0, heiErrorCode, orderId, "verifyOrder failed    ResultMsg ： " + resultMsg, paymentInfo);
        HeSDKAnalyticHelper.getInstance().dcPaymentStatus(heiErrorCode, "hei_pay_result", orderId, resultMsg, "");
    }

    /**
     * 支付渠道回调汇总
     *
     * @param resultCode
     * @param resultMsg
     * @param orderId
     * @param paymentInfo
     */
    private void paymentChannelFailedStatus(int resultCode, String resultMsg, String orderId, PaymentInfo paymentInfo) {
        // Maps the channel SDK's error code to a HeiErrorCode, falling back to
        // PAYMENT_CHANNEL_ERROR. Several codes share a target: 1530 and 60001 both mean a
        // parameter error. The SDK message is passed to the game unchanged.
        HeiErrorCode heiErrorCode = HeiErrorCode.PAYMENT_CHANNEL_ERROR;
        switch (resultCode) {
            case 1525:
                heiErrorCode = HeiErrorCode.PAYMENT_NOT_MATCH;
                break;
            case 1526:
                heiErrorCode = HeiErrorCode.PAYMENT_APPID_ERROR;
                break;
            case 1530:
            case 60001:
                heiErrorCode = HeiErrorCode.PAYMENT_PARAMS_ERROR;
                break;
            case 60002:
                heiErrorCode = HeiErrorCode.PAYMENT_NOT_ACTIVATED;
                break;
            case 60003:
                heiErrorCode = HeiErrorCode.PAYMENT_PRODUCT_INVALID;
                break;
            case 60004:
                heiErrorCode = HeiErrorCode.PAYMENT_CALLS_FREQUENT;
                break;
            case 60005:
                heiErrorCode = HeiErrorCode.PAYMENT_NETWORK_ERROR;
                break;
            case 60006:
                heiErrorCode = HeiErrorCode.PAYMENT_NOT_MATCH;
                break;
            case 60007:
                heiErrorCode = HeiErrorCode.PAYMENT_PRODUCT_INVALID;
                break;
            case 60020: //支付插件未安装
                heiErrorCode = HeiErrorCode.PAYMENT_PLUGI_UNINSTALL;
                break;
            case 60050: //需要登录
                heiErrorCode = HeiErrorCode.PAYMENT_NEED_LOGIN;
                break;
            case 60054: //不支持的支付方式
                heiErrorCode = HeiErrorCode.PAYMENT_UNSUPPORT;
                break;
            case 60055: //无有效平台的代扣协议
                heiErrorCode = HeiErrorCode.PAYMENT_NOT_ACCEPT_AGREEMENT;
                break;
            case 60056: //高风险操作，支付停止
                heiErrorCode = HeiErrorCode.PAYMENT_HIGH_RISK_OPERATIONS;
                break;
            case 60057: //渠道支付接口异常
                heiErrorCode = HeiErrorCode.PAYMENT_CHANNEL_SERVER_ERROR;
                break;
            case 202:
                heiErrorCode = HeiErrorCode.PAYMENT_NETWORK_ERROR;
                break;
            case 211:
                heiErrorCode = HeiErrorCode.PAYMENT_TRYAGAIN;
                break;
            case 212:
                heiErrorCode = HeiErrorCode.PAYMENT_SDK_VARIFY;
                break;
            case 213:
                heiErrorCode = HeiErrorCode.PAYMENT_UNINSTALL_WECHAT;  //未安装微信
                break;
            case 214:
                heiErrorCode = HeiErrorCode.PAYMENT_UNINSTALL_ALIPAY;   //未安装支付宝
                break;
            case 216:
                heiErrorCode = HeiErrorCode.PAYMENT_CONNECT_ERROR;  //HTTP访问出错
                break;
            case 217:
                heiErrorCode = HeiErrorCode.PAYMENT_CHANNEL_UNKNOWN;
                break;
            default:
                break;
        }
        purchased(0, heiErrorCode, orderId, resultMsg, paymentInfo);
        HeSDKAnalyticHelper.getInstance().dcPaymentStatus(heiErrorCode, "payment_result_fail", orderId, "ChannelPayment failed:" + resultMsg, paymentInfo.getGoodsId());
    }

    /*****************************************************************************************************************/
    /************************************************** Core Function Define *****************************************/
    /*****************************************************************************************************************/

    @Override
    public final void purchased(int resultCode, HeiErrorCode heiErrorCode, String orderId, String msg, PaymentInfo paymentInfo) {
        // Each of these overrides forwards to the listener stored by init, so this class can be
        // used as a HeSDKPurchaseListener itself; results sent before init are lost.
        if (listener != null) {
            listener.purchased(resultCode, heiErrorCode, orderId, msg, paymentInfo);
        }
    }

    @Override
    public final void queryAllProductInfo(int resultCode, List<PaymentInfo> products) {
        if (listener != null) {
            listener.queryAllProductInfo(resultCode, products);
        }

    }

    @Override
    public final void queryMissOrder(int resultCode, List<PaymentInfo> orders) {
        if (listener != null) {
            listener.queryMissOrder(resultCode, orders);
        }
    }

    @Override
    public final void queryPurchaseHistoryAsync(int resultCode, List<PaymentInfo> PurchaseHistorys) {
        if (listener != null) {
            listener.queryPurchaseHistoryAsync(resultCode, PurchaseHistorys);
        }
    }

    /*****************************************************************************************************************/
    /************************************************** Data Collection Start *****************************************/
    /*****************************************************************************************************************/

    private long dcPaymentRequest(HeiErrorCode heiErrorCode, String before_or_after, String goodsId, String orderId, long eventRunningTime) {
        // Shorter form that tags the event with the builder's pay channel name and with the retry
        // flag set to false.
        return dcPaymentRequest(heiErrorCode, before_or_after, goodsId, orderId, HeSDKBuilder.getInstance().getPayChannelName(), eventRunningTime);
    }

    private long dcPaymentRequest(HeiErrorCode heiErrorCode, String before_or_after, String goodsId, String orderId, String channel, boolean isForRetry, long eventRunningTime) {
        // Returns the current time so the caller can pass it back later as the start. A start of 0
        // means no duration: a before-event at 1000 and an after-event at 3500 give spendTime
        // 2500.
        final long currentTimeMillis = System.currentTimeMillis();
        long spendTime = 0;
        if (eventRunningTime > 0) {
            spendTime = currentTimeMillis - eventRunningTime;
        }
        HeSDKAnalyticHelper.getInstance().dcPayment(heiErrorCode, before_or_after, orderId, "", goodsId, channel, isForRetry, currentTimeMillis, spendTime);
        return currentTimeMillis;
    }

    private long dcPaymentRequest(HeiErrorCode heiErrorCode, String before_or_after, String goodsId, String orderId, String channel, long eventRunningTime) {
        // Explicit-channel form with the retry flag fixed at false.
        return dcPaymentRequest(heiErrorCode, before_or_after, goodsId, orderId, channel, false, eventRunningTime);
    }


    /**
     * 外部商品信息转换
     *
     * @param activity          Activity
     * @param paymentInfoList   外部商品信息集合
     * @param channelCode       渠道名称
     * @param queryProductsBack 商品信息回调
     * @description 传入外部商品信息，通过预下单，获取到商品详情后，返回到游戏层
     */
    public void createExternalOrderAsync(final Activity activity,
                                         final List<PaymentInfo> paymentInfoList,
                                         final String channelCode,
                                         final ChannelSDKRequestProductCallback queryProductsBack) {
        // Creates a server order for each external product at the same time, with no channel
        // adapter. Once every product has either succeeded, failed or been skipped, it calls the
        // callback once with the products that got order ids.
        HeLog.d(TAG + "createExternalOrderAsync called for external product");
        try {
            // 验证输入参数
            if (paymentInfoList == null || paymentInfoList.isEmpty()) {
                HeLog.e(TAG + "Invalid paymentInfoList data");
                queryProductsBack.onResult(0, null);
                return;
            }

            if (TextUtils.isEmpty(channelCode)) {
                HeLog.e(TAG + "Channel code is empty");
                queryProductsBack.onResult(0, null);
                return;
            }

            if (queryProductsBack == null) {
                HeLog.e(TAG + "Callback is null");
                return;
            }

            HeLog.d(TAG + "Creating external orders for " + paymentInfoList.size() + " products");

            // 获取用户信息
            final UserInfo userInfo = HeSDKUserInfoManager.getInstance().getUser();
            if (userInfo == null) {
                HeLog.e(TAG + "Channel user is null");
                queryProductsBack.onResult(0, null);
                return;
            }

            // Shared by every order callback: completedCount counts finished products,
            // successfulOrders is synchronized because callbacks may arrive on different threads,
            // and hasCallbackReturned makes sure finalCallback runs only once.
            final int totalCount = paymentInfoList.size();
            final AtomicInteger completedCount = new AtomicInteger(0);
            final List<PaymentInfo> successfulOrders = Collections.synchronizedList(new ArrayList<PaymentInfo>());
            final AtomicBoolean hasCallbackReturned = new AtomicBoolean(false);

            // 为每个商品创建外部订单
            for (PaymentInfo paymentInfo : paymentInfoList) {
                // Null entries and entries without a SKU count as finished at once. If every entry
                // is invalid, the last one skipped calls finalCallback during the loop, with 0
                // successes.
                if (paymentInfo == null || TextUtils.isEmpty(paymentInfo.getSku())) {
                    HeLog.w(TAG + "Skipping invalid paymentInfo");
                    int currentCompleted = completedCount.incrementAndGet();
                    if (currentCompleted == totalCount && hasCallbackReturned.compareAndSet(false, true)) {
                        finalCallback(queryProductsBack, successfulOrders.size(), successfulOrders, totalCount);
                    }
                    continue;
                }

                HeLog.d(TAG + "Creating external order for sku: " + paymentInfo.getSku());

                // 记录开始时间用于统计
                final long startTime = dcPaymentRequest(HeiErrorCode.PAYMENT_UNKNOWN,
                        DcStep.HEI_INIT_ORDERID_REQUEST.getBefore(),
                        paymentInfo.getGoodsId(), paymentInfo.getOrderId(), channelCode, 0);

                // The product's own price and currency are sent as oriPrice and oriCurrency.
                // Passing a null orderSign means googleplay uses createOrder2 and other channels
                // use createOrder.
                String oriPrice = paymentInfo.getPrice();
                String oriCurrency = paymentInfo.getCurrency();
                // 创建订单（不使用支付适配器）
                createOrderByGts(activity, null, paymentInfo, channelCode, userInfo,
                        oriPrice, oriCurrency, null, new HeSDKCreatOrderCallback() {
                            @Override
                            public void onSuccess(final String orderId, final String response) {
                                // The server order id and response are stored in the caller's
                                // PaymentInfo object, which is then added to the success list.
                                HeLog.d(TAG + "External order created successfully, orderId: " + orderId + ", sku: " + paymentInfo.getSku());
                                try {
                                    HeSDKAnalyticHelper.getInstance().dcPaymentStatus(
                                            HeiErrorCode.PAYMENT_INIT_ORDER_SUCCESS,
                                            DcStep.HEI_INIT_ORDERID.getStep(),
                                            orderId, "payment init orderid success",
                                            paymentInfo.getGoodsId(), channelCode, false);

                                    paymentInfo.setOrderId(orderId);
                                    paymentInfo.setResponse(response);

                                    // 记录成功时间统计
                                    dcPaymentRequest(HeiErrorCode.PAYMENT_INIT_ORDER_SUCCESS,
                                            DcStep.HEI_INIT_ORDERID_REQUEST.getAfter(),
                                            paymentInfo.getGoodsId(), paymentInfo.getOrderId(), channelCode, startTime);

                                    // 添加到成功列表
                                    successfulOrders.add(paymentInfo);

                                    // For example, with three products where one was skipped, one
                                    // succeeds and one fails: whichever callback comes last brings
                                    // the count to 3 and calls finalCallback with the one success.
                                    int currentCompleted = completedCount.incrementAndGet();
                                    HeLog.d(TAG + "External order success: " + currentCompleted + "/" + totalCount);

                                    // 检查是否所有订单都完成了（包括成功和失败）
                                    if (currentCompleted == totalCount && hasCallbackReturned.compareAndSet(false, true)) {
                                        finalCallback(queryProductsBack, successfulOrders.size(), successfulOrders, totalCount);
                                    }
                                } catch (Exception e) {
                                    // The counter is still incremented, so the final callback can
                                    // fire even when recording the success throws.
                                    HeLog.e(TAG + "Exception in external order success callback: " + e.getMessage());
                                    // 即使回调出错，也要确保计数器递增
                                    int currentCompleted = completedCount.incrementAndGet();
                                    if (currentCompleted == totalCount && hasCallbackReturned.compareAndSet(false, true)) {
                                        finalCallback(queryProductsBack, successfulOrders.size(), successfulOrders, totalCount);
                                    }
                                }
                            }

                            @Override
                            public void onFailed(String errorMsg) {
                                HeLog.e(TAG + "External order creation failed for sku: " + paymentInfo.getSku() + ", error: " + errorMsg);

                                // A failure counts toward completion but adds nothing to the
                                // success list.
                                int currentCompleted = completedCount.incrementAndGet();
                                HeLog.d(TAG + "External order failed: " + currentCompleted + "/" + totalCount);

                                HeSDKAnalyticHelper.getInstance().dcPaymentStatus(
                                        HeiErrorCode.PAYMENT_INIT_ORDER_FAILURE,
                                        DcStep.HEI_INIT_ORDERID.getStep(), "",
                                        "create order failed : " + errorMsg,
                                        paymentInfo.getGoodsId(), channelCode, false);

                                // 记录失败时间统计
                                dcPaymentRequest(HeiErrorCode.PAYMENT_INIT_ORDER_FAILURE,
                                        DcStep.HEI_INIT_ORDERID_REQUEST.getAfter(), paymentInfo.getGoodsId(), paymentInfo.getOrderId(), channelCode, startTime);

                                // 检查是否所有订单都完成了（包括成功和失败）
                                if (currentCompleted == totalCount && hasCallbackReturned.compareAndSet(false, true)) {
                                    finalCallback(queryProductsBack, successfulOrders.size(), successfulOrders, totalCount);
                                }
                            }
                        });
            }
        } catch (Exception e) {
            // Exceptions thrown while starting the orders are only logged, and the callback may
            // then never be called.
            HeLog.e(TAG + "Exception in createExternalOrderAsync: " + e.getMessage());
        }
    }

    /**
     * 最终回调处理
     *
     * @param queryProductsBack 商品信息回调
     * @param successCount      成功数量
     * @param successfulOrders  成功订单列表
     * @param totalCount        总数量
     */
    private void finalCallback(ChannelSDKRequestProductCallback queryProductsBack,
                               int successCount, List<PaymentInfo> successfulOrders, int totalCount) {
        // Any success at all is reported as resultCode 1 with only the successful products. Only
        // when every product failed does the callback get 0 and null.
        if (successCount > 0) {
            queryProductsBack.onResult(1, successfulOrders);
            HeLog.d(TAG + "External orders creation completed: " + successCount + "/" + totalCount + " successful");
        } else {
            HeLog.e(TAG + "All external orders creation failed: 0/" + totalCount + " successful");
            queryProductsBack.onResult(0, null);
        }
    }
}
