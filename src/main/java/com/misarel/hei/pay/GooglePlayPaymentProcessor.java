/*
 * Launches Google Play purchases and turns billing callbacks into per-order status records, which
 * are reported to callers later. processPay stores the PaymentInfo and checks the billing
 * connection and the ProductDetails cached by GooglePlayProductManager. It then registers the
 * order with GooglePlayStatusManager and launches the flow. The listener from
 * getPurchasesUpdatedListener records each outcome by response code, matching purchases to orders
 * through the order id carried as the profile identifier. processCurrentPaymentResults is where
 * the stored callbacks are invoked, using a set of order ids found by a query plus each recorded
 * status.
 */
package com.misarel.hei.pay;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.misarel.hei.adapter.callback.ChannelSDKCallback;
import com.misarel.hei.adapter.entity.PaymentInfo;
import com.misarel.hei.adapter.entity.UserInfo;
import com.misarel.hei.android.utils.HeLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Google Play 支付流程处理器
 * 负责处理支付流程相关的逻辑，包括支付回调处理、购买记录管理等
 */
public class GooglePlayPaymentProcessor {
    private static final String TAG = "[PayGooglePlay] [PaymentProcessor] ";
    
    /**
     * Overwritten at the start of every processPay call, before any check, so it always holds the
     * most recent attempt; here it is only read for logging in handleFailedPurchases and by the
     * getter.
     */
    private static PaymentInfo currentPayInfo;
    /**
     * Replaced by a copy of every non-null batch delivered with response OK, including purchases
     * that handleSuccessfulPurchases skips because they are not a current paying order.
     */
    private static List<Purchase> purchaseInfo;

