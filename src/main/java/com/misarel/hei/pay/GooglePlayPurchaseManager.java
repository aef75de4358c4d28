/*
 * Finds Google Play purchases the game has not yet been told about and sorts them against a list
 * of known products. queryPurchases checks the billing connection, then on a pool thread starts
 * two asynchronous queries, one for one-time products and one for subscriptions, which both feed
 * one shared QueryResultCollector. Each purchase is matched by sku to the given PaymentInfo
 * entries and sorted into one of three groups: promo-code products, orders of an in-flight payment
 * tracked by GooglePlayStatusManager, or missed orders. Once both queries have reported, whether
 * they succeeded or failed, the collector hands promo codes to a helper found by reflection,
 * finishes current payments, reports missed orders through the callback and then clears the
 * tracked payment status.
 */
package com.misarel.hei.pay;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.QueryPurchasesParams;
import com.misarel.hei.adapter.callback.ChannelSDKRequestProductCallback;
import com.misarel.hei.adapter.entity.PaymentInfo;
import com.misarel.hei.android.utils.HeLog;
import com.misarel.hei.android.utils.ThreadPoolUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Google Play购买管理
 * <p>
 * 职责：管理Google Play购买相关操作，包括购买查询、漏单处理等
 */
public class GooglePlayPurchaseManager {

    private static final String TAG = "[PayGooglePlay] [PurchaseManager] ";

    /**
     * 查询应用内购买历史
     * <p>
     * 在线程池中分别查询内购和订阅商品，两次查询均完成后统一处理结果
     */
    public static void queryPurchases(
        final Activity activity,
        List<PaymentInfo> paymentInfoList,
        final ChannelSDKRequestProductCallback callback) {

        // When the billing client is not ready, the caller gets result code 0 with a null list at
        // once. A reconnect is started, but no query is retried here, so the caller must ask again
        // later.
        if (!GooglePlayBillingManager.isReady()) {
            HeLog.d(TAG + "支付初始化失败");
            // 尝试重新连接
            GooglePlayBillingManager.startConnection(activity);
            callback.onResult(0, null);
            return;
        }

        // Both queries share one collector. Its count of two makes the final processing run when
        // the second response arrives, whichever product type answers first.
        ThreadPoolUtils.getInstance().execute(() -> {
            // 创建并发查询结果收集器
            QueryResultCollector collector = new QueryResultCollector(activity, callback);

            // 查询内购商品
            HeLog.d(TAG + "查询内购商品");
            // The skuType strings only steer buildQueryParams: anything other than
            // "autoRenewableSubscriptions" is queried as "inapp".
            queryPurchasesAsync(activity, "comsubables", paymentInfoList, collector);

            // 查询订阅商品
            HeLog.d(TAG + "查询订阅商品");
            queryPurchasesAsync(activity, "autoRenewableSubscriptions", paymentInfoList, collector);
        });
    }

