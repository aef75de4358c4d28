/*
 * Keeps, for each payment channel, a map from product key to PaymentInfo, filled by parsing a JSON
 * payment config that comes from a cache file, a bundled asset or a server download.
 * initPaymentDynamicConfig reads the cache file, seeding it from the asset when it is missing, and
 * parses it without rewriting the cache. downloadConfig sends the local version to the server and,
 * on a usable reply, parses it and writes it to the cache. After either path the pay helper is
 * asked for the channel's product info. Lookups read the shared static channelConfigMap and find
 * nothing for a channel until a parse has stored it.
 */
package com.misarel.hei.android.config;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.misarel.hei.adapter.ChannelAdapterBase;
import com.misarel.hei.adapter.ChannelAdapterFactory;
import com.misarel.hei.adapter.callback.ChannelSDKCallback;
import com.misarel.hei.adapter.entity.PaymentInfo;
import com.misarel.hei.android.HeSDKBuilder;
import com.misarel.hei.android.HeSDKConfigInfo;
import com.misarel.hei.android.constants.DcStep;
import com.misarel.hei.android.helper.HeSDKAnalyticHelper;
import com.misarel.hei.android.helper.HeSDKPayHelper;
import com.misarel.hei.android.okhttp.util.Parameter;
import com.misarel.hei.android.utils.CommonUtils;
import com.misarel.hei.android.utils.FileUtils;
import com.misarel.hei.android.utils.HeLog;
import com.misarel.hei.android.utils.HeSharedPreferences;
import com.misarel.hei.android.utils.NetworkUtils;
import com.misarel.hei.android.utils.SysUtils;
import com.misarel.hei.net.callback.HeSDKNetCallback;
import com.misarel.hei.net.dyconfig.HeSDKConfigHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class PaymentConfigManager {

    /**
     * Shared-preferences key for the config version; parse stores it and getLocalConfigVersion
     * sends it with each download request.
     */
    private static final String VERSONTAG = "he_payconfig_version";
    private static final String TAG = "[PayConfigManager] ";

    /**
     * Each successful parse replaces the whole inner map for its channel, so products from an
     * older config do not linger.
     */
    private static Map<String/*渠道名*/, Map<String/*商品id*/, PaymentInfo>> channelConfigMap = new HashMap<>();

    private PaymentConfigManager() {
    }

    /**
     * The holder class Inner creates the single instance on the first call.
     */
    public static PaymentConfigManager getInstance() {
        return Inner.instance;
    }


    /**
     * @param context
     * @return 本地版本号
     */
    protected String getLocalConfigVersion(Context context) {
        String version = HeSharedPreferences.getString(context, VERSONTAG);
        // Falls back to "0" when either the stored version is empty or the cache file is gone, so
        // a version is never reported without its file.
        if (TextUtils.isEmpty(version) || !FileUtils.cacheIsExists(getFilePath(context))) {
            version = "0";
        }
        return version;
    }


    protected String getFilePath(Context context) {
        // The cache file is the fixed name from getConfigName, placed under the SDK's local config
        // directory.
        return HeSDKConfigInfo.getInstance().getLocalConfigPath(context) + getConfigName();
    }

    /**
     * 解析配置文件
     *
     * @param context
     * @param result
     * @param channelAppId 渠道appId
     * @param channelName  渠道名
     * @param writeCache   是否需要写缓存，写缓存只在从网络拿到数据的时候才写
     * @param callback
     */
    protected void parse(Context context, String result, String channelAppId, String channelName,
                         boolean writeCache, ChannelSDKCallback callback) {
        // The callback gets code 1 when "code" is 0 and either "ret" has no "version" or the
        // channel was parsed. It gets 0 when "code" is non-zero, when the channel is absent from
        // "products", or when an exception is thrown.
        try {
            JSONObject payJson = new JSONObject(result);
            int code = payJson.optInt("code");
            if (code == 0) {
                JSONObject retObject = payJson.optJSONObject("ret");
                if (retObject != null && retObject.has("version")) {
                    // The version is saved before the channel is checked, so it is stored even
                    // when this channel turns out to be missing.
                    HeSharedPreferences.put(context, VERSONTAG, retObject.optString("version"));
                    JSONObject payConfigData = retObject.optJSONObject("products");
                    HeLog.d(TAG + " Parse Config channelName:" + channelName);
                    // Example: products holds only {"a":{...}} and channelName is "b": no map is
                    // stored and the callback reports 0.
                    if (payConfigData == null || !payConfigData.has(channelName)) {
                        HeLog.d(TAG + " Parse Config 不包含此计费渠道:" + channelName);
                        callback.onResult(0, 0, "");
                        return;
                    }
                    JSONObject jsonObject = payConfigData.getJSONObject(channelName);
                    Map<String, PaymentInfo> maps = new HashMap<>();
                    // Each key under the channel becomes a product key. optString fills "" for a
                    // missing field, but a value that is not a JSON object makes getJSONObject
                    // throw, and the catch below handles it.
                    Iterator iterator = jsonObject.keys();
                    String key;
                    while (iterator.hasNext()) {
                        key = (String) iterator.next();
                        JSONObject childJsonObject = jsonObject.getJSONObject(key);
                        PaymentInfo info = new PaymentInfo();
                        info.setGoodsId(childJsonObject.optString("goodsId"));
                        info.setSku(childJsonObject.optString("sku"));
                        info.setSkuType(childJsonObject.optString("skuType"));
                        maps.put(key, info);
                    }
                    HeLog.d(TAG + " Parse Config channelConfigMap  sdkCode:  " + channelName + "  size : " + maps.size());
                    channelConfigMap.put(channelName, maps);
                    // Only the network path passes true; initPaymentDynamicConfig passes false
                    // because its content was read from, or just written to, the same file.
                    if (writeCache) {
                        FileUtils.writeFilesToCache(result, getFilePath(context));
                    }
                    callback.onResult(1, 0, "");
                } else {
                    // A reply without "ret" or "version" counts as success but leaves
                    // channelConfigMap and the stored version unchanged.
                    callback.onResult(1, 0, "");
                }
            } else {
                callback.onResult(0, 0, "");
            }
        } catch (Exception e) {
            HeLog.e(TAG, " Parse Config 支付配置文件解析出现异常", e);
            // Resetting to "0" makes the next download request send version "0", the same value
            // sent when no cache exists.
            HeSharedPreferences.put(context, VERSONTAG, "0");
            callback.onResult(0, 0, "");
        }
    }

    protected String getConfigName() {
        return "payment_dynamic_config";
    }

    /**
     * 计费和本地最新计费文件同步
     *
     * @param context
     */
    protected void downloadConfigAndUpdate(final Context context, final String channelAppId
            , final String channelName, final ChannelSDKCallback callback) {
        String appId = HeSDKBuilder.getInstance().getAppId();
        String dcPlatform = HeSDKBuilder.getInstance().getDcPlatform();
        Parameter params = new Parameter();
        params.add("appId", appId);
        params.add("version", getLocalConfigVersion(context));
        params.add("platform", dcPlatform);
        params.add("packageName", SysUtils.getPackageName(context));
        // The request carries the app id, the local version from getLocalConfigVersion, the dc
        // platform and the package name.
        HeSDKConfigHelper.getInstance().getPaymentConfig(context, params, new HeSDKNetCallback() {
            @Override
            public void onResult(ResultCode resultCode, String result) {
                // Rejects an empty body and the literal bodies "null" and "{}" before parsing.
                if (resultCode == ResultCode.SUCCESS && !TextUtils.isEmpty(result) && !"null".equals(result)
                        && !"{}".equals(result)) {
                    HeLog.d(TAG + " downloadConfigAndUpdate 计费文件信息缓存成功 ");
                    parse(context, result, channelAppId, channelName, true, callback);
                } else {
                    HeLog.e(TAG + " downloadConfigAndUpdate 服务器无新版本计费文件或者计费文件下载失败，本地无计费文件信息，此时服务器响应结果为：" + result);
                    // Reports the failure to analytics under the PAYMENT_CONFIG step name, with
                    // the raw response as detail.
                    HeSDKAnalyticHelper.getInstance().dcServer(DcStep.PAYMENT_CONFIG.getStep(), result, 0L);
                    if (callback != null) {
                        callback.onResult(0, 0, "");
                    }
                }
            }
        });
    }


    /**
     * Returns null when the channel has not been parsed or when it has no such product key.
     */
    public PaymentInfo getPaymentInfo(String channelName, String productKey) {
        PaymentInfo info = null;
        Map<String, PaymentInfo> productInfo = getAllProducInfos(channelName);
        if (productInfo != null) {
            info = productInfo.get(productKey);
        }
        return info;
    }


    /**
     * Returns the stored map itself, so a caller's changes alter the shared state; null if the
     * channel was never parsed.
     */
    public Map<String, PaymentInfo> getAllProducInfos(String channelName) {
        return channelConfigMap.get(channelName);
    }

    /**
     * Builds a new list each call and returns it empty rather than null. Order follows HashMap
     * iteration and is not defined.
     */
    public List<PaymentInfo> getAllProducInfoList(String channelName) {
        List<PaymentInfo> paymentInfos = new ArrayList<>();
        if (channelConfigMap == null || channelConfigMap.size() == 0) {
            return paymentInfos;
        }
        Map<String/*商品id*/, PaymentInfo> map = channelConfigMap.get(channelName);
        if (map == null || map.size() == 0) {
            return paymentInfos;
        }
        for (PaymentInfo info : map.values()) {
            paymentInfos.add(info);
        }
        return paymentInfos;
    }


    /**
     * Only keys already in the channel map are replaced, and keys that exist only in
     * productInfoMap are not added. The channel must have been parsed first. Putting an existing
     * key is not a structural change, so writing while iterating entrySet is allowed.
     */
    public void updateProductData(String channelName, Map<String, PaymentInfo> productInfoMap) {
        //后台最新的计费配置数据
        Map<String, PaymentInfo> serverProductMap = productInfoMap;
        //当前最新的计费数据
        Map<String, PaymentInfo> channelProductMap = channelConfigMap.get(channelName);
        for (Map.Entry<String, PaymentInfo> next : channelProductMap.entrySet()) {
            String key = next.getKey();
            if (serverProductMap.containsKey(key)) {
                //替换
                channelProductMap.put(key, serverProductMap.get(key));
            }

        }
    }


    /**
     * The JVM initialises this class on first access, which gives lazy and thread-safe creation
     * without locking.
     */
    private static class Inner {
        private static final PaymentConfigManager instance = new PaymentConfigManager();
    }


    /**
     * 初始化计费动态配置数据
     */
    public void initPaymentDynamicConfig(final Activity activity) {
        final String channelName = HeSDKBuilder.getInstance().getChannelName();
        final ChannelAdapterBase channelAdapterBase = ChannelAdapterFactory.getInstance()
                .getChannelAdapter(channelName);
        // Channels with no adapter, or whose adapter returns false from getPaymentConfig, skip the
        // payment config entirely.
        if (channelAdapterBase == null || !channelAdapterBase.getPaymentConfig()) {
            return;
        }
        HeLog.d(TAG + " 当前" + channelName + " 渠道需要请求计费文件配置");
        String channelAppId = channelAdapterBase.getPayAdapter().getChannelAppId();
        String fileContent;
        // On first run the asset is named from the dc platform; for platform "x" that is
        // "x_payment_config.json". It is copied into the cache so later runs read the cache.
        if (!FileUtils.cacheIsExists(getFilePath(activity))) {
            fileContent = CommonUtils.readAssetsTxt(activity, HeSDKBuilder.getInstance().getDcPlatform() + "_payment_config.json");
            FileUtils.writeFilesToCache(fileContent, getFilePath(activity));
        } else {
            fileContent = FileUtils.readFilesFromCache(getFilePath(activity));
        }
        // Empty content stops here, so no product-info request is made.
        if (TextUtils.isEmpty(fileContent)) {
            return;
        }
        parse(activity, fileContent, channelAppId, channelName, false, new ChannelSDKCallback() {
            @Override
            public void onResult(int code, int extra, String msg) {
                HeLog.d(TAG + "initPaymentDynamicConfig parse cache success");
                if (channelAdapterBase != null && channelAdapterBase.getPaymentConfig()) {
                    HeSDKPayHelper.getInstance().requestAllProductInfo(activity, channelName);
                    // One channel name also triggers a query for missing orders once the cache has
                    // been parsed.
                    if ("samsung_global".equals(channelName)) {
                        HeSDKPayHelper.getInstance().queryMissOrder(activity);
                    }
                }

            }
        });
    }


    /**
     * 服务器计费文件主动下载
     */
    public void downloadConfig() {
        final Activity activity = HeSDKBuilder.getInstance().getActivity();
        // Without a connection nothing is requested and no callback runs.
        if (!NetworkUtils.isConnect(activity)) {
            return;
        }

        final String channelName = HeSDKBuilder.getInstance().getChannelName();
        final ChannelAdapterBase channelAdapterBase = ChannelAdapterFactory.getInstance()
                .getChannelAdapter(channelName);
        if (channelAdapterBase == null || !channelAdapterBase.getPaymentConfig()) {
            return;
        }
        HeLog.d(TAG + " 当前" + channelName + " 渠道需要请求计费文件配置");
        String channelAppId = channelAdapterBase.getPayAdapter().getChannelAppId();
        // The application context goes to the network and cache calls, while the activity is kept
        // for the pay helper calls.
        downloadConfigAndUpdate(activity.getApplication(), channelAppId, channelName, new ChannelSDKCallback() {
            @Override
            public void onResult(int code, int extra, String msg) {
                // Product info is requested only after a successful parse (code 1), but the
                // missing-order query below runs whatever the code.
                if (code == 1) {
                    if (channelAdapterBase != null && channelAdapterBase.getPaymentConfig()) {
                        HeSDKPayHelper.getInstance().requestAllProductInfo(activity, channelName);
                    }
                }
                if ("samsung_global".equals(channelName)) {
                    HeSDKPayHelper.getInstance().queryMissOrder(activity);
                }
            }
        });
    }


}
