/*
 * Adapts the Google Play billing flow to PayAdapterBase by forwarding each operation to static
 * helpers. GooglePlayBillingManager handles the connection, GooglePlayPaymentProcessor handles
 * purchases, GooglePlayProductManager handles product details and GooglePlayPurchaseManager
 * handles missed-order queries. init builds the client with the processor's purchases listener,
 * and destroy releases it. pay keeps the PaymentInfo in a static field so getVerifyOrderExtra can
 * pair it with the processor's purchase list. Two static entry points reach a pay helper by
 * reflection to start missed-order and product-info requests.
 */
package com.misarel.hei.pay;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.misarel.hei.account.AccountAdapterGooglePlay;
import com.misarel.hei.adapter.ChannelAdapterBase;
import com.misarel.hei.adapter.ChannelAdapterFactory;
import com.misarel.hei.adapter.callback.ChannelSDKCallback;
import com.misarel.hei.adapter.callback.ChannelSDKRequestProductCallback;
import com.misarel.hei.adapter.entity.PaymentInfo;
import com.misarel.hei.adapter.entity.UserInfo;
import com.misarel.hei.adapter.function.PayAdapterBase;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;

/**
 * Google Play支付适配器
 * <p>
 * 负责处理Google Play平台的支付流程
 */
public class PayAdapterGooglePlay extends PayAdapterBase {

    /**
     * Static, so each construction overwrites it. It stays unset if the channel's account adapter
     * is of another type.
     */
    private static AccountAdapterGooglePlay accountAdapter;
    // 回调接口
    private final PurchasesUpdatedListener purchasesUpdatedListener = GooglePlayPaymentProcessor.getPurchasesUpdatedListener();
    private static final String TAG = "[PayGooglePlay] ";

    /**
     * Shared by all instances and overwritten by every pay call, so verification extras always
     * follow the most recent payment.
     */
    private static PaymentInfo payInfo;
    /**
     * 构造方法
     */
    public PayAdapterGooglePlay() {
        // The returned adapter is used without a null check, so a channel adapter registered under
        // "googleplay" must exist before this adapter is built.
        ChannelAdapterBase adapter = ChannelAdapterFactory.getInstance().getChannelAdapter("GooglePlay".toLowerCase());
        if (adapter.getAccountAdapter() instanceof AccountAdapterGooglePlay) {
            accountAdapter = (AccountAdapterGooglePlay) adapter.getAccountAdapter();
        }
    }

    /**
     * 获取BillingClient实例
     *
     * @return BillingClient实例
     */
    public static BillingClient getBillingClient() {
        return GooglePlayBillingManager.getBillingClient();
    }

    /**
     * 获取购买信息列表
     *
     * @return 购买信息列表
     */
    public static List<Purchase> getPurchaseInfo() {
        return GooglePlayPaymentProcessor.getPurchaseInfo();
    }

    public static void startConnection(Activity activity) {
        GooglePlayBillingManager.startConnection(activity);
    }

