package com.misarel.hei.pay;

import android.text.TextUtils;

import com.android.billingclient.api.Purchase;
import com.misarel.hei.adapter.entity.PaymentInfo;
import com.misarel.hei.android.utils.HeLog;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;

/**
 * Google Play 支付数据转换类
 */
public class GooglePlayDataConverter {
    private static final String TAG = "[PayGooglePlay] [DataConverter] ";

    // ==================== 商品类型常量 ====================

    public static final class ProductType {
        /**
         * Strings stored in PaymentInfo skuType: promo code records get PROMO_CODES here, while
         * normal records copy the type from the product info.
         */
        public static final String SUBSCRIPTION = "autoRenewableSubscriptions";
        public static final String PROMO_CODES = "promoCodes";
        public static final String CONSUMABLE = "comsubables";
    }
    // ==================== 数据结构 ====================

    /**
     * 购买信息类，封装 Google Play 购买对象
     */
    public static class PurchaseInfo {
        public final String sku;
        public final Purchase purchase;
        public final String uid;
        public final String goodsId;
        public final String purchaseOrderId;
        public final String accountId;
        public final boolean isPromoCodeProduct;

        public PurchaseInfo(Purchase purchase) {
            this.purchase = purchase;
            // Only the first product id of the purchase is kept as the sku.
            this.sku = purchase.getProducts().get(0);
            this.accountId = purchase.getAccountIdentifiers().getObfuscatedAccountId();
            this.purchaseOrderId = purchase.getAccountIdentifiers().getObfuscatedProfileId();
            this.isPromoCodeProduct = TextUtils.isEmpty(purchaseOrderId) || TextUtils.isEmpty(accountId);

            if (isPromoCodeProduct || TextUtils.isEmpty(accountId)) {
                this.uid = null;
                this.goodsId = null;
            } else {
                // Example: accountId "1001-77" gives uid "1001" and goodsId "77"; "1001" alone
                // gives goodsId null; segments after the second dash are ignored.
                String[] accountIdStrings = accountId.split("-");
                this.uid = accountIdStrings.length > 0 ? accountIdStrings[0] : null;
                this.goodsId = accountIdStrings.length > 1 ? accountIdStrings[1] : null;
            }
        }
    }

    // ==================== 转换方法 ====================

    /**
     * 将 Purchase 转换为 PurchaseInfo
     *
     * @param purchase Google Play 购买对象
     * @return PurchaseInfo
     */
    public static PurchaseInfo extractPurchaseInfo(Purchase purchase) {
        return new PurchaseInfo(purchase);
    }

    /**
     * 创建促销码商品的 PaymentInfo
     *
     * @param purchaseInfo 购买信息
     * @param productInfo  商品信息
     * @return PaymentInfo
     */
    public static PaymentInfo createPromoCodePaymentInfo(PurchaseInfo purchaseInfo, PaymentInfo productInfo) {
        // Catalog fields come from productInfo because a promo purchase carries no goodsId of its
        // own; the SDK order id is left unset.
        PaymentInfo paymentInfo = new PaymentInfo();

        paymentInfo.setSku(purchaseInfo.sku);
        paymentInfo.setGoodsId(productInfo.getGoodsId());
        paymentInfo.setSkuType(ProductType.PROMO_CODES);
        paymentInfo.setPrice(productInfo.getPrice());
        paymentInfo.setShowPrice(productInfo.getShowPrice());
        paymentInfo.setCurrency(productInfo.getCurrency());
        paymentInfo.setName(productInfo.getName());
        paymentInfo.setDesc(productInfo.getDesc());

        copyPurchaseInfoToPaymentInfo(purchaseInfo.purchase, paymentInfo);

        // uid is always null here when purchaseInfo came from a promo purchase, because the
        // constructor sets uid to null in that case.
        paymentInfo.setPurchaseUid(purchaseInfo.uid);
        return paymentInfo;
    }