    /**
     * 异步查询指定类型的购买记录
     */
    private static void queryPurchasesAsync(
        final Activity activity,
        final String skuType,
        final List<PaymentInfo> productDataList,
        final QueryResultCollector collector) {

        GooglePlayBillingManager.getBillingClient().queryPurchasesAsync(
            buildQueryParams(skuType),
            new PurchasesResponseListener() {
                @Override
                public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
                    // Every branch must end in exactly one addQueryResult call. A failed query
                    // adds an empty result so the collector's count still reaches two and the
                    // callback is not left waiting.
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        handleSuccessfulQuery(activity, skuType, purchases, productDataList, collector);
                    } else {
                        HeLog.e(TAG + "queryPurchasesAsync " + skuType + " failed: " + billingResult.getDebugMessage());
                        handleFailedQuery(collector);
                    }
                }
            });
    }

    /**
     * 构建查询参数
     */
    private static QueryPurchasesParams buildQueryParams(String skuType) {
        // For example, "autoRenewableSubscriptions" maps to "subs", while "comsubables", or any
        // other string, maps to "inapp".
        String productType = "autoRenewableSubscriptions".equals(skuType) ? "subs" : "inapp";
        return QueryPurchasesParams.newBuilder()
            .setProductType(productType)
            .build();
    }

    /**
     * 处理成功的查询结果
     */
    private static void handleSuccessfulQuery(
        final Activity activity,
        final String skuType,
        final List<Purchase> purchases,
        final List<PaymentInfo> paymentInfoList,
        final QueryResultCollector collector) {

        // An empty list still counts as a finished query, the same as a failure, so the collector
        // moves toward completion either way.
        if (purchases.isEmpty()) {
            HeLog.d(TAG + "查询购买记录为空: " + skuType);
            handleEmptyPurchaseList(collector);
            return;
        }

        HeLog.d(TAG + "查询购买记录: " + skuType + " 数量: " + purchases.size());
        QueryResult result = processPurchaseList(purchases, paymentInfoList);
        collector.addQueryResult(result);
    }

    /**
     * 处理失败的查询
     */
    private static void handleFailedQuery(final QueryResultCollector collector) {
        collector.addQueryResult(new QueryResult());
    }

    /**
     * 处理空购买列表
     */
    private static void handleEmptyPurchaseList(final QueryResultCollector collector) {
        collector.addQueryResult(new QueryResult());
    }

    /**
     * 处理购买列表
     */
    private static QueryResult processPurchaseList(
        final List<Purchase> purchases,
        final List<PaymentInfo> paymentInfoList) {

        QueryResult result = new QueryResult();

        // Each purchase is converted once and then compared with the whole product list. A
        // purchase that matches no entry adds nothing to the result.
        for (Purchase purchase : purchases) {
            // 使用专门的数据转换器提取购买信息
            GooglePlayDataConverter.PurchaseInfo purchaseInfo =
                GooglePlayDataConverter.extractPurchaseInfo(purchase);

            // 处理匹配的商品
            processMatchingProducts(purchaseInfo, paymentInfoList, result);
        }

        return result;
    }

    /**
     * 处理匹配的商品
     */
    private static void processMatchingProducts(
        final GooglePlayDataConverter.PurchaseInfo purchaseInfo,
        final List<PaymentInfo> paymentInfoList,
        final QueryResult result) {

        for (PaymentInfo paymentInfo : paymentInfoList) {
            // getSku() is dereferenced directly, so every entry in paymentInfoList must carry a
            // sku. If two entries share a purchase's sku, both of them produce a record.
            if (!paymentInfo.getSku().equals(purchaseInfo.sku)) {
                continue;
            }

            // Promo-code purchases match on sku alone. Ordinary purchases also need a non-null
            // goodsId equal to the entry's goodsId, otherwise they are skipped.
            if (purchaseInfo.isPromoCodeProduct) {
                // 处理兑换码商品
                addPromoCodeProduct(purchaseInfo, paymentInfo, result);
            } else if (purchaseInfo.goodsId != null &&
                purchaseInfo.goodsId.equals(paymentInfo.getGoodsId())) {
                // 处理普通商品，进一步过滤
                processNormalProduct(purchaseInfo, paymentInfo, result);
            }
        }
    }

    /**
     * 添加兑换码商品
     */
    private static void addPromoCodeProduct(
        final GooglePlayDataConverter.PurchaseInfo purchaseInfo,
        final PaymentInfo paymentInfo,
        final QueryResult result) {

        PaymentInfo promoPaymentInfo = GooglePlayDataConverter.createPromoCodePaymentInfo(purchaseInfo, paymentInfo);
        result.promoCodeProducts.add(promoPaymentInfo);
        HeLog.d(TAG + "已收集兑换码商品, sku: " + purchaseInfo.sku);
    }

    /**
     * 处理普通商品（过滤漏单）
     */
    private static void processNormalProduct(
        final GooglePlayDataConverter.PurchaseInfo purchaseInfo,
        final PaymentInfo paymentInfo,
        final QueryResult result) {

        // 检查是否为当前支付中的订单
        if (GooglePlayDataConverter.isCurrentPayingOrder(purchaseInfo, paymentInfo)) {
            // A PENDING purchase of the current order is not passed on for completion. Its status
            // entry becomes PENDING and keeps the Purchase. updatePayingOrderStatus does nothing
            // if the order is no longer tracked in the map.
            if (purchaseInfo.purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                // PENDING订单：更新支付状态并存储purchase对象
                GooglePlayStatusManager.updatePayingOrderStatus(
                    purchaseInfo.purchaseOrderId,
                    GooglePlayStatusManager.PaymentStatus.PENDING,
                    "PENDING",
                    purchaseInfo.purchase);
            } else {
                // PURCHASED/UNSPECIFIED订单：正常处理
                result.foundPayingOrders.add(purchaseInfo.purchaseOrderId);
                // Purchases collected here replace the processor's purchaseInfo in
                // setupPurchaseInfoForVerification, and getVerifyOrderExtra reads that list.
                result.foundPayingPurchases.add(purchaseInfo.purchase);
            }

            HeLog.d(TAG + "找到支付中订单: " + purchaseInfo.purchaseOrderId + ", sku: " + purchaseInfo.sku + ", purchaseState: " + purchaseInfo.purchase.getPurchaseState());
        } else {
            // 过滤PENDING状态的漏单
            if (purchaseInfo.purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                HeLog.d(TAG + "过滤PENDING状态漏单: orderId=" + purchaseInfo.purchaseOrderId + ", sku=" + purchaseInfo.sku);
                // A pending purchase that does not belong to the current order is neither reported
                // nor recorded in this run.
                return;
            }

            // 正常处理漏单
            PaymentInfo normalPaymentInfo = GooglePlayDataConverter.createNormalPaymentInfo(purchaseInfo, paymentInfo);
            // These are only candidates: processMissOrderResults later drops any whose orderId is
            // still tracked in GooglePlayStatusManager.
            result.normalProducts.add(normalPaymentInfo);
            HeLog.d(TAG + "已添加漏单: " + normalPaymentInfo.toString());
        }
    }

    /**
     * 处理兑换码商品列表
     */
    private static void processPromoCodeProducts(
        final Activity activity,
        final List<PaymentInfo> paymentInfoList,
        final ChannelSDKRequestProductCallback callback) {

        // An empty list makes no reflective call, so the callback is not reached through this
        // path.
        if (paymentInfoList.isEmpty()) {
            return;
        }

        try {
            HeLog.d(TAG + "正在处理 " + paymentInfoList.size() + " 个兑换码商品");
            // The helper is looked up by name at run time. A missing class or method, or an
            // exception thrown inside it, is only logged, and the promo-code products are not
            // retried.
            Class<?> clazz = Class.forName("com.misarel.hei.android.helper.HeSDKPayHelper");
            Method getInstanceMethod = clazz.getDeclaredMethod("getInstance");
            Object instance = getInstanceMethod.invoke(null);
            Method method = clazz.getDeclaredMethod("createExternalOrderAsync",
                Activity.class, List.class, String.class, ChannelSDKRequestProductCallback.class);
            // The callback given to queryPurchases is passed on here and is also used for the
            // missed-order report.
            method.invoke(instance, activity, paymentInfoList, "GooglePlay".toLowerCase(), callback);
            HeLog.d(TAG + "兑换码商品批量处理成功");
        } catch (Exception e) {
            HeLog.w(TAG + "Failed to batch process promo code orders: " + e.getMessage());
        }
    }

    /**
     * 处理漏单结果（批量通知游戏）
     */
    private static void processMissOrderResults(
        final List<PaymentInfo> normalProducts,
        final ChannelSDKRequestProductCallback callback) {

        List<PaymentInfo> actualMissOrders = new ArrayList<>();

        // 过滤出真正的漏单（排除当前支付订单）
        for (PaymentInfo paymentInfo : normalProducts) {
            // This check reads the status map, so it must run while the map is still filled. That
            // is why processAllResults clears the status only after this step.
            if (!GooglePlayStatusManager.isCurrentPayingOrder(paymentInfo.getOrderId())) {
                actualMissOrders.add(paymentInfo);
            }
        }

        if (!actualMissOrders.isEmpty()) {
            HeLog.d(TAG + "发现 " + actualMissOrders.size() + " 个漏单需要处理");
            // 记录漏单详情
            for (PaymentInfo missOrder : actualMissOrders) {
                HeLog.d(TAG + "漏单详情: orderId=" + missOrder.getOrderId() +
                    ", sku=" + missOrder.getSku() +
                    ", purchaseState=" + missOrder.getPurchaseState() +
                    ", channelOrderId=" + missOrder.getChannelOrderId());
            }

            // 批量通知游戏
            if (callback != null) {
                // Result code 1 carries the full batch of missed orders in one call rather than
                // one call per order.
                callback.onResult(1, actualMissOrders);
                HeLog.d(TAG + "已通知游戏 " + actualMissOrders.size() + " 个漏单");
            } else {
                HeLog.w(TAG + "Callback is null, cannot notify game about miss orders");
            }
        } else {
            HeLog.d(TAG + "本次查询未发现漏单");
            // 确保即使没有漏单，也要通知游戏"查询完成"
            if (callback != null) {
                // When a callback is present, a finished query always yields code 1, either with
                // orders or with an empty list. Callers can therefore tell completion apart from
                // the code 0 not-ready reply.
                callback.onResult(1, new ArrayList<>());
            }
        }
    }

    /**
     * 查询结果收集器（线程安全）
     */
    private static class QueryResultCollector {
        private final Activity activity;
        private final ChannelSDKRequestProductCallback callback;
        /**
         * Merged from both queries. As a Set it keeps an order id reported twice only once, while
         * the lists below keep duplicates.
         */
        private final Set<String> allFoundPayingOrders = new HashSet<>();
        private final List<PaymentInfo> allNormalProducts = new ArrayList<>();
        private final List<PaymentInfo> allPromoCodeProducts = new ArrayList<>();
        private final List<Purchase> allFoundPayingPurchases = new ArrayList<>();
        /**
         * Nothing resets this count, so each collector serves a single queryPurchases call.
         */
        private final AtomicInteger completedQueries = new AtomicInteger(0);
        private static final int TOTAL_QUERIES = 2; // INAPP and Subscriptions

        QueryResultCollector(Activity activity, ChannelSDKRequestProductCallback callback) {
            this.activity = activity;
            this.callback = callback;
        }

        /**
         * 添加查询结果（线程安全）
         */
        synchronized void addQueryResult(QueryResult result) {
            // The merge and the count happen under the collector's lock. processAllResults also
            // runs inside this lock, on whichever thread delivered the second response.
            allFoundPayingOrders.addAll(result.foundPayingOrders);
            allNormalProducts.addAll(result.normalProducts);
            allPromoCodeProducts.addAll(result.promoCodeProducts);
            allFoundPayingPurchases.addAll(result.foundPayingPurchases);

            int completed = completedQueries.incrementAndGet();
            HeLog.d(TAG + "查询完成: " + completed + "/" + TOTAL_QUERIES);

            // 当所有查询完成时，处理最终结果
            if (completed >= TOTAL_QUERIES) {
                processAllResults();
            }
        }

        /**
         * 处理所有查询结果
         */
        private void processAllResults() {
            // Order matters here. purchaseInfo is set before current payments are processed, and
            // the status map is read for missed orders before it is cleared at the end.
            HeLog.d(TAG + "所有查询已完成，正在处理结果");

            // 根据查询结果更新purchaseInfo
            setupPurchaseInfoForVerification();

            // 1. 处理兑换码商品
            processPromoCodeProducts(activity, allPromoCodeProducts, callback);

            // 2. 处理当前支付成功的订单
            GooglePlayPaymentProcessor.processCurrentPaymentResults(allFoundPayingOrders);

            // 3. 处理漏单
            processMissOrderResults(allNormalProducts, callback);

            // 4. 清理支付状态
            GooglePlayStatusManager.clearPaymentStatus();
        }

        /**
         * 根据查询结果设置purchaseInfo
         */
        private void setupPurchaseInfoForVerification() {
            // 检查查询中是否有purchase对象
            if (!allFoundPayingPurchases.isEmpty()) {
                // 查询中包含正在支付的对象，使用查询结果
                GooglePlayPaymentProcessor.setPurchaseInfo(new ArrayList<>(allFoundPayingPurchases));
                // When neither query found a current, non-pending purchase, purchaseInfo is left
                // as the purchase flow last set it.
                HeLog.d(TAG + "从查询结果设置purchaseInfo: " + allFoundPayingPurchases.size() + " 个购买记录");
            } else {
                // 查询中未找到购买对象，保持现有purchaseInfo
                HeLog.d(TAG + "查询中未找到购买对象，保持现有purchaseInfo");
            }
        }
    }

    /**
     * 查询结果数据结构
     * <p>
     * 包含漏单、支付中订单等信息
     */
    public static class QueryResult {
        // 普通商品（可能是漏单）
        public final List<PaymentInfo> normalProducts = new ArrayList<>();
        // 兑换码商品
        public final List<PaymentInfo> promoCodeProducts = new ArrayList<>();
        // 找到的支付中订单ID集合
        public final Set<String> foundPayingOrders = new HashSet<>();
        // 找到的支付中订单Purchase对象列表（用于外部支付成功的服务器验证）
        public final List<Purchase> foundPayingPurchases = new ArrayList<>();
    }
}