    /**
     * 查询购买
     *
     * @param activity Activity实例
     */
    public static void queryPurchases( Activity activity) {
        BillingClient billingClient = getBillingClient();
        // The missed-order lookup starts only if the client reports CONNECTED at this moment.
        // Otherwise the call does nothing and reports nothing.
        if (billingClient != null && billingClient.getConnectionState() == BillingClient.ConnectionState.CONNECTED) {
            try {
                // Unlike the promo-code path, this call makes a new helper instance with
                // newInstance instead of calling getInstance. Any failure is only printed.
                Class<?> sdkHelperClass = Class.forName("com.misarel.hei.android.helper.HeSDKPayHelper");
                Method method = sdkHelperClass.getDeclaredMethod("queryChannelMissOrder",Activity.class,String.class);
                method.invoke(sdkHelperClass.newInstance(),activity,"GooglePlay".toLowerCase());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 请求全部商品信息
     *
     * @param activity Activity实例
     */
    public static void requestAllProductInfo(Activity activity) {
        // There is no connection check here. Any reflection failure is printed and swallowed, so
        // the caller gets no error.
        try {
            Class<?> clazz = Class.forName("com.misarel.hei.android.helper.HeSDKPayHelper");
            Method method = clazz.getDeclaredMethod("requestAllProductInfo", Activity.class,String.class);
            method.invoke(clazz.newInstance(), activity,"GooglePlay".toLowerCase());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 处理支付流程
     *
     * @param activity     Activity实例
     * @param payInfo      支付信息
     * @param userInfo     用户信息
     * @param callback     支付回调
     */
    @Override
    public void pay(final Activity activity, PaymentInfo payInfo, UserInfo userInfo, ChannelSDKCallback callback) {
        // Stored before processing so getVerifyOrderExtra can pair this PaymentInfo with the
        // purchases the processor collects.
        PayAdapterGooglePlay.payInfo = payInfo;
        GooglePlayPaymentProcessor.processPay(activity, payInfo, userInfo, callback);
    }

    /**
     * 请求应用内商品信息
     *
     * @param activity 请求商品详情消费的Activity实例
     * @param paymentInfos 需要查询的商品信息,
     *                     PaymentInfo中的channelId(渠道)及sku(商品id),withholdingContract(是否查询签约信息,默认fasle)
     * @param callback 商品信息查询完成后回调的接口
     */
    @Override
    public void requestInAppProductInfo(final Activity activity, List<PaymentInfo> paymentInfos, final ChannelSDKRequestProductCallback callback) {
        GooglePlayProductManager.requestInAppProductInfo(activity, paymentInfos, callback);
    }

    /**
     * 请求订阅商品信息
     *
     * @param activity 请求商品详情消费的Activity实例
     * @param paymentInfos 需要查询的商品信息,
     *                     PaymentInfo中的channelId(渠道)及sku(商品id),withholdingContract(是否查询签约信息,默认fasle)
     * @param callback 商品信息查询完成后回调的接口
     */
    @Override
    public void requestSubProductInfo(final Activity activity, List<PaymentInfo> paymentInfos, final ChannelSDKRequestProductCallback callback) {
        GooglePlayProductManager.requestSubProductInfo(activity, paymentInfos, callback);
    }

    /**
     * 初始化Google Play库，当App启动时需要执行
     *
     * @param activity Activity实例
     */
    public void init(Activity activity) {
        // The listener was taken from GooglePlayPaymentProcessor when this instance was built, so
        // purchase updates from the client go to the processor.
        GooglePlayBillingManager.init(activity, purchasesUpdatedListener);
    }

    /**
     * 获取校验订单所需要的渠道额外参数
     *
     * @return 渠道额外参数
     */
    @Override
    public HashMap<String, String> getVerifyOrderExtra() {
        // Both inputs are static shared state, and a missed-order query in
        // GooglePlayPurchaseManager may also have replaced the purchase list.
        return GooglePlayDataConverter.buildVerifyOrderExtra(
                GooglePlayPaymentProcessor.getPurchaseInfo(), payInfo);
    }

    /**
     * 查询渠道漏单
     *
     * @param activity    Activity实例
     * @param productList 需要查询的的商品信息列表
     * @param callback    查询完成后的回调接口
     */
    @Override
    public void queryPurchases( Activity activity, List<PaymentInfo> productList,ChannelSDKRequestProductCallback callback) {
        // This overload runs the sku-matched query and reports through callback. The one-argument
        // static overload only goes through the pay helper.
        GooglePlayPurchaseManager.queryPurchases(activity, productList, callback);
    }

    /**
     * 重新连接并查询渠道漏单
     *
     * @param activity Activity实例
     */
    public void resume(Activity activity) {
        GooglePlayBillingManager.startConnection(activity);
        // Resolves to the static one-argument overload, which proceeds only if the client already
        // reports CONNECTED after startConnection has been issued.
        queryPurchases(activity);
    }

    /**
     * 当App销毁时需要执行
     *
     * @param activity Activity实例
     */
    public void destroy(Activity activity) {
        GooglePlayBillingManager.destroy();
    }

    /**
     * 是否支持渠道漏单查询
     *
     * @return 支持返回 true
     */
    @Override
    public boolean hasQueryMissOrder() {
        return true;
    }

    /**
     * 渠道是否需要校验订单状态
     *
     * @return 需要校验返回true，不需要校验返回false
     */
    @Override
    public boolean needVerifyOrderStatus() {
        return true;
    }
}
