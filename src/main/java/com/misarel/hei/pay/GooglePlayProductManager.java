/*
 * Queries Google Play for product details, caches them by product id in two static maps, one for
 * one-time products and one for subscriptions, and writes prices back into the caller's
 * PaymentInfo objects. requestInAppProductInfo and requestSubProductInfo each filter the list by
 * skuType, replace their map and call requestProductInfo. That method fills the map asynchronously
 * and returns the priced PaymentInfo list through the callback. GooglePlayPaymentProcessor reads
 * the maps through getProductDetails and the availability checks, so a purchase finds its product
 * only after the matching query has succeeded.
 */
package com.misarel.hei.pay;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.misarel.hei.adapter.callback.ChannelSDKRequestProductCallback;
import com.misarel.hei.adapter.entity.PaymentInfo;
import com.misarel.hei.android.utils.HeLog;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Google Play 商品信息管理器
 * 负责商品信息的查询、存储和管理
 */
public class GooglePlayProductManager {
    private static final String TAG = "[PayGooglePlay] [ProductManager] ";
    
    /**
     * Replaced by a new empty map on each accepted in-app request and filled inside the
     * asynchronous query listener.
     */
    private static Map<String, ProductDetails> mapInApp = new HashMap<>();
    private static Map<String, ProductDetails> mapSubs = new HashMap<>();

    /**
     * 查询并存储内购商品信息
     */
    public static void requestInAppProductInfo(Activity activity, List<PaymentInfo> paymentInfos, 
                                             ChannelSDKRequestProductCallback callback) {
        HeLog.d(TAG + "请求内购商品信息...");
        
        // When not connected, the request fails at once and a reconnect is started; the caller
        // must request again afterwards.
        if (!GooglePlayBillingManager.isReady()) {
            HeLog.e(TAG + "pay init failed， can not requestInAppProductInfo");
            callback.onResult(0, null);
            GooglePlayBillingManager.startConnection(activity);
            return;
        }
        
        List<QueryProductDetailsParams.Product> products = new ArrayList<>();
        for (PaymentInfo paymentInfo : paymentInfos) {
            // Every skuType other than "autoRenewableSubscriptions" is queried as a one-time INAPP
            // product.
            if (!paymentInfo.getSkuType().equals("autoRenewableSubscriptions")) {
                QueryProductDetailsParams.Product.Builder builder = QueryProductDetailsParams.Product.newBuilder();
                builder.setProductId(paymentInfo.getSku());
                builder.setProductType(BillingClient.ProductType.INAPP);
                products.add(builder.build());
            }
        }
        
        // With nothing to query, failure is reported and the existing map is left untouched.
        if (products.isEmpty()) {
            callback.onResult(0, null);
            HeLog.d(TAG + "查询商品信息异常 内购商品为空");
            return;
        }
        
        // Replaced before the query returns, so isInAppProductAvailable is false and earlier
        // entries are gone until the response arrives.
        mapInApp = new HashMap<>();
        requestProductInfo(paymentInfos, products, mapInApp, callback);
    }

    /**
     * 查询并存储订阅商品信息
     */
    public static void requestSubProductInfo(Activity activity, List<PaymentInfo> paymentInfos, 
                                           ChannelSDKRequestProductCallback callback) {
        HeLog.d(TAG + "请求订阅商品信息...");
        
        if (!GooglePlayBillingManager.isReady()) {
            HeLog.e(TAG + "pay init failed， can not requestSubProductInfo");
            callback.onResult(0, null);
            GooglePlayBillingManager.startConnection(activity);
            return;
        }
        
        List<QueryProductDetailsParams.Product> products = new ArrayList<>();
        for (PaymentInfo paymentInfo : paymentInfos) {
            if (paymentInfo.getSkuType().equals("autoRenewableSubscriptions")) {
                QueryProductDetailsParams.Product.Builder builder = QueryProductDetailsParams.Product.newBuilder();
                builder.setProductId(paymentInfo.getSku());
                builder.setProductType(BillingClient.ProductType.SUBS);
                products.add(builder.build());
            }
        }
        
        if (products.isEmpty()) {
            callback.onResult(0, null);
            HeLog.d(TAG + "查询商品信息异常 订阅商品为空");
            return;
        }
        
        // Same replacement as for in-app products: subscription lookups return null until this
        // query completes successfully.
        mapSubs = new HashMap<>();
        requestProductInfo(paymentInfos, products, mapSubs, callback);
    }

