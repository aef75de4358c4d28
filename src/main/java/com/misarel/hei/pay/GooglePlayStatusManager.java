package com.misarel.hei.pay;

import com.android.billingclient.api.Purchase;
import com.misarel.hei.adapter.callback.ChannelSDKCallback;
import com.misarel.hei.android.utils.HeLog;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Google Play支付状态管理
 * <p>
 * 职责：维护支付状态追踪，管理支付生命周期中的状态变化
 */
public class GooglePlayStatusManager {

    private static final String TAG = "[PayGooglePlay] [StatusManager] ";

    // 支付状态常量定义
    public static final class PaymentStatus {
        /**
         * UNINITIALIZED also means "payment in progress". Bulk updates only change entries still
         * at this value, so the first final status set on an order is kept by later bulk updates.
         * Single-order updates overwrite it.
         */
        public static final int UNINITIALIZED = -1;   // 未初始化/支付中
        public static final int SUCCESS = 0;          // 支付成功
        public static final int CANCELED = 1;         // 支付取消
        public static final int ERROR = 2;            // 支付错误
        public static final int PENDING = 3;          // 支付待处理
        public static final int OWNED = 4;            // 商品已拥有
    }

    /**
     * 支付状态追踪Map
     */
    private static final Map<String, PaymentStatusInfo> paymentStatusMap = new ConcurrentHashMap<>();

    /**
     * 添加支付状态追踪
     *
     * @param orderId GameOrderId
     * @param sku     商品ID
     * @param callback 回调对象
     */
    public static void addPaymentStatus(String orderId, String sku, ChannelSDKCallback callback) {
        PaymentStatusInfo statusInfo = new PaymentStatusInfo(sku, callback);
        // Adding an orderId that already exists replaces its entry, which resets the status to
        // UNINITIALIZED and renews paymentTime.
        paymentStatusMap.put(orderId, statusInfo);
        HeLog.d(TAG + "添加支付状态追踪 orderId: " + orderId + ", sku: " + sku);
    }

    /**
     * 更新支付状态
     *
     * @param orderId 订单ID
     * @param status  状态码
     * @param message 状态消息
     */
    public static void updatePayingOrderStatus(String orderId, int status, String message) {
        // For an orderId with no entry, for example after clearPaymentStatus, this does nothing.
        PaymentStatusInfo statusInfo = paymentStatusMap.get(orderId);
        if (statusInfo != null) {
            statusInfo.status = status;
            statusInfo.message = message;
        }
    }

    /**
     * 更新支付状态（带Purchase对象）
     *
     * @param orderId 订单ID
     * @param status  状态码
     * @param message 状态消息
     * @param purchase Google Play Purchase对象
     */
    public static void updatePayingOrderStatus(String orderId, int status, String message, com.android.billingclient.api.Purchase purchase) {
        PaymentStatusInfo statusInfo = paymentStatusMap.get(orderId);
        if (statusInfo != null) {
            statusInfo.status = status;
            statusInfo.message = message;
            // Only this overload stores a Purchase. The other overload leaves any earlier stored
            // Purchase as it was.
            statusInfo.purchase = purchase;
        }
    }

    /**
     * 批量更新支付状态
     *
     * @param status  状态码
     * @param message 状态消息
     */
    public static void updateAllPayingOrdersStatus(int status, String message) {
        // Iteration over the ConcurrentHashMap does not block adds. An entry added during the loop
        // may or may not be updated.
        for (PaymentStatusInfo statusInfo : paymentStatusMap.values()) {
            // 只更新真正在支付中的订单
            if (statusInfo.status == PaymentStatus.UNINITIALIZED) {
                statusInfo.status = status;
                statusInfo.message = message;
            }
        }
        HeLog.d(TAG + "已更新所有支付中订单状态为: " + status);
    }

    /**
     * 批量更新支付状态（包含错误信息）
     *
     * @param status       状态码
     * @param message      状态消息
     * @param errorCode    错误码
     * @param debugMessage 调试信息
     */
    public static void updateAllPayingOrdersStatus(int status, String message, String errorCode, String debugMessage) {
        for (PaymentStatusInfo statusInfo : paymentStatusMap.values()) {
            // 只更新真正在支付中的订单
            if (statusInfo.status == PaymentStatus.UNINITIALIZED) {
                statusInfo.status = status;
                statusInfo.message = message;
                statusInfo.errorCode = errorCode;
                statusInfo.debugMessage = debugMessage;
            }
        }
        HeLog.d(TAG + "已更新所有支付中订单状态为: " + status + " 包含错误信息");
    }

    /**
     * 获取支付状态信息
     *
     * @param orderId 订单ID
     * @return 支付状态信息
     */
    public static PaymentStatusInfo getPaymentStatusInfo(String orderId) {
        return paymentStatusMap.get(orderId);
    }

    /**
     * 判断订单是否为当前支付中的订单
     *
     * @param orderId 订单ID
     * @return 是否为支付中订单
     */
    public static boolean isCurrentPayingOrder(String orderId) {
        // True for any tracked entry whatever its status, including finished ones, until it is
        // removed or the map is cleared.
        return paymentStatusMap.containsKey(orderId);
    }

    /**
     * 获取所有支付状态信息
     *
     * @return 支付状态Map
     */
    public static Map<String, PaymentStatusInfo> getAllPaymentStatus() {
        // Returns the live map rather than a copy, so changes made through it affect tracking
        // directly.
        return paymentStatusMap;
    }

    /**
     * 清理所有支付状态记录
     */
    public static void clearPaymentStatus() {
        // Removes every tracked order, including ones still in progress.
        paymentStatusMap.clear();
        HeLog.d(TAG + "已清理所有支付状态记录");
    }

    /**
     * 获取支付状态数量
     *
     * @return 支付状态数量
     */
    public static int getPaymentStatusCount() {
        return paymentStatusMap.size();
    }

    /**
     * 移除指定订单的支付状态
     *
     * @param orderId 订单ID
     */
    public static void removePaymentStatus(String orderId) {
        paymentStatusMap.remove(orderId);
        HeLog.d(TAG + "已移除订单状态记录: " + orderId);
    }

    /**
     * 支付状态信息内部类
     * <p>
     * 封装支付状态的详细信息
     */
    public static class PaymentStatusInfo {
        public int status;               // 支付状态
        public String message;           // 状态消息
        public String sku;               // 商品ID
        public long paymentTime;         // 支付时间戳
        public ChannelSDKCallback callback;  // 回调对象
        public String errorCode;         // 错误码
        public String debugMessage;      // 调试信息
        public com.android.billingclient.api.Purchase purchase; // Google Play Purchase对象

        public PaymentStatusInfo(String sku, ChannelSDKCallback callback) {
            this.status = PaymentStatus.UNINITIALIZED;
            this.message = "";
            this.sku = sku;
            // paymentTime is when tracking began, not when payment finished.
            this.paymentTime = System.currentTimeMillis();
            this.callback = callback;
            this.errorCode = "";
            this.debugMessage = "";
        }
    }
}
