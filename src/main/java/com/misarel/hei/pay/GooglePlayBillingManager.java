/*
 * Owns a single static Google Play BillingClient together with a connectType flag: 0 means idle or
 * failed, 1 connecting, 2 set up successfully. init must run first; otherwise startConnection only
 * logs and returns. startConnection moves to a pooled thread and skips when either the library
 * state or the flag shows a connection done or in progress. On successful setup it asks
 * PayAdapterGooglePlay for product info and past purchases. A service disconnect resets the flag
 * and reconnects, and destroy ends the connection and clears the client.
 */
package com.misarel.hei.pay;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.misarel.hei.android.utils.HeLog;
import com.misarel.hei.android.utils.ThreadPoolUtils;

/**
 * Google Play Billing 连接管理类
 */
public class GooglePlayBillingManager {
    private static final String TAG = "[PayGooglePlay] [BillingManager] ";
    /**
     * Replaced by every init call and set to null by destroy; all static methods read it directly.
     */
    private static BillingClient billingClient;

    /**
     * Connection progress flag, written from the setup callbacks as well as from startConnection
     * and destroy.
     */
    public static int connectType = 0;

    /**
     * Pending purchases are enabled, and purchase updates are delivered to the given listener, not
     * through this class.
     */
    public static void init(Activity activity, PurchasesUpdatedListener purchasesUpdatedListener) {
        billingClient = BillingClient.newBuilder(activity)
                .enablePendingPurchases()
                .setListener(purchasesUpdatedListener)
                .build();
    }

    /**
     * 启动连接 BillingClient
     *
     * @param activity Activity 上下文
     */
    public static void startConnection(Activity activity) {
        if (billingClient == null) {
            HeLog.d(TAG + "BillingClient 初始化失败");
            return;
        }

        ThreadPoolUtils.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (billingClient.getConnectionState() == BillingClient.ConnectionState.CONNECTED) {
                    HeLog.d(TAG + "BillingClient 已成功连接");
                    return;
                }
                if (billingClient.getConnectionState() == BillingClient.ConnectionState.CONNECTING) {
                    HeLog.d(TAG + "BillingClient 正在连接中");
                    return;
                }
                // A flag of 2 also returns early, so after a successful setup the client can only
                // be reconnected once onBillingServiceDisconnected or destroy has put the flag
                // back to 0.
                if (connectType == 1 || connectType == 2) {
                    HeLog.d(TAG + "BillingClient 正在连接中");
                    return;
                }

                // Set before calling startConnection so that a second queued run sees the attempt
                // as in progress.
                connectType = 1;
                try {
                    billingClient.startConnection(new BillingClientStateListener() {
                        @Override
                        public void onBillingSetupFinished(BillingResult billingResult) {
                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                connectType = 2;
                                HeLog.d(TAG + "BillingClient 已就绪，可以查询购买记录");
                                // Product details and the purchase history are loaded only after
                                // setup returns OK.
                                onConnectionEstablished(activity);
                            } else {
                                // A failed setup resets the flag but does not retry; another
                                // startConnection call is needed.
                                connectType = 0;
                                HeLog.e(TAG + "The BillingClient init failed DebugMessage:" + billingResult.getDebugMessage()
                                        + " ResponseCode:" + billingResult.getResponseCode());
                            }
                        }

                        @Override
                        public void onBillingServiceDisconnected() {
                            // The flag is reset before reconnecting; left at 2, the guard above
                            // would return and the reconnect would never start.
                            connectType = 0;
                            startConnection(activity);
                        }
                    });
                } catch (Exception e) {
                    // If startConnection throws, the flag returns to 0 so a later call can try
                    // again.
                    connectType = 0;
                    HeLog.e(TAG, "初始化GoogleBIlling失败", e);
                }
            }
        });

    }

    /**
     * 连接建立成功后的初始化操作
     */
    private static void onConnectionEstablished(Activity activity) {
        // 请求商店商品列表
        PayAdapterGooglePlay.requestAllProductInfo(activity);
        // 查询购买记录
        PayAdapterGooglePlay.queryPurchases(activity);
    }

    /**
     * 检查 BillingClient 是否已就绪，可用于发起购买操作
     *
     * @return boolean true 表示 BillingClient 已成功连接且就绪，false 表示未就绪
     */
    public static boolean isReady() {
        // Both the flag and the library's isReady must agree, so a client the library has dropped
        // reads as not ready even while the flag is still 2.
        return connectType == 2 && billingClient != null && billingClient.isReady();
    }

    /**
     * 获取 BillingClient 实例
     */
    public static BillingClient getBillingClient() {
        return billingClient;
    }

    /**
     * 检查 BillingClient 连接状态
     *
     * @return boolean true 表示已连接，false 表示未连接
     */
    public static boolean isConnected() {
        // Checks only the library state. It can report true before onBillingSetupFinished has set
        // the flag to 2, while isReady still reports false.
        return billingClient != null && billingClient.getConnectionState() == BillingClient.ConnectionState.CONNECTED;
    }

    /**
     * After destroy, startConnection returns early until init creates a new client. If
     * endConnection throws, the client reference and the flag keep their old values.
     */
    public static void destroy() {
        try {
            if (billingClient != null) {
                billingClient.endConnection();
                billingClient = null;
            }
            connectType = 0;
        } catch (Exception e) {
            HeLog.e(TAG + "destroy exception : " + e.getMessage());
        }
    }
}