    /**
     * 通用的商品信息查询方法
     */
    private static void requestProductInfo(List<PaymentInfo> paymentInfos, 
                                         List<QueryProductDetailsParams.Product> products, 
                                         Map<String, ProductDetails> targetMap,
                                         ChannelSDKRequestProductCallback callback) {
        HeLog.d(TAG + "开始请求商品信息，商品数量: " + products.size());
        
        QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
                .setProductList(products)
                .build();
        
        // Created per request and captured by the listener; it collects only the PaymentInfo
        // objects for which details were returned.
        List<PaymentInfo> paymentInfoList = new ArrayList<>();
        
        GooglePlayBillingManager.getBillingClient().queryProductDetailsAsync(queryProductDetailsParams, 
                new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(BillingResult billingResult, 
                                               List<ProductDetails> productDetails) {
                // 使用固定的小数点符号，避免不同地区的格式差异
                DecimalFormatSymbols decimalFormatSymbols = new DecimalFormatSymbols(Locale.US);
                HeLog.d(TAG + "商品信息请求完成，返回商品数量: " + productDetails.size());
                
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    try {
                        // An OK response with no products is reported as success with a null list,
                        // not an empty one.
                        if (!productDetails.isEmpty()) {
                            HeLog.d(TAG + "获取商品信息成功，商品数量: " + productDetails.size());
                            
                            // 存储商品信息
                            for (ProductDetails productDetail : productDetails) {
                                // Keyed by product id, so the sku lookups below and
                                // getProductDetails find entries under the same key the query
                                // used.
                                targetMap.put(productDetail.getProductId(), productDetail);
                            }
                            
                            // 处理每个支付信息
                            for (PaymentInfo paymentInfo : paymentInfos) {
                                // paymentInfos still holds both product types, while targetMap
                                // only holds the queried type. Entries of the other type normally
                                // find nothing and are left out of the result.
                                ProductDetails skuDetail = targetMap.get(paymentInfo.getSku());
                                
                                if (skuDetail == null) {
                                    continue;
                                }
                                
                                // 根据商品类型处理价格信息
                                if (paymentInfo.getSkuType().equals("autoRenewableSubscriptions")) {
                                    processSubscriptionProduct(paymentInfo, skuDetail, decimalFormatSymbols);
                                } else {
                                    processInAppProduct(paymentInfo, skuDetail, decimalFormatSymbols);
                                }
                                
                                // The same caller-supplied objects are modified in place and
                                // returned.
                                paymentInfoList.add(paymentInfo);
                            }
                            
                            callback.onResult(1, paymentInfoList);
                        } else {
                            callback.onResult(1, null);
                        }
                    } catch (Exception e) {
                        // A parsing failure, such as missing offer details, reports failure, but
                        // products already put into targetMap stay cached.
                        HeLog.e(TAG, "查询商品信息异常", e);
                        callback.onResult(0, null);
                    }
                } else {
                    HeLog.e(TAG + "查询商品信息异常 ： " + billingResult.getResponseCode() + 
                           "   " + billingResult.getDebugMessage());
                    callback.onResult(0, null);
                }
            }
        });
    }

    /**
     * 处理订阅商品信息
     */
    private static void processSubscriptionProduct(PaymentInfo paymentInfo, ProductDetails skuDetail, 
                                                 DecimalFormatSymbols decimalFormatSymbols) {
        HeLog.d(TAG + "订阅商品详情: " + skuDetail.toString());
        
        // 只取第一个订阅优惠的第一个价格阶段
        ProductDetails.PricingPhase pricingPhase = skuDetail.getSubscriptionOfferDetails()
                .get(0).getPricingPhases().getPricingPhaseList().get(0);
        
        DecimalFormat df = new DecimalFormat("0.00", decimalFormatSymbols);
        // Micros are divided by one million and formatted with two decimals and US symbols. For
        // example, 4990000 gives "4.99" and 1000000 gives "1.00", always with a dot as separator.
        String price = df.format(pricingPhase.getPriceAmountMicros() * 1.0 / 1000000);
        String formattedPrice = pricingPhase.getFormattedPrice();
        
        paymentInfo.setShowPrice(formattedPrice);
        paymentInfo.setPrice(price);
    }

    /**
     * 处理内购商品信息
     */
    private static void processInAppProduct(PaymentInfo paymentInfo, ProductDetails skuDetail, 
                                          DecimalFormatSymbols decimalFormatSymbols) {
        // Requires one-time offer details; if they are absent, the resulting exception is handled
        // by requestProductInfo's catch.
        paymentInfo.setCurrency(skuDetail.getOneTimePurchaseOfferDetails().getPriceCurrencyCode());
        DecimalFormat df = new DecimalFormat("0.00", decimalFormatSymbols);
        String price = df.format(skuDetail.getOneTimePurchaseOfferDetails().getPriceAmountMicros() * 1.0 / 1000000);
        String formattedPrice = skuDetail.getOneTimePurchaseOfferDetails().getFormattedPrice();
        
        paymentInfo.setShowPrice(formattedPrice);
        paymentInfo.setPrice(price);
    }

    // Getter方法
    public static ProductDetails getInAppProductDetails(String sku) {
        // Returns null for unknown skus, before a successful query, or after clearProductCache.
        return mapInApp.get(sku);
    }
    
    public static ProductDetails getSubProductDetails(String sku) {
        return mapSubs.get(sku);
    }
    
    /**
     * 根据SKU和类型获取商品详情
     */
    public static ProductDetails getProductDetails(String sku, String skuType) {
        // A null skuType falls to the in-app lookup.
        if ("autoRenewableSubscriptions".equals(skuType)) {
            return getSubProductDetails(sku);
        } else {
            return getInAppProductDetails(sku);
        }
    }
    
    /**
     * 检查内购商品是否可用
     */
    public static boolean isInAppProductAvailable() {
        // True when any in-app product is cached; it says nothing about whether a particular sku
        // is present.
        return mapInApp != null && !mapInApp.isEmpty();
    }
    
    /**
     * 检查订阅商品是否可用
     */
    public static boolean isSubProductAvailable() {
        return mapSubs != null && !mapSubs.isEmpty();
    }
    
    /**
     * 清理商品缓存
     */
    public static void clearProductCache() {
        // Clears the existing maps instead of replacing them, so both availability checks report
        // false until the next query fills them.
        if (mapInApp != null) {
            mapInApp.clear();
        }
        if (mapSubs != null) {
            mapSubs.clear();
        }
        HeLog.d(TAG + "已清理商品缓存");
    }
}
