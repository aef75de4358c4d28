/*
 * Keeps the dynamic tracking-event configuration: a JSON reply whose ret.config array is parsed
 * into HeDcConfigInfo entries and a set of event groups, held in static collections that other
 * code reads through the getters. initDcDynamicConfig runs only for the googleplay channel or the
 * he_tt platform. It first parses the cached file, or the bundled asset copied into the cache on
 * first run, then asks the server for a newer config. The request carries the local version, and a
 * downloaded reply that parses is written back to the cache, so the stored version and the cache
 * file move together.
 */
package com.misarel.hei.android.config;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.misarel.hei.android.HeSDKBuilder;
import com.misarel.hei.android.constants.DcStep;
import com.misarel.hei.android.constants.HeDcConfigInfo;
import com.misarel.hei.android.helper.HeSDKAnalyticHelper;
import com.misarel.hei.android.okhttp.util.Parameter;
import com.misarel.hei.android.utils.CommonUtils;
import com.misarel.hei.android.utils.FileUtils;
import com.misarel.hei.android.utils.HeLog;
import com.misarel.hei.android.utils.HeSharedPreferences;
import com.misarel.hei.net.callback.HeSDKNetCallback;
import com.misarel.hei.net.dyconfig.HeSDKConfigHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 自定义数据的配置
 */
public class DcConfigManager {

    private static final String TAG = "[DcConfigManager] ";
    /**
     * Preference key for the configVersion of the last accepted config; parse sets it back to "0"
     * when parsing throws.
     */
    private static final String VERSONTAG = "he_dcconfig_version";

    /**
     * Static and shared by every caller. The getters return these live collections, not copies.
     * parse clears both on each accepted config, so only the latest config's event groups stay.
     */
    private static final ArrayList<HeDcConfigInfo> configList = new ArrayList<>();
    private static final HashSet<String> acTypeSet = new HashSet<>();

    private DcConfigManager() {
    }

    public static DcConfigManager getInstance() {
        return Inner.instance;
    }

    /**
     * Cache directory with a trailing separator, so callers append getConfigName directly.
     */
    protected String getCachePath(Context context) {
        return context.getCacheDir() + File.separator;
    }

    public static ArrayList<HeDcConfigInfo> getConfigList() {
        return configList;
    }

    public static HashSet<String> getAcTypeSet() {
        return acTypeSet;
    }

    /**
     * 获取本地动态化打点配置文件标识version
     */
    protected String getLocalConfigVersion(Context context) {
        // Reports "0" when no version is stored or when the cache file is gone, so the request
        // never names a version whose file is missing locally; for example a stored "5" with a
        // deleted cache file still sends "0".
        String version = HeSharedPreferences.getString(context, VERSONTAG);

        String cacheFile = getCachePath(context) + getConfigName();
        if (TextUtils.isEmpty(version) || !FileUtils.cacheIsExists(cacheFile))
            version = "0";
        return version;
    }