    /**
     * 获取支付结果监听器
     */
    public static PurchasesUpdatedListener getPurchasesUpdatedListener() {
        // Each call builds a new listener. None of its handlers calls a ChannelSDKCallback
        // directly; they only update GooglePlayStatusManager, and the stored callbacks are invoked
        // from processCurrentPaymentResults.
        return new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
                HeLog.d(TAG + "支付回调 onPurchasesUpdated 响应码:" + billingResult.getResponseCode() + 
                       " 购买数量: " + (purchases != null ? purchases.size() : 0));
                
                // 处理支付结果
                switch (billingResult.getResponseCode()) {
                    // Only OK, ITEM_ALREADY_OWNED and USER_CANCELED have dedicated handlers; every
                    // other response code, including connection errors, is routed to
                    // handleFailedPurchases together with the purchase list.
                    case BillingClient.BillingResponseCode.OK:
                        handleSuccessfulPurchases(purchases);
                        break;
                    case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                        handleOwnedItems(purchases);
                        break;
                    case BillingClient.BillingResponseCode.USER_CANCELED:
                        handleCanceledPurchases(purchases);
                        break;
                    default:
                        handleFailedPurchases(billingResult, purchases);
                        break;
                }
                
                HeLog.d(TAG + "已记录 " + GooglePlayStatusManager.getPaymentStatusCount() + " 个订单的支付状态");
            }
        };
    }

    /**
     * 构建并发起支付请求
     */
    public static void processPay(Activity activity, PaymentInfo payInfo, UserInfo userInfo, 
                                 ChannelSDKCallback callback) {
        // Stored before the readiness check, so a call that fails immediately still replaces the
        // previous payment info.
        currentPayInfo = payInfo;
        
        String orderId = payInfo.getOrderId();
        
        HeLog.d(TAG + "开始支付 orderId: " + orderId + ", sku: " + payInfo.getSku());

        // When the client is not connected, a reconnect is started but this call fails at once
        // with code 203 and the order is never registered, so the caller has to retry after the
        // connection completes.
        if (!GooglePlayBillingManager.isReady()) {
            HeLog.e(TAG + "pay failed, init failed");
            GooglePlayBillingManager.startConnection(activity);
            callback.onResult(0, 203, "Google Play Service is Invalid");
            return;
        }

        try {
            String skuType = payInfo.getSkuType();
            
            // 获取商品详情
            ProductDetails productDetails = GooglePlayProductManager.getProductDetails(payInfo.getSku(), skuType);
            // Picks the most specific message for a missing product. For a subscription sku with
            // an empty subscription cache, the message is "mapSubs null". For an in-app sku with
            // an empty in-app cache, it is "mapInApp null". When the cache has entries but not
            // this sku, it is "ProductDetails null". Example: a subscription sku while mapSubs
            // holds only other products falls through to that last message. Each path reports
            // exactly once and returns.
            if (productDetails == null) {
                if ("autoRenewableSubscriptions".equals(skuType)) {
                    if (!GooglePlayProductManager.isSubProductAvailable()) {
                        callback.onResult(0, 200, "SkuDetails mapSubs null");
                        return;
                    }
                } else if (!GooglePlayProductManager.isInAppProductAvailable()) {
                    callback.onResult(0, 200, "SkuDetails mapInApp null");
                    return;
                }
                callback.onResult(0, 200, "ProductDetails null");
                return;
            }

            // 构建支付参数
            BillingFlowParams flowParams = buildBillingFlowParams(productDetails, skuType, userInfo, payInfo, callback);
            // A null result means buildBillingFlowParams has already invoked the callback, so
            // returning here avoids a second report.
            if (flowParams == null) {
                return; // 错误已在buildBillingFlowParams中处理
            }

            // 发起支付; only a launched order is tracked, so an early return above is reported once
            GooglePlayStatusManager.addPaymentStatus(orderId, payInfo.getSku(), callback);
            // The launch result is only logged by handleLaunchBillingFlowResult; this method
            // reports nothing to the callback after registering the order.
            BillingResult billingResult = GooglePlayBillingManager.getBillingClient().launchBillingFlow(activity, flowParams);
            handleLaunchBillingFlowResult(billingResult);

        } catch (Exception e) {
            // Catches failures from the lookup, parameter building and launch steps, such as a
            // subscription without offers, and reports them with the generic exception message.
            HeLog.e(TAG, e.getMessage(), e);
            callback.onResult(0, 200, "支付发生异常");
        }
    }

    /**
     * 构建支付参数
     */
    private static BillingFlowParams buildBillingFlowParams(ProductDetails productDetails, String skuType, 
                                                           UserInfo userInfo, PaymentInfo payInfo, 
                                                           ChannelSDKCallback callback) {
        // Holds exactly one entry, because each call purchases a single product.
        List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
        
        // Unlike the null-safe check in processPay, this dereferences skuType. A null type
        // therefore throws here and ends in processPay's generic exception report.
        if (skuType.equals("autoRenewableSubscriptions")) {
            // 订阅商品
            if (GooglePlayBillingManager.getBillingClient().isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS)
                    .getResponseCode() != BillingClient.BillingResponseCode.OK) {
                callback.onResult(0, 200, "The current device does not support the autoRenewableSubscriptions function");
                return null;
            }
            
            // Subscriptions must be launched with an offer token, so the first offer is used. An
            // empty offer list throws here and is caught by processPay. In-app products below need
            // no token.
            ProductDetails.SubscriptionOfferDetails offerDetails = productDetails.getSubscriptionOfferDetails().get(0);
            BillingFlowParams.ProductDetailsParams params = BillingFlowParams.ProductDetailsParams.newBuilder()
                    .setProductDetails(productDetails)
                    .setOfferToken(offerDetails.getOfferToken())
                    .build();
            productDetailsParamsList.add(params);
        } else {
            // 内购商品
            BillingFlowParams.ProductDetailsParams params = BillingFlowParams.ProductDetailsParams.newBuilder()
                    .setProductDetails(productDetails)
                    .build();
            productDetailsParamsList.add(params);
        }

        // The account id joins user and goods ids, e.g. user "u1" and goods "g9" give "u1-g9". The
        // profile id carries the order id, which the purchase handlers read back to find the
        // matching status entry.
        return BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(productDetailsParamsList)
                .setObfuscatedAccountId(userInfo.getUserID() + "-" + payInfo.getGoodsId())
                .setObfuscatedProfileId(payInfo.getOrderId())
                .build();
    }

    /**
     * 处理支付发起结果
     */
    private static void handleLaunchBillingFlowResult(BillingResult result) {
        // Logs only: no status entry is changed and no callback is invoked for any response code.
        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            HeLog.d(TAG + "支付界面已成功拉起 在PurchasesUpdatedListener中处理回调结果");
        } else if (result.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            HeLog.e(TAG + "用户取消购买 ： " + result.getDebugMessage());
        } else if (result.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            HeLog.e(TAG + "用户已经拥有此商品 ： " + result.getDebugMessage());
        } else {
            HeLog.e(TAG + "支付异常 ： " + result.getResponseCode() + "  " + result.getDebugMessage());
        }
    }

    /**
     * 处理成功的购买
     */
    private static void handleSuccessfulPurchases(List<Purchase> purchases) {
        // An OK response with a null list records nothing, so registered orders keep whatever
        // status they had.
        if (purchases == null) {
            return;
        }
        
        HeLog.d(TAG + "支付成功 - 正在处理 " + purchases.size() + " 个购买记录");
        purchaseInfo = new ArrayList<>(purchases);
        
        for (Purchase purchase : purchases) {
            // The order id comes back from the profile id set in buildBillingFlowParams. Purchases
            // whose order is not a current paying order, such as older purchases in the same
            // batch, are skipped without any status update or detail log.
            String orderId = purchase.getAccountIdentifiers().getObfuscatedProfileId();
            // PURCHASED maps to SUCCESS and PENDING to PENDING. Any other state maps to ERROR,
            // with the raw state number appended to the message.
            int purchaseState = purchase.getPurchaseState();
            
            // 检查订单是否正在支付
            if (!GooglePlayStatusManager.isCurrentPayingOrder(orderId)) {
                continue;
            }
            
            // 根据购买状态记录不同的信息
            if (purchaseState == Purchase.PurchaseState.PURCHASED) {
                // 支付完成，用户已付款
                GooglePlayStatusManager.updatePayingOrderStatus(orderId, GooglePlayStatusManager.PaymentStatus.SUCCESS, "PURCHASED", purchase);
                HeLog.d(TAG + "购买已完成: orderId=" + orderId);
            } else if (purchaseState == Purchase.PurchaseState.PENDING) {
                // 支付处理中
                GooglePlayStatusManager.updatePayingOrderStatus(orderId, GooglePlayStatusManager.PaymentStatus.PENDING, "PENDING", purchase);
                HeLog.d(TAG + "购买待处理: orderId=" + orderId);
            } else {
                // Purchase.PurchaseState.UNSPECIFIED_STATE 或其他未知状态
                GooglePlayStatusManager.updatePayingOrderStatus(orderId, GooglePlayStatusManager.PaymentStatus.ERROR, "UNSPECIFIED_STATE: " + purchaseState, purchase);
                HeLog.d(TAG + "购买状态未知: orderId=" + orderId + ", state=" + purchaseState);
            }
            
            // 记录购买详情
            GooglePlayDataConverter.logPurchaseDetails(purchase, "购买详情");
        }
    }

    /**
     * 处理已拥有的商品
     */
    private static void handleOwnedItems(List<Purchase> purchases) {
        // Without purchases, every paying order is marked OWNED. With purchases, each listed order
        // is updated, without the current-paying check used for successful purchases.
        if (purchases == null || purchases.isEmpty()) {
            // 更新所有支付中订单为已拥有状态
            GooglePlayStatusManager.updateAllPayingOrdersStatus(GooglePlayStatusManager.PaymentStatus.OWNED, "ITEM_ALREADY_OWNED");
        } else {
            // 处理指定订单
            for (Purchase purchase : purchases) {
                String orderId = purchase.getAccountIdentifiers().getObfuscatedProfileId();
                GooglePlayStatusManager.updatePayingOrderStatus(orderId, GooglePlayStatusManager.PaymentStatus.OWNED, "ITEM_ALREADY_OWNED", purchase);
                HeLog.d(TAG + "商品已拥有: orderId=" + orderId);
            }
        }
    }

    /**
     * 处理取消的购买
     */
    private static void handleCanceledPurchases(List<Purchase> purchases) {
        // Same split as handleOwnedItems: an empty or null list marks every paying order CANCELED,
        // otherwise only the listed orders are updated.
        if (purchases == null || purchases.isEmpty()) {
            // 更新所有支付中订单为取消状态
            GooglePlayStatusManager.updateAllPayingOrdersStatus(GooglePlayStatusManager.PaymentStatus.CANCELED, "USER_CANCELED");
        } else {
            // 处理指定订单
            for (Purchase purchase : purchases) {
                String orderId = purchase.getAccountIdentifiers().getObfuscatedProfileId();
                GooglePlayStatusManager.updatePayingOrderStatus(orderId, GooglePlayStatusManager.PaymentStatus.CANCELED, "USER_CANCELED", purchase);
                HeLog.d(TAG + "购买已取消: orderId=" + orderId);
            }
        }
    }

    /**
     * 处理失败的购买
     */
    private static void handleFailedPurchases(BillingResult result, List<Purchase> purchases) {
        // Built once and shared by all updated orders; for example, code 6 with debug message "x"
        // gives "GooglePlay Pay Failed getResponseCode:6 x".
        String error = "GooglePlay Pay Failed " +
                "getResponseCode:" + result.getResponseCode() + " " + result.getDebugMessage();
        
        // Without purchases, the response code and debug message are also stored separately, so
        // processPaymentOrderByStatus can append them as "[code: … msg: …]". currentPayInfo is
        // only used for the log line.
        if (purchases == null || purchases.isEmpty()) {
            // 更新所有支付中订单为失败状态
            GooglePlayStatusManager.updateAllPayingOrdersStatus(GooglePlayStatusManager.PaymentStatus.ERROR, error, 
                                                String.valueOf(result.getResponseCode()), result.getDebugMessage());
            
            if (currentPayInfo != null && currentPayInfo.getOrderId() != null) {
                HeLog.d(TAG + "购买失败（无Purchase对象）: orderId=" + currentPayInfo.getOrderId());
            }
        } else {
            // 处理指定订单
            for (Purchase purchase : purchases) {
                String orderId = purchase.getAccountIdentifiers().getObfuscatedProfileId();
                GooglePlayStatusManager.updatePayingOrderStatus(orderId, GooglePlayStatusManager.PaymentStatus.ERROR, error, purchase);
                HeLog.d(TAG + "购买失败: orderId=" + orderId);
            }
        }
    }

    /**
     * 处理支付结果
     * @param processedOrdersInQuery 在查询过程中找到的订单ID集合
     */
    public static void processCurrentPaymentResults(Set<String> processedOrdersInQuery) {
        // Holds every registered order keyed by order id, whatever status it has reached.
        Map<String, GooglePlayStatusManager.PaymentStatusInfo> allPayments = GooglePlayStatusManager.getAllPaymentStatus();
        
        if (allPayments.isEmpty()) {
            HeLog.d(TAG + "无当前支付需要处理，跳过");
            return;
        }
        
        for (Map.Entry<String, GooglePlayStatusManager.PaymentStatusInfo> entry : allPayments.entrySet()) {
            String orderId = entry.getKey();
            GooglePlayStatusManager.PaymentStatusInfo statusInfo = entry.getValue();
            
            // Orders without a callback cannot be reported and are only logged.
            if (statusInfo.callback == null) {
                HeLog.w(TAG + "No callback for payment order: " + orderId);
                continue;
            }
            
            // Presence in the query set overrides the recorded status. An order found there is
            // reported as success even if the listener recorded it as canceled or failed.
            boolean isInQuery = processedOrdersInQuery.contains(orderId);
            
            HeLog.d(TAG + "处理当前支付 - orderId: " + orderId + 
                   ", 找到订单: " + isInQuery + ", 状态: " + statusInfo.status);
            
            if (isInQuery) {
                // 如果在查询中找到了这个订单，说明支付成功
                statusInfo.callback.onResult(1, 201, orderId);
                HeLog.d(TAG + "查询中找到支付订单，视为成功: " + orderId);
            } else {
                // 根据订单当前状态处理回调
                processPaymentOrderByStatus(orderId, statusInfo);
            }
        }
    }

    /**
     * 根据订单状态处理回调
     */
    private static void processPaymentOrderByStatus(String orderId, GooglePlayStatusManager.PaymentStatusInfo statusInfo) {
        // Appended to log lines only when a Purchase was stored with the status; it never goes
        // into a callback message.
        String purchaseJson = statusInfo.purchase != null ? (" " + statusInfo.purchase.getOriginalJson()) : "";
        // Assumes errorCode is non-null; it is non-empty only when a failure without purchases
        // stored a code. This suffix goes into the ERROR log and the default callback message.
        String errorInfo = statusInfo.errorCode.isEmpty() ? "" : (" [code: " + statusInfo.errorCode + " msg:" + statusInfo.debugMessage + "]");
        
        // Maps stored status to the caller's status: 0→1 purchased, 1→2 canceled, 4→3 owned,
        // 2→0 failed, 3→4 pending.
        switch (statusInfo.status) {
            // SUCCESS and PENDING pass the order id as the message; CANCELED, OWNED and ERROR pass
            // the message stored with the status.
            case GooglePlayStatusManager.PaymentStatus.SUCCESS:
                statusInfo.callback.onResult(1, 201, orderId);
                HeLog.d(TAG + "Pay Purchase: purchased sdkOrderId: " + orderId + purchaseJson);
                break;
            case GooglePlayStatusManager.PaymentStatus.CANCELED:
                statusInfo.callback.onResult(2, 200, statusInfo.message);
                HeLog.e(TAG + "Pay Purchase: cancel purchase sdkOrderId: " + orderId + purchaseJson);
                break;
            case GooglePlayStatusManager.PaymentStatus.OWNED:
                statusInfo.callback.onResult(3, 200, statusInfo.message);
                HeLog.e(TAG + "Pay Purchase: owned sdkOrderId: " + orderId + purchaseJson);
                break;
            case GooglePlayStatusManager.PaymentStatus.ERROR:
                statusInfo.callback.onResult(0, 200, statusInfo.message);
                HeLog.e(TAG + "Pay Purchase: failed sdkOrderId: " + orderId + purchaseJson + errorInfo);
                break;
            case GooglePlayStatusManager.PaymentStatus.PENDING:
                statusInfo.callback.onResult(4, 200, orderId);
                HeLog.e(TAG + "Pay Purchase: PENDING: sdkOrderId=" + orderId + ", sku=" + statusInfo.sku + purchaseJson);
                break;
            // Covers orders whose status was never updated after registration, for example when no
            // purchase callback arrived, and reports them as failures.
            default:
                // 其他状态（包括未收到回调的订单）按失败处理
                statusInfo.callback.onResult(0, 200, "Pay Purchase: Payment failed" + errorInfo);
                HeLog.e(TAG + "Pay Purchase: failed (uninitialized): " + orderId + purchaseJson);
                break;
        }
    }

    // Getter方法
    public static List<Purchase> getPurchaseInfo() {
        // Returns the stored list itself, and null until the first OK batch with a non-null list.
        return purchaseInfo;
    }

    public static void setPurchaseInfo(List<Purchase> purchaseInfo) {
        GooglePlayPaymentProcessor.purchaseInfo = purchaseInfo;
    }

    public static PaymentInfo getCurrentPayInfo() {
        return currentPayInfo;
    }
}