    /**
     * 创建普通商品的 PaymentInfo
     *
     * @param purchaseInfo 购买信息
     * @param productInfo  商品信息
     * @return PaymentInfo
     */
    public static PaymentInfo createNormalPaymentInfo(PurchaseInfo purchaseInfo, PaymentInfo productInfo) {
        // Only skuType and price come from productInfo. goodsId, sku, uid and order id come from
        // the purchase itself, and name, currency and descriptions are not set.
        PaymentInfo paymentInfo = new PaymentInfo();

        paymentInfo.setSkuType(productInfo.getSkuType());
        paymentInfo.setPrice(productInfo.getPrice());
        paymentInfo.setGoodsId(purchaseInfo.goodsId);
        paymentInfo.setSku(purchaseInfo.sku);

        copyPurchaseInfoToPaymentInfo(purchaseInfo.purchase, paymentInfo);

        paymentInfo.setPurchaseUid(purchaseInfo.uid);
        paymentInfo.setOrderId(purchaseInfo.purchaseOrderId);

        return paymentInfo;
    }

    /**
     * 将购买信息复制到 PaymentInfo
     *
     * @param purchase    购买对象
     * @param paymentInfo 目标支付信息对象
     */
    public static void copyPurchaseInfoToPaymentInfo(Purchase purchase, PaymentInfo paymentInfo) {
        paymentInfo.setOriginalJson(purchase.getOriginalJson());
        paymentInfo.setSignature(purchase.getSignature());
        paymentInfo.setPurchaseToken(purchase.getPurchaseToken());
        paymentInfo.setPurchaseState(purchase.getPurchaseState());
        // The purchase time is stored twice, as a number in paytime and as text in purchaseTime;
        // for example, 12345 becomes 12345 and "12345".
        paymentInfo.setPaytime(purchase.getPurchaseTime());
        paymentInfo.setPurchaseTime(String.valueOf(purchase.getPurchaseTime()));
        paymentInfo.setChannelOrderId(purchase.getOrderId());
        paymentInfo.setAcknowledged(purchase.isAcknowledged());
        paymentInfo.setAutoRenewing(purchase.isAutoRenewing());
    }

    /**
     * 构建 verifyOrder 的 extra 字段数据
     *
     * @param purchases 购买列表
     * @param orderInfo 订单信息
     * @return HashMap 包含 purchaseDatas、orderIds、dataSignatures
     */
    public static HashMap<String, String> buildVerifyOrderExtra(List<Purchase> purchases, PaymentInfo orderInfo) {
        // Each raw purchase JSON is added as a string element, and signatures are comma-joined in
        // the same order, so index i of both refers to the same purchase. Two purchases give a
        // two-element array and "sigA,sigB"; an empty list gives "[]" and "".
        JSONArray purchaseJsonArray = new JSONArray();
        StringBuilder signatures = new StringBuilder();

        for (Purchase purchase : purchases) {
            purchaseJsonArray.put(purchase.getOriginalJson());
            if (signatures.length() > 0) {
                signatures.append(",");
            }
            signatures.append(purchase.getSignature());
        }

        HeLog.d(TAG + "getOriginalJson :" + purchaseJsonArray.toString());

        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("purchaseDatas", purchaseJsonArray.toString());
        // Holds only orderInfo's single order id, whatever the number of purchases.
        hashMap.put("orderIds", orderInfo.getOrderId());
        hashMap.put("dataSignatures", signatures.toString());
        return hashMap;
    }


    /**
     * 判断是否为当前支付中的订单
     *
     * @param purchaseInfo 购买信息
     * @param product      商品信息
     * @return boolean
     */
    public static boolean isCurrentPayingOrder(PurchaseInfo purchaseInfo, PaymentInfo product) {
        // The lookup uses the profile-id order id. It matches only when a status entry exists and
        // its sku equals the product's sku, which must be non-null.
        GooglePlayStatusManager.PaymentStatusInfo statusInfo =
                GooglePlayStatusManager.getPaymentStatusInfo(purchaseInfo.purchaseOrderId);
        return statusInfo != null && product.getSku().equals(statusInfo.sku);
    }

    /**
     * 记录购买详情日志
     *
     * @param purchase 购买对象
     * @param logTag   日志标签
     */
    public static void logPurchaseDetails(Purchase purchase, String logTag) {
        // A null purchase is skipped without logging.
        if (purchase != null) {
            HeLog.d(TAG + logTag + ": " + purchase.getOriginalJson());
        }
    }

    /**
     * 记录订单处理日志
     *
     * @param orderId       订单ID
     * @param sku           商品SKU
     * @param purchaseState 购买状态
     * @param action        操作描述
     */
    public static void logOrderProcessing(String orderId, String sku, int purchaseState, String action) {
        HeLog.d(TAG + action + ": orderId=" + orderId + ", sku=" + sku + ", purchaseState=" + purchaseState);
    }
}
