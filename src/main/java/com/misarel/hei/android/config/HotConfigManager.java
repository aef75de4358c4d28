/*
 * Fetches the general dynamic configuration from the server and hands the ret object of a
 * successful reply to HeSDKConfigInfo.saveConfig. Only the CN server node makes the request; the
 * call returns at once and the result arrives in the network callback.
 */
package com.misarel.hei.android.config;

import android.content.Context;
import android.text.TextUtils;

import com.misarel.hei.android.HeSDKBuilder;
import com.misarel.hei.android.HeSDKConfigInfo;
import com.misarel.hei.android.constants.DcStep;
import com.misarel.hei.android.helper.HeSDKAnalyticHelper;
import com.misarel.hei.android.okhttp.util.Parameter;
import com.misarel.hei.android.utils.HeLog;
import com.misarel.hei.android.utils.SysUtils;
import com.misarel.hei.net.callback.HeSDKNetCallback;
import com.misarel.hei.net.dyconfig.HeSDKConfigHelper;

import org.json.JSONObject;

/**
 * 从服务器请求的各项动态化配置
 */
public class HotConfigManager {

    private static final String TAG = "[HotConfigManager] ";

    private HotConfigManager() {}

    public static HotConfigManager getInstance() {
        return Inner.instance;
    }

    /**
     * 查询动态化配置
     */
    public void downloadConfig(final Context context) {
        final String appId = HeSDKBuilder.getInstance().getAppId();
        final String platform = HeSDKBuilder.getInstance().getDcPlatform(); //默认获取打点平台方
        // Any other node, a null one included, returns here before any request is built.
        if (!"CN".equals(HeSDKBuilder.getInstance().getServerNode())) {
            HeLog.d(TAG + "非国服暂时不请求该接口");
            return;
        }
        Parameter parameters = new Parameter();
        parameters.add("appId", appId);
        // The app version code is sent as a string, e.g. 102 becomes "102".
        parameters.add("gameVersion", SysUtils.getVersionCode(context) + "");
        parameters.add("platform", platform);

        HeSDKConfigHelper.getInstance().getDyConfig(context, parameters, new HeSDKNetCallback() {
            @Override
            public void onResult(ResultCode code, String body) {
                // A transport failure or empty body is reported through dcServer with the
                // FRONT_CONFIG step; a reply with a nonzero code or no ret is dropped, and bad
                // JSON is only logged, so nothing is saved in those cases.
                if (code == ResultCode.SUCCESS && !TextUtils.isEmpty(body)) {
                    try {
                        JSONObject jsonOject = new JSONObject(body);
                        int errCode = jsonOject.optInt("code");
                        if (errCode == 0) {
                            JSONObject retObject = jsonOject.optJSONObject("ret");
                            if (retObject != null) {
                                HeSDKConfigInfo.getInstance().saveConfig(retObject);
                            }
                        }
                    } catch (Exception e) {
                        HeLog.e(TAG, "dyconfig Exception", e);
                    }
                }else{
                    HeSDKAnalyticHelper.getInstance().dcServer(DcStep.FRONT_CONFIG.getStep(), body,0);
                }
            }
        });
    }

    /**
     * Holder class: the instance is created when getInstance first touches Inner.
     */
    private static class Inner {
        private static final HotConfigManager instance = new HotConfigManager();
    }
}