    /**
     * 配置解析
     *
     * @param context 上下文
     * @param configContent 配置文件内容
     */
    protected void parse(Context context, String configContent, boolean isDownload) {
        // Only code 0 with a ret object holding configVersion replaces the config. If ret or
        // configVersion is missing, it returns before the cache write. Any other reply leaves the
        // cache as it is.
        try {
            JSONObject jsonOject = new JSONObject(configContent);
            int code = jsonOject.optInt("code");
            if (code == 0) {
                JSONObject retObject = jsonOject.optJSONObject("ret");
                if (retObject == null || !retObject.has("configVersion")) {
                    return;
                }
                // Both collections are cleared only after the version check passes, so a reply
                // without configVersion keeps the previous entries.
                configList.clear();
                acTypeSet.clear();
                HeSharedPreferences.put(context, VERSONTAG, retObject.optString("configVersion"));
                JSONArray jsonArray = retObject.optJSONArray("config");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject obj = jsonArray.getJSONObject(i);
                    HeDcConfigInfo info = new HeDcConfigInfo();
                    if (obj.has("distinct"))
                        info.setDistinct(obj.optBoolean("distinct"));
                    if (obj.has("event_extra"))
                        info.setEventExtra(obj.optBoolean("event_extra"));
                    if (obj.has("event_name"))
                        info.setEventId(obj.optString("event_name"));
                    HashMap<String, String> networkMap = new HashMap<>();
                    // network is read with getJSONObject, so an entry without it throws into the
                    // catch below; every key is copied as a string.
                    JSONObject network = obj.getJSONObject("network");
                    Iterator<String> keyset = network.keys();
                    while (keyset.hasNext()) {
                        String key = keyset.next();
                        networkMap.put(key, network.optString(key));
                    }
                    info.setNetworkMap(networkMap);
                    JSONArray schema = obj.optJSONArray("schema");
                    HashMap<String, String> fieldMap = new HashMap<>();
                    // For schema [{event_type:"t", event_value:"g"}, {event_type:"uid",
                    // event_value:"user_id"}], "g" joins acTypeSet, which is shared by all
                    // entries, and fieldMap becomes {uid=user_id}; the first item's event_type is
                    // not used.
                    for (int k = 0; k < schema.length(); k++) {
                        JSONObject schemaJson = schema.getJSONObject(k);
                        String eventType = schemaJson.optString("event_type");
                        String eventValue = schemaJson.optString("event_value");
                        // 第一项为事件组，其余为字段映射
                        if (k == 0) {
                            acTypeSet.add(eventValue);
                        } else {
                            fieldMap.put(eventType, eventValue);
                        }
                    }
                    info.setFieldMap(fieldMap);
                    configList.add(info);
                }

                Iterator<String> acType = acTypeSet.iterator();
                while (acType.hasNext())
                    HeLog.d(TAG + "当前事件组为： " + acType.next());
                // Only a downloaded body is cached; content that came from the cache or assets is
                // not written again.
                if(isDownload)
                    FileUtils.writeFilesToCache(configContent, getCachePath(context) + getConfigName());
            }
        } catch (Exception e) {
            HeLog.e(TAG, "dc config Exception", e);
            // After any parse exception the next download sends configVersion "0" through
            // getLocalConfigVersion.
            HeSharedPreferences.put(context, VERSONTAG, "0");
        }
    }

    /**
     * 从服务器下载打点配置文件
     */
    protected void downloadConfigAndUpdate(final Context context) {
        final String appId = HeSDKBuilder.getInstance().getAppId();
        final String platform = HeSDKBuilder.getInstance().getDcPlatform();
        Parameter parameters = new Parameter();
        parameters.add("appId", appId);
        parameters.add("configVersion", getLocalConfigVersion(context));
        parameters.add("platform",platform);
        HeSDKConfigHelper.getInstance().getDcDyConfig(context, parameters, new HeSDKNetCallback() {
            @Override
            public void onResult(ResultCode code, String body) {
                // Only a non-empty successful body is parsed and cached; a failure or an empty
                // body is reported through dcServer with the DC_CONFIG step and the raw body,
                // which may itself be empty.
                if (code == ResultCode.SUCCESS && !TextUtils.isEmpty(body)) {
                    parse(context, body, true);
                }else{
                    HeSDKAnalyticHelper.getInstance().dcServer(DcStep.DC_CONFIG.getStep(), body,0);

                }
            }
        });
    }

    /**
     *  获取动态化打点配置文件
     *  先读取本地缓存或assets中的配置，再从服务器请求更新
     */
    public void initDcDynamicConfig(Activity activity) {
        String channelName = HeSDKBuilder.getInstance().getChannelName();
        String platform = HeSDKBuilder.getInstance().getDcPlatform();
        // Without a channel name nothing is loaded, so the static collections stay as they are.
        if (TextUtils.isEmpty(channelName))
            return;

        if ("googleplay".equals(channelName) || "he_tt".equals(platform)) {
            HeLog.d(TAG + " 当前需要请求三方动态化打点配置文件");
            String localDynamicConfig;
            String configPath = getCachePath(activity) + getConfigName();
            // On first run the asset named after the dc platform, e.g. he_tt_dc_config.json, is
            // copied into the cache before parsing, so getLocalConfigVersion can report its
            // version once parse stores it.
            if (!FileUtils.cacheIsExists(configPath)) {
                localDynamicConfig = CommonUtils.readAssetsTxt(activity, HeSDKBuilder.getInstance().getDcPlatform() + "_dc_config.json");
                FileUtils.writeFilesToCache(localDynamicConfig, getCachePath(activity) + getConfigName());
            } else {
                localDynamicConfig = FileUtils.readFilesFromCache(configPath);
            }

            if (!TextUtils.isEmpty(localDynamicConfig)) {
                parse(activity, localDynamicConfig, false);
            }
            // The application context is handed to the async request, so the callback holds that
            // context rather than the activity.
            downloadConfigAndUpdate(activity.getApplication());
        }
    }

    protected String getConfigName() {
        return "dc_dynamic_config";
    }

    /**
     * Holder class: the single instance is created when getInstance first touches Inner.
     */
    private static class Inner {
        private static final DcConfigManager instance = new DcConfigManager();
    }
}
