/*
 * Registers the device's push token and topic list with the push host and records what was
 * accepted in shared preferences. A lazily created single instance keeps the push host and a
 * cached header set. Both requests build the same base parameters and go through post, which maps
 * the JSON reply to SUCCESS with its ret field or FAILED with a message. regPushToken stores the
 * user id and token only on success and then reports to its caller. regPushTopic has no caller
 * callback and stores the returned ret text.
 */
package com.misarel.hei.net.push;

import android.content.Context;
import android.text.TextUtils;

import com.misarel.hei.android.okhttp.HttpRequest;
import com.misarel.hei.android.okhttp.listener.ResponseListener;
import com.misarel.hei.android.okhttp.util.Parameter;
import com.misarel.hei.android.utils.HeLog;
import com.misarel.hei.android.utils.HeSharedPreferences;
import com.misarel.hei.android.utils.PropertiesUtils;
import com.misarel.hei.android.utils.SysUtils;
import com.misarel.hei.android.utils.UDIDUtils;
import com.misarel.hei.net.callback.HeSDKNetCallback;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Set;

/**
 * 推送服务端接口: registers the push token and topics. What the server accepted is kept in the
 * preferences HeSDKPushHelper reads (notification_userId, notification_token, notification_topics).
 */
public class HeSDKPushSeverHelper {

    private static final String TAG = "[HeSDKPushSeverHelper] ";
    private static HeSDKPushSeverHelper mInstance;
    /**
     * Must be set before any request; paths are appended to it directly.
     */
    private String pushHost = "";
    private Parameter parameter = null;

    private HeSDKPushSeverHelper() {
    }

    public static HeSDKPushSeverHelper getInstance() {
        if (mInstance == null) {
            mInstance = new HeSDKPushSeverHelper();
        }
        return mInstance;
    }

    public String getPushHost() {
        return pushHost;
    }

    public void setPushHost(String pushHost) {
        this.pushHost = pushHost;
    }

    /**
     * Built once on first use and then reused, so the device and asset values read at that moment
     * go out with every later request.
     */
    private Parameter getHeSDKHeader(Context context) {
        if (parameter == null) {
            parameter = new Parameter();
            parameter.add("sdk-udid", UDIDUtils.getAndroidId(context));
            parameter.add("sdk-appid", PropertiesUtils.getInstance().getBasicConfigValueFromAssets(context, "appId"));
            parameter.add("sdk-channelname", PropertiesUtils.getInstance().getBasicConfigValueFromAssets(context, "gsp_channel_name"));
            parameter.add("sdk-gameversion", SysUtils.getVersionName(context));
            parameter.add("sdk-platform", PropertiesUtils.getInstance().getBasicConfigValueFromAssets(context, "gsp_dc_platform"));
        }
        return parameter;
    }

    /**
     * Both requests send these five fields; os is always "android".
     */
    private Parameter pushParams(String appId, String userId, String token, String channelName) {
        Parameter params = new Parameter();
        params.add("appId", appId);
        params.add("userId", userId);
        params.add("token", token);
        params.add("channelName", channelName);
        params.add("os", "android");
        return params;
    }

    /**
     * 注册推送token: SUCCESS with "" or FAILED with the server message / transport error.
     */
    public void regPushToken(final Context context, String appId, final String userId, final String token, String channelName, final HeSDKNetCallback callback) {
        post(context, "api/push/token", pushParams(appId, userId, token, channelName), new HeSDKNetCallback() {
            @Override
            public void onResult(ResultCode code, String msg) {
                // Preferences are written only on success, so a failed registration leaves the
                // previously stored user id and token in place; the success message is replaced
                // with "" so the caller never sees ret.
                if (code == ResultCode.SUCCESS) {
                    HeSharedPreferences.put(context, "notification_userId", userId);
                    HeSharedPreferences.put(context, "notification_token", token);
                    msg = "";
                }
                callback.onResult(code, msg);
            }
        });
    }

    /**
     * 注册推送topic: the topics the server then holds for the token are stored.
     */
    public void regPushTopic(final Context context, String appId, String userId, String token, String channelName, Set<String> topics) {
        Parameter params = pushParams(appId, userId, token, channelName);
        // The set is sent as one JSON array string, e.g. {news, sale} becomes ["news","sale"] in
        // the set's iteration order.
        params.add("topics", new JSONArray(topics).toString());
        post(context, "api/push/topic", params, new HeSDKNetCallback() {
            @Override
            public void onResult(ResultCode code, String msg) {
                if (code == ResultCode.SUCCESS) {
                    // What is stored is the server's ret text, not the topics that were sent; on
                    // failure nothing is written and no one is notified.
                    HeSharedPreferences.put(context, "notification_topics", msg);
                }
            }
        });
    }

    private void post(Context context, final String path, Parameter params, final HeSDKNetCallback callback) {
        HttpRequest.POST(context, getPushHost() + path, getHeSDKHeader(context), params, new ResponseListener() {
            @Override
            public void onResponse(String response, Exception e) {
                // An empty body or an exception gives FAILED; when an exception exists its text is
                // used instead of the body.
                if (e != null || TextUtils.isEmpty(response)) {
                    HeLog.e(TAG, path + " 请求失败: " + response, e);
                    callback.onResult(HeSDKNetCallback.ResultCode.FAILED, e != null ? e.getMessage() : response);
                    return;
                }
                try {
                    JSONObject json = new JSONObject(response);
                    // A missing or non-numeric code reads as 0 through optInt and so counts as
                    // success.
                    if (json.optInt("code") == 0) {
                        callback.onResult(HeSDKNetCallback.ResultCode.SUCCESS, json.optString("ret"));
                    } else {
                        HeLog.e(TAG + path + " 请求失败: " + response);
                        callback.onResult(HeSDKNetCallback.ResultCode.FAILED, json.optString("message"));
                    }
                } catch (Exception ex) {
                    HeLog.e(TAG, path + " failed " + response, ex);
                    callback.onResult(HeSDKNetCallback.ResultCode.FAILED, response);
                }
            }
        });
    }
}
