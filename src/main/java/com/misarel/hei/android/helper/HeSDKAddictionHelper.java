/*
 * Fetches a server-defined list of key-behaviour events and reports each one through a third-party
 * analytics channel. clientSupport picks the channel from the configured SDK libraries and checks,
 * through isInitSuccess, that the channel's basic adapter has finished initialising.
 * getCustomEvent then sends the device and app identifiers with encrypted keys. Its asynchronous
 * response drives a loop that calls logEvent for each returned event name and mirrors it as a dc
 * record through HeSDKAnalyticHelper. The helper keeps no state beyond its lazily created
 * singleton.
 */
package com.misarel.hei.android.helper;

import android.app.Activity;
import android.text.TextUtils;

import com.misarel.gsp.android.GspMetaInfo;
import com.misarel.hei.adapter.ChannelAdapterBase;
import com.misarel.hei.adapter.ChannelAdapterFactory;
import com.misarel.hei.adapter.function.AnalyticAdapterBase;
import com.misarel.hei.adapter.function.BasicAdapterBase;
import com.misarel.hei.android.HeSDKBaseInfo;
import com.misarel.hei.android.HeSDKBuilder;
import com.misarel.hei.android.okhttp.util.Parameter;
import com.misarel.hei.android.utils.CommonUtils;
import com.misarel.hei.android.utils.HeLog;
import com.misarel.hei.android.utils.TinkUtil;
import com.misarel.hei.net.callback.HeSDKNetCallback;
import com.misarel.hei.net.support.HeSDKSupportHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *  防沉迷、关键行为上报辅助类
 */
public class HeSDKAddictionHelper {

    private static final String TAG = "[HeSDKAddictionHelper] ";
    private static HeSDKAddictionHelper instance;

    public static HeSDKAddictionHelper getInstance() {

        if (instance == null) {
            instance = new HeSDKAddictionHelper();
        }

        return instance;
    }

    /**
     * <pre>
     * 功能描述
     *  刷新服务端关键行为事件
     * </pre>
     */
    public void clientSupport() {
        HeLog.d(TAG + "刷新服务端关键行为事件");
        boolean isUseCustomEvent = HeSDKBuilder.getInstance().isCustomEventSwitch();
        String[] sdkLibs = HeSDKBuilder.getInstance().getSdkLibs();

        // Nothing is requested while the custom event switch is off or no SDK library is
        // configured.
        if (!isUseCustomEvent || sdkLibs.length == 0) return;


        String targetChannel = "";

        if (CommonUtils.useLoop(sdkLibs, "applog")) {
            targetChannel = "applog";
        }
        // This is checked after applog, so firebase wins when both libraries are listed; e.g. libs
        // {applog, firebase} give targetChannel firebase.
        if (CommonUtils.useLoop(sdkLibs, "firebase")) {
            targetChannel = "firebase";
        }


        // The request is skipped unless the chosen channel's adapter reports a finished init, so
        // events are never fetched for a channel that could not send them.
        if (isInitSuccess(targetChannel)) {
            getCustomEvent(HeSDKBuilder.getInstance().getActivity(), targetChannel);
        }

    }

    /**
     * <pre>
     * 功能描述
     *  通过应用行为统计SDK上报事件
     *
     * 使用场景
     *  用于防沉迷、关键行为事件上报
     *
     * @param channelName  上报渠道名
     * @param eventName 事件名称
     * </pre>
     */

    public void logEvent(Activity activity, String channelName, String eventName) {
        // Reports the bare event name with a null parameter map; a channel with no adapter is
        // ignored without any log line.
        ChannelAdapterBase channelAdapter = ChannelAdapterFactory.getInstance().getChannelAdapter(channelName);
        if (channelAdapter != null) {
            AnalyticAdapterBase analyticAdapter = channelAdapter.getAnalyticAdapter();
            if (analyticAdapter != null) {
                analyticAdapter.onEvent(activity, eventName, null);
            } else {
                HeLog.d(TAG + "analyticAdapter null ...");
            }

        }

    }


    /**
     * Returns false when either the channel adapter or its basic adapter is missing, so an unknown
     * channel name counts as not initialised.
     */
    public boolean isInitSuccess(String channelName) {

        ChannelAdapterBase channelAdapter = ChannelAdapterFactory.getInstance().getChannelAdapter(channelName);
        if (channelAdapter != null) {
            BasicAdapterBase basicAdapter = channelAdapter.getBasicAdapter();
            if (basicAdapter != null) {
                return basicAdapter.isInitSuccess();
            }

        }
        return false;

    }


    private void getCustomEvent(final Activity mActivity, final String media) {
        Parameter parameter = new Parameter();
        parameter.put("udid", GspMetaInfo.getInstance().getAndroidId());
        parameter.put("biAppId", HeSDKBaseInfo.getInstance().getDcAppId());
        parameter.put("appId", HeSDKBaseInfo.getInstance().getAppId());
        parameter.put("media", media);

        // Both keys are encrypted with TinkUtil and passed alongside the parameters to the support
        // request.
        byte[] encodeAppKey = TinkUtil.encrypt("APP_KEY_PLACEHOLDER".getBytes());
        byte[] encodeDcKey = TinkUtil.encrypt("DC_KEY_PLACEHOLDER".getBytes());
        HeSDKSupportHelper.getInstance().getCustomEvent(mActivity, parameter, encodeAppKey, encodeDcKey, new HeSDKNetCallback() {
            @Override
            public void onResult(ResultCode code, String result) {
                if (code == ResultCode.SUCCESS) {
                    HeLog.d(TAG + "onResult: " + result);
                    try {
                        JSONObject resultObj = new JSONObject(result);
                        if (resultObj.has("media")) {

                            String responseMedia = resultObj.optString("media");
                            JSONArray customEventArray = resultObj.optJSONArray("customEvents");
                            HeLog.d(TAG + "关键行为上报媒体: " + responseMedia);
                            // The response must name the same media as the request, ignoring case,
                            // and carry a customEvents array; e.g. a firebase request with
                            // response media FIREBASE passes, while response media applog is
                            // dropped.
                            if (TextUtils.isEmpty(responseMedia) || !media.equalsIgnoreCase(responseMedia)
                                    || customEventArray == null) {
                                return;
                            }
                            // 循环上报服务端下发的关键行为事件
                            for (int i = 0; i < customEventArray.length(); i++) {
                                // A JSONException thrown here ends the loop, so the events after
                                // it are not reported.
                                String customEvent = customEventArray.getString(i);
                                HeLog.d(TAG + "上报媒体关键行为: " + customEvent);
                                // Each event goes out twice: once to the channel's analytics
                                // adapter and once as an analytics_addiction dc record.
                                HeSDKAddictionHelper.this.logEvent(mActivity, media, customEvent);
                                HeSDKAnalyticHelper.getInstance().dcAdAddiction(media, customEvent);
                            }
                        }

                    } catch (JSONException e) {
                        HeLog.e(TAG + "数据异常，不解析");
                    }
                } else {
                    HeLog.d(TAG + "数据响应异常");
                }


            }
        });
    }
}
